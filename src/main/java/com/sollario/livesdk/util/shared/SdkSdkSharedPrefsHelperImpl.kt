package com.sollario.livesdk.util.shared

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.sdkDataStore: DataStore<Preferences> by preferencesDataStore(name = "livesdk_settings")

/** The SDK's settings kept in a preferences DataStore (followed topics, start-up flags). */
class SdkSdkSharedPrefsHelperImpl(context: Context) {

    private val dataStore = context.applicationContext.sdkDataStore

    /** The stored value of [key], or [defaultValue] while none is stored; follows later writes. */
    fun getPreference(key: Preferences.Key<String>, defaultValue: String): Flow<String> =
        dataStore.data.map { it[key] ?: defaultValue }

    suspend fun storeStringValueInDataStore(key: String, value: String) {
        dataStore.edit { it[stringPreferencesKey(key)] = value }
    }
}
