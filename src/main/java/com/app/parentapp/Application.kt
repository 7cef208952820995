package com.app.parentapp

import com.sollario.livesdk.util.LiveSDKPreferences
import dagger.hilt.android.HiltAndroidApp

/**
 * The app's Application (Hilt's root). At start it sets up the live SDK's preferences.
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
        LiveSDKPreferences.init(this)
    }
}
