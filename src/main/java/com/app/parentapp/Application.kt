package com.app.parentapp

import com.app.parentapp.controllers.AppController
import com.app.parentapp.util.AppReaderPreferences
import com.google.firebase.FirebaseApp
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.util.LiveSDKPreferences
import dagger.hilt.android.HiltAndroidApp

/**
 * The app's Application (Hilt's root). At start it starts Firebase, sets up the live SDK's preferences and its
 * container (AppController.init: database, repositories, use cases, view-model factories), push
 * (its providers, of which the code screen enables the one the config names) and the app's own preferences.
 * [hasColdAppStarts] is set once MainActivity has started; [mBackgroundTimeLimit] is the config
 * refresh interval in minutes that the code screen takes from the config (-1 when the config
 * gives none).
 */
@HiltAndroidApp(android.app.Application::class)
class Application : Hilt_Application() {
    var hasColdAppStarts = false
    var mBackgroundTimeLimit = -1

    override fun onCreate() {
        super.onCreate()
        // Firebase from its options (res/values/firebase.xml), as its start-up provider does on a
        // device; the host here starts no library providers.
        FirebaseApp.initializeApp(this)
        LiveSDKPreferences.init(this)
        AppController.init(this)
        PushManager.getInstance().init(this)
        AppReaderPreferences.init(this)
    }
}
