package com.app.parentapp

import dagger.hilt.android.HiltAndroidApp

/**
 * The app's Application (Hilt's root). [hasColdAppStarts] is set once MainActivity has started;
 * [mBackgroundTimeLimit] is the config refresh interval in minutes that the code screen takes
 * from the config (-1 when the config gives none).
 */
@HiltAndroidApp(android.app.Application::class)
class Application : Hilt_Application() {
    var hasColdAppStarts = false
    var mBackgroundTimeLimit = -1
}
