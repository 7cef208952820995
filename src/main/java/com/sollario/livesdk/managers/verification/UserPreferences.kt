/*
 * Holds key-value settings in an EncryptedSharedPreferences file named by a shared constant. init
 * must run before any getter or setter, because every accessor reads the lateinit field that only
 * init assigns. Writes use apply, so they update memory at once and reach disk asynchronously.
 */
package com.sollario.livesdk.managers.verification

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.sollario.livesdk.util.shared.SharedPrefsConstants

object UserPreferences {
	
	private val USER_PREF_KEY = SharedPrefsConstants.USER_PREF_KEY.name
	private lateinit var sharedPreferences : SharedPreferences
	
	fun init(context: Context) {
		// Uses the default keystore master key alias, so repeated init calls reach the same key
		// and can read what earlier runs stored.
		val masterKey = MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
				.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
				.build()
		
		// Preference names are encrypted deterministically (AES256_SIV), which lets lookups by
		// plain key still find their entries.
		sharedPreferences = EncryptedSharedPreferences.create(
				context,
				USER_PREF_KEY,
				masterKey,
				EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
				EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
		)
	}

	fun getString(key: String, defaultValue: String): String? = sharedPreferences.getString(key, defaultValue)
	fun getLong(key: String, defaultValue: Long): Long = sharedPreferences.getLong(key, defaultValue)
	fun getBoolean(key: String, defaultValue: Boolean): Boolean = sharedPreferences.getBoolean(key, defaultValue)
	fun putString(key: String, value: String) = sharedPreferences.edit().putString(key, value).apply()
	fun putLong(key: String, value: Long) = sharedPreferences.edit().putLong(key, value).apply()
	fun putBoolean(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()
}
