/*
 * Tracks user consent by driving a ConsentProviderBase, which defaults to ConsentPlatformProvider,
 * and mirroring its callbacks into local state. init stores the caller's listener and points the
 * provider at internalConsentListener before calling provider.init. Each provider event therefore
 * first updates isInitialized, the visibility flags or consentType, and only then reaches the
 * caller's listener. Showing the banner or the privacy manager requires completed initialization
 * and nothing already on screen. The chosen consent type is saved in ReaderPreferences and read
 * back when the provider fails with a connection error.
 */
package com.sollario.timessdk.sdk.manager

import android.app.Activity
import android.util.Log

import com.sollario.configlib.model.ConfigModel
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.content.BaseManager
import com.sollario.reader_sdk.component.listener.BaseListener
import com.sollario.utilities.Listeners
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.consent.ConsentPlatformProvider
import com.sollario.timessdk.sdk.manager.consent.ConsentProviderBase

@Suppress("UNUSED")
open class ConsentManager(mReaderManager: IReaderManager) : BaseManager(mReaderManager) {
    protected var appConfig: ConfigModel? = null
    protected var provider: ConsentProviderBase? = null
    protected var consentType: ConsentType? = null
    protected var consentListener: ConsentListener? = null
        /**
         * Only setContentListener assigns this; the provider reports to internalConsentListener.
         */
        private set
    protected var isInitialized = false
    var isBannerVisible = false
        protected set
    var isPrivacyManagerVisible = false
        protected set

    /**
     * Keeps a provider that is already set and creates the default only when none exists. The
     * listener is wired before provider.init, so callbacks raised during init already reach
     * internalConsentListener.
     */
    open fun init(initListener: ConsentListener? = null) {
        appConfig = SdkManagerInstance.getInstance()?.configModel
        provider = provider ?: ConsentPlatformProvider()
        setContentListener(initListener)
        provider?.init()
    }

    /**
     * Does nothing while provider is null, and setupCallback is then never called.
     */
    open fun setup(activity: Activity, setupCallback: Listeners.SimpleResult<Boolean>?) {
        provider?.setup(activity, setupCallback)
    }

    protected var internalConsentListener: ConsentListener = object : ConsentListener {
        override fun initialized() {
            this@ConsentManager.onInitialized()
        }

        override fun consentChanged(consentType: ConsentType) {
            this@ConsentManager.onConsentChanged(consentType)
        }

        override fun bannerShown() {
            this@ConsentManager.onBannerShown()
        }

        override fun bannerDismissed() {
            this@ConsentManager.onBannerDismissed()
        }

        override fun privacyManagerShown() {
            this@ConsentManager.onPrivacyManagerShown()
        }

        override fun privacyManagerDismissed() {
            this@ConsentManager.onPrivacyManagerDismissed()
        }

        // A connection error is handled as a soft failure: the stored consent is reapplied and the
        // banner is reported dismissed. Any other error clears the initialized and visibility
        // flags, so show calls are refused until the provider initializes again.
        override fun failed(ex: ContentException?) {
            // If failed with connection error, will use previous user consent
            if (ex?.error == ContentException.Reason.CONNECTION_ERROR) {
                onConsentChanged(loadConsentType())
                onBannerDismissed()
            } else {
                isBannerVisible = false
                isPrivacyManagerVisible = false
                isInitialized = false
                consentListener?.failed(ex)
            }
        }
    }

    open fun onInitialized() {
        isInitialized = true
        consentListener?.initialized()
    }

    /**
     * When the guard fails the caller still receives bannerDismissed, so code waiting for the
     * banner to close is released instead of left waiting.
     */
    open fun showConsentBanner(activity: Activity) {
        if (isInitialized && !isBannerVisible && !isPrivacyManagerVisible) {
            provider?.showBanner(activity)
        } else {
            Log.e(javaClass.simpleName, "Consent banner is not ready to be shown")
            consentListener?.bannerDismissed()
        }
    }

    open fun showPrivacyManager(activity: Activity) {
        if (isInitialized && !isBannerVisible && !isPrivacyManagerVisible) {
            // Passes NONE when no consent type has been recorded yet.
            provider?.showPrivacyManager(activity, consentType ?: ConsentType.NONE)
        } else {
            Log.e(javaClass.simpleName, "Consent privacy manager is not ready to be shown")
            consentListener?.privacyManagerDismissed()
        }
    }

    open fun onBannerShown() {
        isBannerVisible = true
        consentListener?.bannerShown()
    }

    open fun onBannerDismissed() {
        isBannerVisible = false
        consentListener?.bannerDismissed()
    }

    open fun onPrivacyManagerShown() {
        isPrivacyManagerVisible = true
        consentListener?.privacyManagerShown()
    }

    open fun onPrivacyManagerDismissed() {
        isPrivacyManagerVisible = false
        consentListener?.privacyManagerDismissed()
    }

    /**
     * Repeated reports of the same type neither rewrite preferences nor notify the listener.
     */
    open fun onConsentChanged(consentType: ConsentType) {
        if (consentType != this.consentType) {
            this.consentType = consentType
            saveConsentType(consentType)
            consentListener?.consentChanged(consentType)
        }
    }

    open fun onDestroy() {
        provider?.onDestroy()
    }

    /**
     * When both flags are set, only the privacy manager dismissal is reported.
     */
    open fun dismiss() {
        provider?.dismiss()
        if (isPrivacyManagerVisible) {
            onPrivacyManagerDismissed()
        } else if (isBannerVisible) {
            onBannerDismissed()
        }
    }

    open fun saveConsentType(consentType: ConsentType) {
        ReaderPreferences.addUserPref(ConsentConst.CONSENT_TYPE_KEY, consentType.name)
    }

    /**
     * The stored string must be a ConsentType name; ConsentType.valueOf throws
     * IllegalArgumentException for any other value.
     */
    open fun loadConsentType(): ConsentType {
        val consentTypeStr = ReaderPreferences.getUserPrefs().getString(ConsentConst.CONSENT_TYPE_KEY, ConsentType.NONE.name)
        return ConsentType.valueOf(consentTypeStr ?: ConsentType.NONE.name)
    }

    open fun setContentListener(listener: ConsentListener?) {
        consentListener = listener
        provider?.listener = internalConsentListener
    }

    interface ConsentListener : BaseListener {
        fun initialized()
        fun consentChanged(consentType: ConsentType = ConsentType.NONE)
        fun bannerShown()
        fun bannerDismissed()
        fun privacyManagerShown()
        fun privacyManagerDismissed()
        override fun failed(ex: ContentException?)
    }

    /**
     * useCase is a var on a shared enum constant, so assigning it changes the value seen
     * everywhere that constant is used.
     */
    enum class ConsentType(var useCase: ConsentUseCase = ConsentUseCase.NONE) {
        ACCEPTED,
        REJECTED,
        NONE
    }

    enum class ConsentUseCase {
        CCPA,
        GDPR,
        ROW,
        NONE
    }

    object ConsentConst {
        const val CONSENT_TYPE_KEY = "consentTypeKey"
    }
}
