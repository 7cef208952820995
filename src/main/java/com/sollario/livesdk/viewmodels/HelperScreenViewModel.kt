package com.sollario.livesdk.viewmodels

import androidx.lifecycle.ViewModel
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager

/** Backs the helper (onboarding) screens: records that they were shown. */
class HelperScreenViewModel : ViewModel() {

    /** Sends the helper-screen view event; nothing is sent without a reader or tracking manager. */
    fun trackHelperScreenEvent() {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
            "com.sollario.feedEdition.helperScreen",
            hashMapOf("%DATE%" to System.currentTimeMillis().toString())
        )
    }
}
