package com.sollario.livesdk.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.sollario.livesdk.data.entity.typeConverters.Converters
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.util.GsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MigrationTest {

    @Test
    fun version2DatabaseMigratesTo28AndMatchesTheCreatedSchema() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val file = context.getDatabasePath("live-sdk-v2.db").apply { parentFile?.mkdirs(); delete() }
        // The two tables a version 2 database holds, with a stored config from then.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE `appConfig` (`id` INTEGER, " +
                "`app` TEXT, `settings` TEXT, `subscriptions` TEXT, `puzzles` TEXT, `replica` TEXT, `footer` TEXT, `tabs` TEXT, " +
                "`archive` TEXT, `language` TEXT, `media` TEXT, `video` TEXT, `advertising` TEXT, `menu` TEXT, `sections` TEXT, " +
                "`tabspwa` TEXT, `podcasts` TEXT, `fonts` TEXT, `editionrules` TEXT, `masthead` TEXT, `header` TEXT, `kiosk` TEXT, " +
                "`apprating` TEXT, PRIMARY KEY(`id`))")
            old.execSQL("CREATE TABLE `podcastEpisodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `podcastId` INTEGER, " +
                "`title` TEXT NOT NULL, `description` TEXT NOT NULL, `time` TEXT NOT NULL, `publishDate` TEXT NOT NULL, " +
                "`imageUrl` TEXT NOT NULL, `formattedDate` TEXT NOT NULL)")
            // As that version's converters wrote it: absent parts as the text "null", lists as "[]".
            old.execSQL("INSERT INTO appConfig VALUES (1, ?, " + (2..22).joinToString(", ") { if (it in listOf(7, 8, 10, 14, 15)) "'[]'" else "'null'" } + ")",
                arrayOf("""{"guid":"app-1","name":"Old"}"""))
            old.version = 2
        }

        // Opening runs the 26 auto-migrations, then Room checks the result against the version 28 schema.
        val db = Room.databaseBuilder(context, LiveSdkDatabase::class.java, file.absolutePath)
            .addTypeConverter(Converters(GsonParser(Gson())))
            .build()
        try {
            val repository = AppConfigRepositoryImpl(db.appConfigDao(), SollaRioApi(context), AppConfigEntityMapper())
            // Columns added after version 2 are NULL in the migrated row and still read back.
            val config = repository.getAppConfigFromStore()
            assertEquals("app-1", config?.app?.guid)
            assertEquals(emptyList<String>(), config?.searchOptionsOverride)
            assertEquals(28, db.openHelper.readableDatabase.version)
        } finally {
            db.close()
        }
    }
}
