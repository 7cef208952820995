/*
 * Extends the reader SDK's security manager with login, payments, verification and WebView cookie
 * handling. init wires the pieces in order: it reads a resource flag and the stored
 * subscription-verification preference, builds the payments manager, and only treats startup as
 * complete once that manager's asynchronous callback has run; it then builds the verification
 * manager and, from it, the login manager. Access questions such as isLoggedIn, hasAccess,
 * hasSubscription and requiresAuthentication ask the login manager first and the payments
 * manager's subscriptions second. Subscription checks are gated by mVerifyAgainstSubscriptions,
 * which logout clears and restorePurchases sets. Secure cookies are written to the CookieManager
 * for each configured domain and kept in mSecureCookie only while the session is valid.
 */
package brinelor

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.app.parentapp.logins.IExternalLoginSystem
import com.app.parentapp.logins.ILoginManager
import com.app.parentapp.logins.ILoginRedirectManager
import com.app.parentapp.logins.LoginsManager
import com.app.parentapp.payments.ISubscriptionManagerBuilder
import com.app.parentapp.payments.PaymentsManager
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.managers.LiveSdkSecurityManager
import com.sollario.livesdk.managers.verification.IVerificationListener
import com.sollario.livesdk.managers.verification.IVerificationManager
import com.sollario.livesdk.managers.verification.UserPreferences
import com.sollario.livesdk.managers.verification.VerificationManager
import com.sollario.livesdk.payments.IPaymentsManager
import com.sollario.livesdk.payments.receipts.IPostbackResponse
import com.sollario.livesdk.payments.receipts.IReceiptPostback
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.security.UserProfile
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.utilities.Listeners
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Open so that subclasses can override the hook methods below, such as getReceiptPostbackHandler,
 * getCookieDomains, toggleSubsVerification and the two builders, and can replace the protected
 * state fields.
 */
open class LiveAppSecurityManager(mReaderManager: IReaderManager?) : LiveSdkSecurityManager(mReaderManager), IContainerSecurityManager,
    ISubscriptionManagerBuilder {

    companion object {
        /**
         * Key in the reader's user preferences that persists whether subscription purchases count
         * toward access; init reads it with a default of true and toggleSubsVerification writes
         * it.
         */
        const val PREFS_VERIFY_AGAINST_SUBS = "verifyAgainstSubscriptions"
        const val ACTION_SEND_TO_SUPPORT = "actionSendToSupport"
    }

    /**
     * Read from the flag_subscriptionAllowsLogout resource in init. When true, logout can end a
     * session that rests only on a subscription, and restorePurchases broadcasts LOGIN_SUCCESS.
     */
    protected open var mSubscriptionsAllowsLogout: Boolean = false
    protected open var mLoginManager: ILoginManager? = null
    protected open var mPaymentsManager: IPaymentsManager? = null
    /**
     * Set to true by both payments-init callbacks, success or failure, so a failed payments setup
     * still lets isInitComplete turn true once the parent is done.
     */
    protected open var mPaymentsManagerInit: Boolean = false
    /**
     * Defaults to true. While false, each subscription check in this class is skipped and access
     * rests on login state, purchases and entitlements.
     */
    protected open var mVerifyAgainstSubscriptions: Boolean = true

    /**
     * Both stay null unless a subclass returns a handler from getReceiptPostbackHandler; this
     * class returns null, so the cookie step in the payments callback is skipped.
     */
    protected open var mReceiptPostback: IReceiptPostback? = null
    protected open var mReceiptPostbackResponse: IPostbackResponse? = null

    override fun init(startupListener: ReaderManager.StartupListener?) {
        // The parent's init runs first, and UserPreferences.init runs before any preference is
        // read below.
        super.init(startupListener)
        try {
            this.mReaderManager?.let { readerManager ->
                readerManager.applicationContext?.let { context ->
                    UserPreferences.init(context)
                    mSubscriptionsAllowsLogout = context.resources.getBoolean(R.bool.flag_subscriptionAllowsLogout)
                    // Restores the last choice made by logout or restorePurchases; on first run
                    // nothing is stored, so this gives true.
                    mVerifyAgainstSubscriptions = ReaderPreferences.getUserPrefs().getBoolean(PREFS_VERIFY_AGAINST_SUBS, true)
                    mReceiptPostback = getReceiptPostbackHandler(context)
                    // The response is held until the payments callback rather than applied now,
                    // because updateWebViewCookies calls hasSubscription, which needs the payments
                    // manager to be ready.
                    mReceiptPostbackResponse = mReceiptPostback?.loadResponse()
                    mPaymentsManager = PaymentsManager(readerManager)
                    // This setup is asynchronous: isInitComplete stays false until one of these
                    // callbacks sets mPaymentsManagerInit.
                    mPaymentsManager?.init(context, object : Listeners.CompleteFailedListener {
                        override fun complete() {
                            mReceiptPostbackResponse?.let { postBackResponse ->
                                postBackResponse.cookie?.let {
                                    // Reapplies the stored cookie for the postback's customer, now
                                    // that subscriptions can be checked.
                                    handleSecureCookie(it, postBackResponse.customerId)
                                }

                                Log.w("PaymentsLog", "Payments Initialised")
                            }

                            mPaymentsManagerInit = true
                            onInitComplete(true)
                        }

                        override fun failed() {
                            Log.w("PaymentsLog", "Failed to init payments")
                            mPaymentsManagerInit = true
                            // A failure still marks payments as initialised so that startup can
                            // finish; onInitComplete receives false.
                            onInitComplete(false)
                        }
                    })

                    // The cast requires the application context to be
                    // com.app.parentapp.Application. Any other type throws ClassCastException,
                    // which the catch below reports, and the login manager then stays null.
                    mVerificationManager = buildVerificationManager(context as com.app.parentapp.Application)
                    mVerificationManager?.let { verificationManager ->
                        verificationManager.setup()
                        // The login manager is built only when a verification manager exists, and
                        // it is given that same instance.
                        mLoginManager = buildLoginManager(readerManager.actionManager, verificationManager)
                        mLoginManager?.setContext(context)
                    }
                }
            }
        } catch (e: Throwable) {
            // Setup failures are reported, not thrown, which can leave the manager partly built,
            // for example with payments set up but no login manager.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Initialises the subscription manager when the Jalritra login is in use
     */
    override fun setupSubscriptionManager(appConfig: AppConfig, context: Context) {
        // Only the "jalritra" login type needs the subscription manager. Other types leave it
        // uninitialised.
        if (mLoginManager?.getLoginType() == "jalritra") {
            mPaymentsManager?.initSubscriptionManager(context)
        }
    }

    override fun isInitComplete(): Boolean {
        // Both the parent's startup and the payments callback must have finished.
        return super.isInitComplete() && mPaymentsManagerInit
    }

    override fun isLoggedIn(): Boolean {
        // When a login manager exists, its answer is used even if it is false; the parent is asked
        // only when mLoginManager is null.
        return mLoginManager?.isLoggedIn() ?: super.isLoggedIn()
    }

    override fun subscribe(
        activity: FragmentActivity,
        securityListener: ISecurityCheckListener?,
        params: HashMap<String, String>?
    ) {
        try {
            activity.runOnUiThread {}
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun dismissSubscriptionView(activity: FragmentActivity?) {
        try {
            // Pops whatever entry is on top of the back stack; a null activity makes this a no-op.
            activity?.supportFragmentManager?.popBackStack()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun showPaywall(
        activity: FragmentActivity,
        returnListener: ISecurityCheckListener?,
        params: HashMap<String, String>?
    ) {
        try {
            // Any null link in the config chain gives a null URL for that orientation.
            val urlPort = SdkManagerInstance.getInstance()?.configModel?.subscriptionsConfig?.hero?.portrait
            val urlLand = SdkManagerInstance.getInstance()?.configModel?.subscriptionsConfig?.hero?.landscape

            val args = bundleOf("url_port" to urlPort, "url_land" to urlLand)

            activity.runOnUiThread {}
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun showRegistration(activity: FragmentActivity, returnListener: ISecurityCheckListener?, params: Bundle?) {
        TODO("Not yet implemented")
    }

    override fun showUnregistration(
        activity: FragmentActivity,
        returnListener: ISecurityCheckListener?,
        params: Map<String, String>?
    ) {
    }

    override fun dismissPaywall(activity: FragmentActivity) {
        try {
            // Only a fragment added under the "paywall" tag is removed, and nothing happens if
            // none is found; commit schedules the removal rather than doing it at once.
            val paywall: Fragment? = activity.supportFragmentManager.findFragmentByTag("paywall")
            paywall?.let {
                activity.supportFragmentManager.beginTransaction().remove(it).commit()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun requiresAuthentication(): Boolean {
        // True when a login manager exists and reports logged out, or when isLoggedIn is false.
        // Because isLoggedIn defers to the login manager when there is one, the second clause adds
        // something only when mLoginManager is null, and then it uses the parent's answer.
        return (mLoginManager != null && !mLoginManager!!.isLoggedIn()) || !isLoggedIn()
    }

    override fun logout(context: Context, listener: ISecurityCheckListener?) {
        try {
            // A real login takes priority, and the login manager takes over both the logout and
            // the listener.
            if (mLoginManager?.isLoggedIn() == true) {
                mLoginManager?.logout(context, listener)
            } else if (mSubscriptionsAllowsLogout && hasSubscription()) {
                toggleSubsVerification(false)
                val action = Action(Action.ActionName.LOGIN_LOGOUT, this@LiveAppSecurityManager::class.java.simpleName)
                // Listeners on the action manager receive LOGIN_LOGOUT before the caller's
                // listener gets success.
                mReaderManager?.actionManager?.notify(action)
                listener?.success()
            }
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e)
            ReaderManager.reportError(exception)
            listener?.failed(exception)
        }
    }

    /**
     * Keeps the in-memory flag and the persisted preference together. The field is set first, so
     * the current session uses the new value even if the preference write throws; apply writes the
     * preference asynchronously.
     */
    protected open fun toggleSubsVerification(flag: Boolean) {
        try {
            mVerifyAgainstSubscriptions = flag
            ReaderPreferences
                .getUserPrefs()
                .edit()
                .putBoolean(PREFS_VERIFY_AGAINST_SUBS, flag)
                .apply()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun restorePurchases(context: Context, listener: ISecurityCheckListener?) {
        try {
            // Verification is turned back on before the restore so that hasSubscription, inside
            // the callback, can see the restored purchases.
            toggleSubsVerification(true)

            mPaymentsManager?.restorePurchases(
                context as FragmentActivity,
                object : Listeners.CompleteFailedListener {
                    override fun complete() {
                        try {
                            // Success depends on hasSubscription, not just on the restore
                            // finishing, so a restore that finds no subscription still fails the
                            // listener.
                            if (hasSubscription()) {
                                listener?.success()

                                // LOGIN_SUCCESS is broadcast only when a subscription counts as a
                                // login, matching the LOGIN_LOGOUT that logout sends in the same
                                // case.
                                if (mSubscriptionsAllowsLogout) {
                                    Action(Action.ActionName.LOGIN_SUCCESS, this.javaClass.simpleName).apply {
                                        mReaderManager?.actionManager?.notify(this)
                                    }
                                }
                            } else
                                listener?.failed(ContentException(ContentException.Reason.EXCEPTION))
                        } catch (e: Throwable) {
                            val exception = ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e)
                            ReaderManager.reportError(exception)
                            listener?.failed(exception)
                        }
                    }

                    override fun failed() {
                        // Failures from the payments manager reach the listener with no cause
                        // attached and are not passed to reportError.
                        val ex = ContentException(ContentException.Reason.EXCEPTION)
                        listener?.failed(ex)
                    }
                })
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e)
            ReaderManager.reportError(exception)
            listener?.failed(exception)
        }
    }

    override fun login(context: Context, params: HashMap<String, Any?>, redirectManager: ILoginRedirectManager?, listener: ISecurityCheckListener?) {
        try {
            mLoginManager?.let {
                // Users who are already authenticated skip the login flow, and the login manager's
                // onLoginSuccess is called at once.
                if (requiresAuthentication()) {
                    it.login(context, params, listener, redirectManager)
                } else
                    it.onLoginSuccess(listener)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun allowPageAccess(
        publicationGuid: String?,
        editionGuid: String?,
        pageGuid: String?,
        completeFailedListener: ISecurityCheckListener?
    ) {
        // Without a page guid there is nothing to look up, so access is granted at once. Otherwise
        // the page's "template" record is loaded, and AllowPageAccessListener receives the result
        // together with this manager and the edition and publication guids.
        if (pageGuid != null)
            mReaderManager.contentManager.getPageFromDb(
                editionGuid,
                pageGuid,
                "template",
                AllowPageAccessListener(completeFailedListener, this, editionGuid, publicationGuid)
            )
        else
            completeFailedListener?.success()
    }

    /**
     * Decides access in stages. For accessType "Reader", an unlocked archive item matching
     * publicationGuid grants access at once. A Reader request with isFeedEdition exactly false
     * then goes through the subscription, login, purchase, entitlement and verification-response
     * checks. Every other case falls through to defaultAccessCheck.
     */
    override fun hasAccess(
        accessType: String,
        isFeedEdition: Boolean?,
        editionGuid: String?,
        publicationGuid: String?
    ): Boolean {
        //Default access checks
        fun defaultAccessCheck(): Boolean {
            // Logged-in users pass. Otherwise a counted subscription for this accessType passes.
            // Otherwise access is open only when there is no login type, for example when there is
            // no login manager. Example: a user who is not logged in, has no subscription and has
            // login type "gateway" is refused.
            return if (mLoginManager?.isLoggedIn() == true)
                true
            else {
                if ((mVerifyAgainstSubscriptions && (mPaymentsManager?.hasSubscription(accessType) == true))) {
                    true
                } else {
                    mLoginManager?.getLoginType() == null
                }
            }
        }

        if (accessType == "Reader") {
            //Is the publication in the archive and unlocked? Allow access
            SdkManagerInstance.getInstance()?.configModel?.archive?.let { archive ->
                for (archiveParent in archive) {
                    archiveParent.items?.let { items ->
                        for (item in items) {
                            // Both islocked and isLocked are checked: either being true keeps the
                            // item locked, while null counts as unlocked.
                            if (item != null && item.guid == publicationGuid && item.islocked != true && item.isLocked != true)
                                return true
                        }
                    }
                }
            }

            // Only false enters here; a null isFeedEdition goes to the default check, the same as
            // true.
            if (isFeedEdition == false) {
                //We aren't accessing the top edition of a feed. Check subscriptions, purchases and entitlements
                if (mVerifyAgainstSubscriptions && (mPaymentsManager?.hasSubscription(accessType) == true)) {
                    return true
                }
                // A login manager that reports logged out ends the check here, before purchases
                // are looked at. With no login manager the comparison is false and the checks go
                // on.
                if (mLoginManager?.isLoggedIn() == false) {
                    return false
                }
                // A purchase of this one edition, or of the whole publication, grants access.
                if (mPaymentsManager?.hasEditionAccess(editionGuid) == true
                    || mPaymentsManager?.hasPublicationAccess(publicationGuid) == true
                ) {
                    return true
                }
                // accessType is always "Reader" at this point. For the jalritra login type, the
                // selected login system must implement IExternalLoginSystem, and its
                // userEntitlements flag is the final answer.
                if ((mLoginManager?.getLoginType() == "jalritra") && (accessType == "Reader")) {
                    return (mLoginManager?.getSelectedLoginSystem() as IExternalLoginSystem).userEntitlements
                }
                // Falls back to the verification manager's last response. An explicit access false
                // denies; listing the publication or the edition grants; and for the "gateway"
                // login type, access true grants. Example: access null with publications
                // containing the guid gives true, while access true with login type null and no
                // listing gives false.
                val response = mVerificationManager?.response
                if (response != null) {
                    val loginType = loginManager?.getLoginType()
                    return when {
                        response.access == false -> false
                        response.publications?.contains(publicationGuid) == true -> true
                        response.editions?.contains(editionGuid) == true -> true
                        loginType == "gateway" && (response.access == true) -> true
                        else -> false
                    }
                }
                // With no verification response, access is refused.
                return false
            }
        }

        return defaultAccessCheck()
    }

    override fun getPaymentsManager(): IPaymentsManager? {
        return this.mPaymentsManager
    }

    /**
     * Override point; init passes in the application context cast to the app's Application.
     */
    override fun buildVerificationManager(application: Application): IVerificationManager {
        return VerificationManager(application)
    }

    override fun getVerificationManager(): IVerificationManager? {
        return mVerificationManager
    }

    /**
     * Override point, called by init after the verification manager's setup has run.
     */
    override fun buildLoginManager(actionManager: IActionManager, verificationManager: IVerificationManager): ILoginManager {
        return LoginsManager(actionManager, verificationManager)
    }

    override fun getLoginManager(): ILoginManager? {
        return mLoginManager
    }

    /**
     * The delete target comes from a string resource and is handled by its form. A value starting
     * with "http", which includes "https", goes to deleteAccountViaAPI with the current customer
     * id. A valid email goes to deleteAccountViaEmail. Anything else fails with INVALID_URL, and
     * so does a null target.
     */
    override fun deleteAccount(listener: ISecurityCheckListener?) {
        try {
            getDeleteAccountUri()?.let { deleteAccountUrl ->
                deleteAccountUrl.let { uri ->
                    val securityCheckListener = object : ISecurityCheckListener {
                        override fun success() {
                            // A successful deletion is followed by logout using the application
                            // context, and the caller's listener is handed on, so it reports the
                            // outcome of the logout.
                            logout(mReaderManager.applicationContext.applicationContext, listener)
                        }

                        override fun failed(exception: ContentException) {
                            listener?.failed(exception)
                        }
                    }

                    when {
                        TextUtils.isEmpty(uri) || !(uri.startsWith("http")) -> {
                            if (PSUtils.isValidEmail(uri)) {
                                deleteAccountViaEmail(uri, securityCheckListener)
                            } else
                                listener?.failed(ContentException(ContentException.Reason.INVALID_URL, this.javaClass.simpleName))
                        }
                        else -> {
                            deleteAccountViaAPI(uri, getUserDetails().customerId, securityCheckListener)
                        }
                    }
                }
            } ?: listener?.failed(ContentException(ContentException.Reason.INVALID_URL, this.javaClass.simpleName))
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun deleteAccountViaAPI(uri: String, customerId: String?, listener: ISecurityCheckListener?) {
        try {
            // Deletion is delegated to the login manager under the "auth0" system name, with the
            // uri and the customer id.
            mLoginManager?.deleteAccount("auth0", uri, customerId, listener)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun deleteAccountViaWebView(uri: String?, listener: ISecurityCheckListener?) {
        listener?.failed(ContentException(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCOUNT, this.javaClass.simpleName))
    }

    override fun deleteAccountViaEmail(uri: String?, listener: ISecurityCheckListener?) {
        // Reports INVALID_ACCOUNT to the listener without performing any deletion; deleteAccount's
        // email branch ends here.
        listener?.failed(ContentException(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCOUNT, this.javaClass.simpleName))
    }

    override fun getUsersEmailAddress(): String? {
        return getUserDetails().userEmail
    }

    /**
     * Reuses one cached UserProfile and overwrites its email, name and customer id from the login
     * manager on every call, so these fields become null when there is no login manager.
     * updateWebViewCookies drops the cache when a session turns invalid, and the next call then
     * builds a fresh profile.
     */
    override fun getUserDetails(): UserProfile {
        try {
            if (mUserProfile == null) {
                mUserProfile = UserProfile()
            }

            mUserProfile.apply {
                this.userEmail = mLoginManager?.getUsersEmailAddress()
                this.userName = mLoginManager?.getUsersName()
                this.customerId = mLoginManager?.getCustomerId()
            }

            return mUserProfile
        } catch (e: Throwable) {
            e.printStackTrace()
            // Any failure falls back to the parent's profile instead of propagating.
            return super.getUserDetails()
        }
    }

    override fun getUsersName(): String? {
        return getUserDetails().userName
    }

    override fun hasSubscription(): Boolean {
        // A subscription counts only while verification is on, and only the "App" access type is
        // checked; otherwise the parent decides.
        return if (mVerifyAgainstSubscriptions && (mPaymentsManager?.hasSubscription("App") == true))
            true
        else
            super.hasSubscription()
    }

    fun hasLoggedInUserSubscriptionExpired(): Boolean {
        // False when there is no login manager.
        return mLoginManager?.hasSubscriptionExpired() ?: false
    }

    override fun isRegistered(): Boolean {
        return mLoginManager?.isRegistered() ?: super.isRegistered()
    }

    override fun register(context: Context, listener: ISecurityCheckListener?, params: Map<String, Any>?, customerId: String?) {
        val securityListener = object : ISecurityCheckListener {
            override fun success() {
                // Registration state is recorded on the login manager before the caller hears of
                // success.
                mLoginManager?.setIsRegistered(true)
                listener?.success()
            }

            override fun failed(exception: ContentException) {
                listener?.failed(exception)
            }
        }

        mLoginManager?.register(context, securityListener, params, customerId)
    }

    override fun dismissRegistration(activity: FragmentActivity) {
        try {
            // Removes the fragment tagged "registration" if one is present; commit schedules the
            // removal.
            val registration: Fragment? = activity.supportFragmentManager.findFragmentByTag("registration")
            registration?.let {
                activity.supportFragmentManager.beginTransaction().remove(it).commit()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun dismissUnregistration(activity: FragmentActivity) {
        try {
            // Same as dismissRegistration, for the fragment tagged "unregistration".
            val unregistration: Fragment? = activity.supportFragmentManager.findFragmentByTag("unregistration")
            unregistration?.let {
                activity.supportFragmentManager.beginTransaction().remove(it).commit()
            }

        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }


    override fun isPageLocked(page: BaseReaderPage?): Boolean {
        // Returns false for every page, including a null one.
        return false
    }

    override fun sendReceiptPostback(receipt: PS_PurchaseReceipt?, listener: IVerificationListener?) {
    }

    override fun getDeleteAccountUri(): String? {
        // Null when there is no reader manager or application context; deleteAccount then fails
        // with INVALID_URL.
        return mReaderManager?.applicationContext?.getString(R.string.com_auth0_deleteAccountUrl)
    }

    override fun getReceiptPostbackHandler(context: Context): IReceiptPostback? {
        // Returning null leaves mReceiptPostback and its response null after init; subclasses
        // override this method to supply a handler.
        return null
    }

    /**
     * Returns any stored secureCookie config
     */
    override fun getSecureCookie(): JSONObject? {
        return mSecureCookie
    }

    /**
     * Updates any stored secureCookie to match that specified by the cookie parameter
     * (in this case a receipt postback response)
     */
    override fun handleSecureCookie(cookie: JSONObject?, userId: String?) {
        try {
            // Cookies are written first. The tracking manager, if it is an ISdkTrackingManager,
            // then receives cookieValue as a session parameter, and that value is null when the
            // cookie is null.
            updateWebViewCookies(cookie, userId)
            //Update sessionParams
            val params = mapOf(Pair("cookieValue", cookie?.optString("cookieValue")))
            (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.setSessionParams(params)

        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Include any other domains that you wish to set a cookie header value for.
     * The cookie's own domain is always added as well.
     */
    protected open fun getCookieDomains(): MutableSet<String> {
        // Returns a new mutable set on each call, because updateWebViewCookies adds the cookie's
        // own domain to it; a shared set would keep collecting domains. A linked set keeps
        // insertion order.
        return linkedSetOf<String>()
    }

    @Throws(UnsupportedEncodingException::class)
    override fun updateWebViewCookies(cookie: JSONObject?, userId: String?) {
        // A null cookie clears all session cookies and leaves mSecureCookie unchanged.
        if (cookie == null) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeSessionCookies {
                //Deleted session
                Log.d(cookieManager.javaClass.simpleName, "removed cookies")
            }
        } else {
            val cookieName = cookie.optString("cookieName")
            val secureCookieName = cookie.optString("secureCookieName")
            var domain = cookie.optString("domain")
            // A bare host gets a leading dot so that the cookie also applies to its subdomains; a
            // value that already starts with a dot is kept as it is.
            if (!domain.startsWith(".")) {
                domain = ".$domain"
            }

            val cookieValue: String?
            val secureCookieValue: String?
            //Session valid
            val sessionValid = this.isLoggedIn() || this.hasSubscription()
            if (sessionValid) {
                // Keep the cookie
                mSecureCookie = cookie
                // Stored values are URL-encoded and are decoded as UTF-8 before being set. A
                // malformed escape throws IllegalArgumentException, which handleSecureCookie's
                // catch reports.
                cookieValue = URLDecoder.decode(cookie.optString("cookieValue"), "utf-8")
                secureCookieValue = URLDecoder.decode(cookie.optString("secureCookieValue"), "utf-8")
            } else {
                // Invalidate any existing cookie.
                mSecureCookie = null
                // An invalid session writes each name as "name=;Max-Age=0", so the browser expires
                // that cookie at once.
                cookieValue = ";Max-Age=0"
                secureCookieValue = ";Max-Age=0"
            }

            // Set the cookies on every domain
            val domains = getCookieDomains()
            // The cookie's own domain is added after the extra domains, and the set ignores it if
            // it is already there.
            domains.add(domain)
            for (d in domains) {
                CookieManager.getInstance().setCookie(d, "$cookieName=$cookieValue")
                CookieManager.getInstance().setCookie(d, "$secureCookieName=$secureCookieValue")
                // Three cookies are set on each domain: the named cookie, the secure cookie, and
                // authId holding userId.
                CookieManager.getInstance().setCookie(d, "authId=$userId")
            }

            if (!sessionValid) {
                // On an invalid session, the cached profile is dropped and session cookies are
                // removed after the expiring writes. On a valid session, the cached profile's
                // customerId is set to userId.
                mUserProfile = null
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeSessionCookies {
                    //Deleted session
                    Log.d(cookieManager.javaClass.simpleName, "removed cookies")
                }
            } else
                getUserDetails().customerId = userId
        }
    }

}
