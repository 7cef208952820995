/*
 * Base class for consent providers. It holds the consent listener, the activity passed to setup,
 * and flags for a banner or privacy manager being loaded. dismiss and onDestroy both clear those
 * flags through reset, and onDestroy also drops the listener.
 */
package com.sollario.timessdk.sdk.manager.consent

import android.app.Activity
import com.sollario.utilities.Listeners
import com.sollario.timessdk.sdk.manager.ConsentManager

abstract class ConsentProviderBase() {
    var listener: ConsentManager.ConsentListener? = null

    protected var activity: Activity? = null

    protected var loadingBanner: Boolean = false
    protected var loadingPrivacyManager: Boolean = false


    /**
     * Subclasses that override this must call it, or the listener is never told initialization
     * happened.
     */
    open fun init() {
        listener?.initialized()
    }

    open fun setup(activity: Activity, setupCallback: Listeners.SimpleResult<Boolean>?) {
        this.activity = activity
    }

    open fun reset() {
        loadingBanner = false
        loadingPrivacyManager = false
    }

    abstract fun showBanner(activity: Activity)

    abstract fun showPrivacyManager(activity: Activity, consentType: ConsentManager.ConsentType)

    open fun dismiss() {
        reset()
    }

    open fun onDestroy() {
        reset()
        listener = null
    }

}
