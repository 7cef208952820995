package com.app.parentapp.logins.ciphers

/**
 * Decrypts a value the old (Flutter) app kept in its secure storage.
 */
interface StorageCipher {
    fun decrypt(input: ByteArray): ByteArray
}
