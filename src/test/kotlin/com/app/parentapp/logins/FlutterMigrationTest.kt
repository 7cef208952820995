/*
 * Checks that the username/password login system, during its setup, takes over the login the older
 * app kept in secure storage. storeOldLogin writes that storage: an AES key wrapped by a key-store
 * RSA pair, and the JSON credentials as Base64 of the IV plus AES/CBC ciphertext. With the pair
 * present the system signs in, and without it the system does not. In both cases the stored entry
 * is deleted.
 */
package com.app.parentapp.logins

import android.content.Context
import android.util.Base64
import com.app.parentapp.logins.LoginTesting.app
import com.app.parentapp.logins.ciphers.StorageCipherFactory
import com.app.parentapp.logins.system.PSLoginSystemBuilder
import com.sollario.livesdk.appconfig.AppConfig
import java.security.KeyPairGenerator
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The old (Flutter) app's stored login, picked up by the username/password login at its set-up. */
@RunWith(RobolectricTestRunner::class)
class FlutterMigrationTest {

    private lateinit var config: AppConfig
    /**
     * Both tests read and write the old login under this key, which ends with the oldShortname set
     * in setUp.
     */
    private val storedKey = FlutterMigration.ELEMENT_PREFERENCES_KEY_PREFIX + "_psauthriverside-old"

    @Before
    fun setUp() {
        val demo = LoginTesting.start()
        config = demo.copy(app = demo.app!!.copy(oldShortname = "riverside-old"))
    }

    private fun setUpLogin(): ILoginSystem {
        val login = PSLoginSystemBuilder().buildLoginSystem()
        // wire runs the system's setup and waits for it, so the old login has been taken over
        // before any assertion runs.
        return LoginTesting.wire(login, config)
    }

    /** Stores the login as the old app's secure storage did: its AES key wrapped by the key store's RSA pair. */
    private fun storeOldLogin(json: String, withKeys: Boolean) {
        val aes = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey()
        // Without the keys no wrapped AES key is saved and the key generated above is dropped, so
        // nothing can decrypt the body written below.
        if (withKeys) {
            val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            TestKeyStore.keys[app.packageName + ".FlutterSecureStoragePluginKey"] = pair.private
            val wrapped = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.WRAP_MODE, pair.public) }.wrap(aes)
            app.getSharedPreferences(StorageCipherFactory.KEY_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(StorageCipherFactory.AES_KEY_NAME, Base64.encodeToString(wrapped, Base64.DEFAULT)).commit()
        }
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        // The IV is put in front of the ciphertext before Base64 encoding, so whoever reads it
        // takes the first 16 bytes as the IV.
        val body = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, aes, IvParameterSpec(iv)) }.doFinal(json.toByteArray())
        FlutterMigration.getSharedPref(app).edit().putString(storedKey, Base64.encodeToString(iv + body, Base64.DEFAULT)).commit()
    }

    @Test
    fun readableOldLoginSignsInAndIsRemoved() {
        storeOldLogin("""{"email":"reader@riverside.example","password":"river-pass-1"}""", withKeys = true)
        val login = setUpLogin()
        assertTrue(login.isLoggedIn())
        assertEquals("reader@riverside.example", login.getUsersEmailAddress())
        assertFalse(FlutterMigration.getSharedPref(app).contains(storedKey))
    }

    @Test
    fun unreadableOldLoginIsSkipped() {
        // TestKeyStore.keys is held by an object, so a pair put there by the other test could
        // still be present; removing it ensures no private key is found.
        TestKeyStore.keys.remove(app.packageName + ".FlutterSecureStoragePluginKey")
        storeOldLogin("""{"email":"reader@riverside.example","password":"river-pass-1"}""", withKeys = false)
        val login = setUpLogin()
        assertFalse(login.isLoggedIn())
        assertNull(login.getUsersEmailAddress())
        // The unreadable entry is removed as well, so it is gone at the next start.
        assertFalse(FlutterMigration.getSharedPref(app).contains(storedKey))
    }
}
