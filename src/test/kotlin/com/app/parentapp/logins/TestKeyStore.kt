/*
 * Registers a JCA provider named AndroidKeyStore that offers a KeyStore, an AES KeyGenerator and
 * an RSA KeyPairGenerator, all backed by two maps keyed by alias. The generators fill the maps.
 * Each one reads the alias from the KeyGenParameterSpec given to its init, and on generate stores
 * the new secret key, or the private key plus a certificate wrapping the public key, under that
 * alias. Store only reads, overwrites and deletes those entries. install must run before code asks
 * JCA for these services under that provider name. The maps are public members of the object, so
 * entries stay until deleted through Store or cleared directly.
 */
package com.app.parentapp.logins

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Robolectric has no Android key store, which the user's encrypted preferences (UserPreferences)
 * keep their master key in, and Auth0's credentials manager its RSA key pair: this stands in for it
 * in the tests, holding generated AES keys and RSA key pairs (the public key as the certificate) in
 * memory under their aliases.
 */
object TestKeyStore {
    /**
     * Holds AES secret keys and RSA private keys by alias. Store's alias listing, size and
     * contains checks read only this map, so an alias counts as present only once a key is stored
     * under it.
     */
    val keys = HashMap<String, Key>()
    /**
     * Filled only by RsaKeys. engineGetCertificate reads it, and engineDeleteEntry removes an
     * entry here together with its key.
     */
    val certificates = HashMap<String, Certificate>()

    /**
     * Adds the provider only when no provider has that name, so calling this before every test
     * registers it once. If some other provider already holds the name, that one stays and these
     * maps go unused.
     */
    fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(KeyStoreProvider())
    }

    /**
     * Maps each JCA service name to a class name, so KeyStore.getInstance("AndroidKeyStore") and
     * the AES and RSA generator lookups on this provider construct Store, AesKeys or RsaKeys by
     * reflection.
     */
    class KeyStoreProvider : Provider("AndroidKeyStore", "1.0", "keys of the tests") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", AesKeys::class.java.name)
            put("KeyPairGenerator.RSA", RsaKeys::class.java.name)
        }
    }

    /**
     * Every instance shares the object's maps, so all KeyStore objects made from this provider see
     * the same entries.
     */
    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = certificates[alias]
        override fun engineGetCreationDate(alias: String): Date? = null
        /**
         * Stores the key under the alias and overwrites any earlier one. The chain passed in is
         * dropped, so a certificate exists only for pairs made by RsaKeys.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
            certificates.remove(alias)
        }
        /**
         * Aliases come from keys alone, matching engineContainsAlias and engineSize.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * The load and store methods do nothing because entries live only in memory, so
         * KeyStore.load(null) succeeds without any stream.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) {}
    }

    /**
     * Always produces a 256-bit key (32 random bytes), whatever size is requested. Only the
     * spec-taking init changes the alias, so generation must follow that init.
     */
    class AesKeys : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // The cast requires a KeyGenParameterSpec; null or any other spec type throws.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        /**
         * Each call makes fresh random bytes and replaces whatever key the alias held before.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
    }

    /**
     * Like AesKeys, it takes the alias from the spec-taking init and ignores any requested key
     * size.
     */
    class RsaKeys : KeyPairGeneratorSpi() {
        private var alias = ""
        override fun initialize(keysize: Int, random: SecureRandom?) {}
        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        /**
         * The pair comes from the JDK's SunRsaSign provider at its default size. Both halves go
         * under one alias, so a later getKey and getCertificate on that alias return the two
         * halves of the same pair.
         */
        override fun generateKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair().also {
            keys[alias] = it.private
            certificates[alias] = PublicKeyCertificate(it.public)
        }
    }

    /** A certificate that only carries its public key. */
    class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getPublicKey() = key
        /**
         * Returns the public key's own encoding, which for an RSA key is its X.509 form, not an
         * encoded certificate.
         */
        override fun getEncoded(): ByteArray = key.encoded
        /**
         * Neither verify overload ever throws, so verifying this certificate succeeds with any
         * key.
         */
        override fun verify(key: PublicKey?) {}
        override fun verify(key: PublicKey?, sigProvider: String?) {}
        override fun toString() = "certificate of $key"
    }
}
