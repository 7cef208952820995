package com.sollario.livesdk.data

import android.os.Looper
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.sollario.livesdk.data.entity.typeConverters.Converters
import com.sollario.livesdk.util.GsonParser
import com.sollario.livesdk.util.shared.SdkSdkSharedPrefsHelperImpl
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * The live SDK database in memory, with its JSON type converter, as the SDK builds it; [hear], if given, hears each
 * statement's SQL just before it runs, on the thread that runs it.
 */
fun inMemoryDatabase(hear: ((String) -> Unit)? = null): LiveSdkDatabase =
    Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), LiveSdkDatabase::class.java)
        .addTypeConverter(Converters(GsonParser(Gson())))
        .apply { if (hear != null) setQueryCallback(object : RoomDatabase.QueryCallback { override fun onQuery(sqlQuery: String, bindArgs: List<Any?>) = hear(sqlQuery) }, { it.run() }) }
        .build()

/**
 * Runs [block] off the main thread while the main looper is idled, so Volley can deliver its
 * responses (it posts them to the main looper); fails after 20 s.
 */
fun <T> awaitWithMainLooper(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    val deadline = System.currentTimeMillis() + 20_000
    while (!result.isCompleted) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return runBlocking { result.await() }
}

/** Stores the followed topics' JSON as the topic selector does ("" for none); the store outlives each test's application. */
fun storeTopics(json: String) = awaitWithMainLooper {
    SdkSdkSharedPrefsHelperImpl(ApplicationProvider.getApplicationContext())
        .storeStringValueInDataStore(SharedPrefsConstants.TOPIC_PREFS_KEY.name, json)
}
