/*
 * Stand-in for the Mather analytics listener SDK (com.matheranalytics.listener.tracker), which no
 * public registry serves: just the members the app calls. The listener keeps the page views it is
 * given and sends nothing.
 */
package com.matheranalytics.listener.tracker

import android.app.Activity
import com.matheranalytics.listener.tracker.events.MPageView

class MListener private constructor(val clientId: String, val marketId: String, val appId: String?) {

    val tracked = mutableListOf<MPageView>()

    fun track(event: MPageView) {
        tracked.add(event)
    }

    class Builder(activity: Activity?, private val clientId: String, private val marketId: String) {
        private var appId: String? = null

        fun logLevel(level: MLogger.LogLevel) = this

        fun appId(appId: String?) = apply { this.appId = appId }

        fun enableActivityTracking(enabled: Boolean) = this

        fun build() = MListener(clientId, marketId, appId)
    }
}

object MLogger {
    enum class LogLevel { DEBUG }
}
