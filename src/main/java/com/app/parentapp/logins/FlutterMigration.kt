package com.app.parentapp.logins

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.app.parentapp.logins.ciphers.StorageCipherFactory
import com.sollario.reader_sdk.ReaderManagerInstance
import java.nio.charset.Charset

/**
 * Helper class to read and remove user credentials/auth user details stored by the
 * flutter secure storage.
 */
object FlutterMigration {

    const val SHARED_PREFERENCES_NAME = "FlutterSecureStorage"
    const val ELEMENT_PREFERENCES_KEY_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg"
    const val FLUTTER_APP_AUTH_PREFIX = "psauth"

    fun getSharedPref(context: Context) : SharedPreferences{
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Find the stored key from the flutter apps secure storage and decrypt its value.
     */
    fun getString(key: String, context: Context): String? {
        val sharedPref = getSharedPref(context)
        // Entries are stored under the prefix, an underscore and the key. removeString builds the
        // same form, so both must change together.
        val value: String? = sharedPref.getString(ELEMENT_PREFERENCES_KEY_PREFIX + "_" + key, null)
        val actualValue: String? = decode(value, sharedPref)

        return actualValue
    }

    fun removeString(key: String, context: Context){
        val sharedPrefs = getSharedPref(context)
        val prefKey = ELEMENT_PREFERENCES_KEY_PREFIX + "_" + key
        // commit writes synchronously, so the entry is gone from disk when this returns.
        sharedPrefs.edit().remove(prefKey).commit()
    }

    /**
     * Base64 decodes the stored value and decrypts it with the current storage cipher.
     */
    private fun decode(value: String?, sharedPreferences: SharedPreferences): String? {

        // Missing or empty entries return null without building a cipher.
        if (value == null || value.isEmpty()) {
            return null
        }

        // Base64.decode throws IllegalArgumentException if the stored text is not valid Base64.
        val data: ByteArray = Base64.decode(value, Base64.DEFAULT)
        val csc =
            StorageCipherFactory(sharedPreferences, emptyMap())
                .getCurrentStorageCipher(ReaderManagerInstance.getInstance().applicationContext)
        val clearBytes = csc.decrypt(data)
        // The clear bytes are read with the platform default charset, not a fixed one.
        return String(clearBytes, Charset.defaultCharset())
    }
}
