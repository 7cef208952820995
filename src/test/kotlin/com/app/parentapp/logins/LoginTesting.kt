package com.app.parentapp.logins

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.managers.verification.UserPreferences
import com.sollario.livesdk.managers.verification.VerificationManager
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.waitOnMain
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.Listeners
import brinelor.LiveAppSdkManager
import brinelor.LiveAppSecurityManager

/**
 * What the login tests start from, as the app's start sets it up: the reader SDK, the user's
 * encrypted preferences, the demo app's config from the content server stand-in, and a
 * verification manager; and a listener that keeps the answer of a login.
 */
object LoginTesting {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun start(): AppConfig {
        online()
        TestKeyStore.install()
        UserPreferences.init(app)
        ReaderManagerInstance::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        var ready = false
        ReaderManagerInstance.init(ReaderManager(app), "api-key") { ready = true }
        waitOnMain { ready }
        return ContentServerTesting.await { SollaRioApi(app).GetAppConfig("demo") }!!
    }

    /**
     * As the code screen starts the SDK (AppCodeActivity.initReaderSdk): the app's SDK manager, whose
     * reader manager decides access through the app's security manager, which is returned with its
     * login manager set up from the demo config (as MainActivity.setupLogin does).
     */
    fun startAppSdk(config: AppConfig = start()): LiveAppSecurityManager {
        ReaderManagerInstance::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        SdkManagerInstance.init(LiveAppSdkManager())
        var verdict: Boolean? = null
        SdkManagerInstance.getInstance().initSdk(app, "api-key") { verdict = it }
        waitOnMain { verdict != null }
        check(verdict == true) { "the reader SDK did not start" }
        val security = SdkManagerInstance.getInstance().readerManager.securityManager as LiveAppSecurityManager
        var done = false
        security.loginManager!!.setup(config, HashMap(), object : Listeners.CompleteFailedListener {
            override fun complete() { done = true }
            override fun failed() { done = true }
        })
        waitOnMain { done }
        return security
    }

    /** The device on a network with internet access (Wi-Fi). */
    fun online() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    fun verificationManager() = VerificationManager(app).apply { setup() }

    /** A built login system wired as LoginsManager.setup wires it, then set up (restoring any session). */
    fun <T : ILoginSystem> wire(login: T, config: AppConfig): T {
        login.setVerificationManager(verificationManager())
        login.setConfig(config)
        login.setContext(app)
        var done = false
        login.setup(HashMap(), object : Listeners.CompleteFailedListener {
            override fun complete() { done = true }
            override fun failed() { done = true }
        })
        waitOnMain { done }
        return login
    }

    class Answer : ISecurityCheckListener {
        var succeeded: Boolean? = null
        var failure: ContentException? = null
        override fun success() {
            succeeded = true
        }
        override fun failed(exception: ContentException?) {
            succeeded = false
            failure = exception
        }
        fun await(): Answer = apply { waitOnMain { succeeded != null } }
    }
}
