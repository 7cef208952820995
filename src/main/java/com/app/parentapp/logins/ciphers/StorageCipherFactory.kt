package com.app.parentapp.logins.ciphers

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.Key
import java.security.KeyStore
import java.security.PrivateKey
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

/**
 * The cipher of the old app's secure storage (flutter_secure_storage's default format): a value
 * is its 16-byte IV followed by AES/CBC/PKCS7 cipher text; the AES key sits in the preferences
 * "FlutterSecureKeyStorage", wrapped (RSA/ECB/PKCS1) with the app's key pair in the Android key
 * store. Where the key store, the key pair or the wrapped key is missing (as under Robolectric),
 * the cipher reads nothing: decrypt gives no bytes, so no stored login is found to migrate.
 */
class StorageCipherFactory(
    private val preferences: SharedPreferences,
    private val options: Map<String, Any>
) {

    companion object {
        const val KEY_PREFERENCES_NAME = "FlutterSecureKeyStorage"
        /** The library's own preference name for the wrapped AES key. */
        const val AES_KEY_NAME = "VGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK"
        const val IV_SIZE = 16
    }

    fun getCurrentStorageCipher(context: Context): StorageCipher {
        val key = try {
            readKey(context)
        } catch (e: Exception) {
            null
        }
        return object : StorageCipher {
            override fun decrypt(input: ByteArray): ByteArray {
                if (key == null || input.size <= IV_SIZE) return ByteArray(0)
                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(input, 0, IV_SIZE))
                return cipher.doFinal(input, IV_SIZE, input.size - IV_SIZE)
            }
        }
    }

    private fun readKey(context: Context): Key? {
        val wrapped = context.getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(AES_KEY_NAME, null) ?: return null
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val privateKey = keyStore.getKey(context.packageName + ".FlutterSecureStoragePluginKey", null) as? PrivateKey
            ?: return null
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        rsa.init(Cipher.UNWRAP_MODE, privateKey)
        return rsa.unwrap(Base64.decode(wrapped, Base64.DEFAULT), "AES", Cipher.SECRET_KEY)
    }
}
