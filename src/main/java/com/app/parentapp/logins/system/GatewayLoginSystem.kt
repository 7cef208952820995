/*
 * Runs a login flow that goes through a web gateway. It also checks access with a verification
 * manager and keeps the returned refresh token under the "tokens" key of a private preferences
 * file. login starts a fragment-hosting activity, and the outcome comes back through
 * onLoginSuccess, which calls verifyAccess, which hands the reply to handleVerificationResponse,
 * or through onLoginFailure. The fields mLoginState, mHasValidatedLogin and mCustomerId, together
 * with that stored token, are shared by every path; reauthorize rebuilds the login state from the
 * token's presence. The setters for context, config and managers must run before setup or
 * reauthorize, because those methods read mContext and appConfig and quietly skip work when they
 * are null.
 */
package com.app.parentapp.logins.system

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import com.android.volley.AuthFailureError
import com.app.parentapp.MainActivity
import com.app.parentapp.logins.FlutterMigration
import com.app.parentapp.logins.ILoginManager
import com.app.parentapp.logins.ILoginRedirectManager
import com.app.parentapp.logins.ILoginSystem
import com.app.parentapp.logins.ILoginSystem.LoginState
import com.app.parentapp.ui.fragment.GatewayLoginFragment
import com.google.gson.Gson
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.managers.verification.IVerificationListener
import com.sollario.livesdk.managers.verification.IVerificationManager
import com.sollario.livesdk.managers.verification.UserDetails
import com.sollario.livesdk.managers.verification.UserPreferences
import com.sollario.livesdk.managers.verification.VerificationResponse
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils
import org.json.JSONObject

/**
 * Open, with protected open members, so a subclass can replace single steps such as verifyAccess
 * or handleVerificationResponse while keeping the rest of the flow.
 */
open class GatewayLoginSystem : ILoginSystem {

    companion object {
        /**
         * Name of the private SharedPreferences file that holds both the refresh token and the
         * "customerId" entry.
         */
        const val PREFS_GATEWAY = "file_gateway_tokens"
        /**
         * Key of the stored refresh token; whether this key exists is what reauthorize uses to
         * decide if the user counts as logged in.
         */
        const val PREFS_TOKEN = "tokens"
    }

    /**
     * All collaborators are nullable and reached through safe calls, so a manager that was never
     * set makes the matching step do nothing rather than throw.
     */
    protected open var mVerificationManager: IVerificationManager? = null
    protected open var mLoginManager: ILoginManager? = null
    protected open var mActionManager: IActionManager? = null
    protected open var mContext: Context? = null
    protected open var appConfig: AppConfig? = null
    /**
     * Becomes LOGGEDIN only after a granted verification response or in reauthorize when a token
     * is stored; clearCredentials and onLoginFailure set it back.
     */
    protected open var mLoginState: LoginState = LoginState.NOT_LOGGEDIN
    protected open var mCustomerId: String? = null
    /**
     * Set true by a granted response, by an offline onLoginSuccess or by a secure token that
     * decodes; cleared together with the login state.
     */
    protected open var mHasValidatedLogin = false
    open var mAuthToken: String? = null
    protected open var minTokenTtl: Long = 2419200

    override fun setup(
        params: HashMap<String, Any?>?,
        listener: Listeners.CompleteFailedListener?
    ) {
        try {
            // Without a context nothing runs and the listener is never called, so setContext must
            // come first.
            mContext?.let {
                //See if we can reauth unattended
                reauthorize(params, listener)
            }
        } catch (t: Throwable) {
            // Only throws from reauthorize's synchronous part land here, such as a malformed
            // stored Flutter response; the listener is not told about them.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    t
                )
            )
        }
    }

    override fun setActionManager(actionManager: IActionManager?) {
        mActionManager = actionManager
    }

    override fun setLoginManager(loginsManager: ILoginManager) {
        mLoginManager = loginsManager
    }

    override fun setVerificationManager(verificationManager: IVerificationManager?): Boolean {
        mVerificationManager = verificationManager
        return true
    }

    override fun setConfig(config: AppConfig): Boolean {
        appConfig = config
        return true
    }

    /**
     * An Application is stored, so lookups of preferences and connectivity do not depend on an
     * activity; login uses the context it is given instead.
     */
    override fun setContext(context: Application?) {
        mContext = context
    }

    override fun requiresCredentials(): Boolean {
        return false
    }

    override fun login(
        context: Context,
        params: HashMap<String, Any?>,
        listener: ISecurityCheckListener?,
        redirectManager: ILoginRedirectManager?
    ) {
        try {
            // The given context must be a MainActivity, because the intent is started through its
            // activityLauncher; any other context throws ClassCastException, which goes to the
            // catch and then to listener.failed. On success the listener is not called here.
            val intent = Intent(context, FragmentHolderActivity::class.java)
            intent.apply {
                putExtra("fragment_class", GatewayLoginFragment::class.qualifiedName)
                putExtra("url", appConfig?.subscriptions?.login?.gatewayurl)
                putExtra(
                    "args_app_id",
                    appConfig?.subscriptions?.login?.appid
                )
                putExtra(
                    "args_login_source",
                    appConfig?.subscriptions?.login?.source
                )
                // The first item of the first publication supplies the guid; an empty item list
                // throws in get(0), so no activity is started and the listener is told it failed.
                putExtra(
                    "args_pub_guid",
                    appConfig?.firstPublication?.items?.get(0)?.guid
                )
                putExtra("add_back_btn", true)
                putExtra("userAgent", appConfig?.subscriptions?.login?.customUserAgent)
            }
            (context as MainActivity).activityLauncher.launch(intent)
        } catch (t: Throwable) {
            var ex = ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                t
            )
            ReaderManager.reportError(ex)
            listener?.failed(ex)
        }
    }

    override fun register(
        context: Context,
        listener: ISecurityCheckListener?,
        params: Map<String, Any?>?,
        customerId: String?
    ) {

    }

    /**
     * clearCredentials catches its own errors, so success is reported even when the stored token
     * could not be removed.
     */
    override fun logout(context: Context?, listener: ISecurityCheckListener?) {
        try {
            clearCredentials()
            listener?.success()
        } catch (t: Throwable) {
            var ex = ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                t
            )
            ReaderManager.reportError(ex)
            listener?.failed(ex)
        }
    }

    /**
     * commit writes synchronously, so a reauthorize that follows sees the token as gone; the
     * customer id, both in memory and stored, is left as it is.
     */
    protected open fun clearCredentials() {
        try {
            mLoginState = LoginState.NOT_LOGGEDIN
            mHasValidatedLogin = false
            val prefs = mContext?.getSharedPreferences(PREFS_GATEWAY, Context.MODE_PRIVATE)
            val editor = prefs?.edit()?.remove(PREFS_TOKEN)
            editor?.commit()
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    t
                )
            )
        }
    }

    /**
     * Takes the customer id from the EMAIL entry; otherwise the current mCustomerId is saved
     * again. Online it moves on to a server access check. Offline it counts the login as validated
     * without changing mLoginState, so isLoggedIn stays as it was.
     */
    override fun onLoginSuccess(listener: ISecurityCheckListener?, params: HashMap<String, Any?>?) {
        try {
            //Set customer id
            if (params != null && params.containsKey(Action.ActionParam.EMAIL.name)) {
                // as? yields null for a non-String value, which then replaces any earlier customer
                // id.
                mCustomerId = params[Action.ActionParam.EMAIL.name] as? String

            }
            // With no context set, nothing is saved and the listener is never called.
            mContext?.let { context ->
                // Save the customer ID
                saveCustomerId(mCustomerId)

                if (NetworkUtils.isConnected(context)) {
                    verifyAccess(params, listener)
                } else {
                    //If not connected, just set listener to passed and do not call action manager
                    // as we need connectivity to perform action
                    mHasValidatedLogin = true
                    listener?.success()
                }
            }
        } catch (t: Throwable) {
            try {
                val ex = ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    t
                )
                ReaderManager.reportError(ex)
                listener?.failed(ex)
            } catch (t: Throwable) {
                val ex = ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    t
                )
                ReaderManager.reportError(ex)
                listener?.failed(ex)
            }
        }
    }

    /**
     * apply writes asynchronously; a null id makes putString act like removing the key.
     */
    override fun saveCustomerId(customerId: String?) {
        mContext?.getSharedPreferences(PREFS_GATEWAY, Context.MODE_PRIVATE)?.edit()
            ?.putString("customerId", customerId)?.apply()
    }

    /**
     * Prefers the gateway preferences entry; if there is none, it reads a value left by the
     * Flutter app once and deletes it there. The migrated id is only kept in memory until a later
     * saveCustomerId stores it.
     */
    override fun loadCustomerId(prefs: SharedPreferences?): String? {
        if (prefs?.contains("customerId") == true) {
            mCustomerId = prefs.getString("customerId", null)
        } else {

            //See if we can load from flutter migration
            mContext?.let { context ->
                mCustomerId = FlutterMigration.getString("CustomerRegistrationId", context)
                //Ensure we remove from flutter if available
                FlutterMigration.removeString("CustomerRegistrationId", context)
            }
        }
        return mCustomerId
    }

    /*
    Checks access with the verification manager
    */
    protected open fun verifyAccess(
        loginParams: HashMap<String, Any?>? = null,
        listener: ISecurityCheckListener?
    ) {
        // The app id comes from androidId, falling back to appid, and becomes 0 if neither parses;
        // for example androidId "abc" and appid "123" give 123. A null subscriptions or login
        // makes the !! throw, which ends in the catch below and in listener.failed.
        try {
            val login = appConfig?.subscriptions!!.login!!
            var appId = login.androidId?.toIntOrNull() ?: 0
            if (appId == 0) {
                appId = login.appid?.toIntOrNull() ?: 0
            }
            val verificationParams = HashMap<String, Any?>()
            // The parameters are copied into a fresh map, so the manager never gets the caller's
            // map, and a null argument turns into an empty one.
            loginParams?.let { verificationParams.putAll(it) }
            // If the context or the verification manager is missing, no check runs and the
            // listener is never called.
            mContext?.let {
                mVerificationManager?.verifyAccess(it, appId, verificationParams, object :
                    IVerificationListener {
                    override fun response(
                        response: VerificationResponse?,
                        params: HashMap<String, Any?>
                    ) {
                        handleVerificationResponse(response, params, listener)
                    }

                    override fun failed(exception: ContentException?) {
                        try {
                            //If we could not reach server, should provide option for user to reset
                            //credentials or cleared if login failure, so wrap and attempt to clear
                            //credentials
                            if (exception?.internalException is AuthFailureError) {
                                clearCredentials()
                            }
                            listener?.failed(exception)
                        } catch (t: Throwable) {
                            val ex = ContentException(
                                ContentException.Reason.EXCEPTION,
                                this::class.java.simpleName,
                                t
                            )
                            ReaderManager.reportError(ex)
                            listener?.failed(ex)
                        }
                    }
                })
            }
        } catch (t: Throwable) {
            val ex = ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                t
            )
            ReaderManager.reportError(ex)
            listener?.failed(ex)
        }
    }

    /*
    Handles the verification response
     */
    protected open fun handleVerificationResponse(
        response: VerificationResponse?,
        params: HashMap<String, Any?>?,
        listener: ISecurityCheckListener?
    ) {
        // Access has to be exactly true; a null response or a null access flag counts as a denial.
        try {
            //Check if user is valid
            if (response != null && response.access == true) {
                // Without a context a granted response changes nothing and the listener is not
                // called.
                mContext?.let {
                    //Save the refresh token to shared preferences
                    val prefs = it.getSharedPreferences(PREFS_GATEWAY, Context.MODE_PRIVATE)
                    // apply updates the in-memory preferences at once, so contains(PREFS_TOKEN)
                    // right after this sees the new value; a null refreshToken removes the key
                    // instead.
                    prefs.edit().putString(
                        PREFS_TOKEN,
                        response.refreshToken
                    ).apply()

                    mHasValidatedLogin = true

                    //Login User has been verified and set to valid, set as logged in state
                    mLoginState = LoginState.LOGGEDIN

                    //Trigger success
                    listener?.success()
                }
            } else {
                //If invalid login, respond with global login fail function
                clearCredentials()
                // A denial drops the stored token first and then reports FAILED_ACCESS_CHECK,
                // which onLoginFailure turns into an ACCESS_CHECK_USER_FAILED action.
                onLoginFailure(
                    ContentException(
                        ContentException.Reason.FAILED_ACCESS_CHECK
                    ), listener
                )
            }
        } catch (t: Throwable) {
            val ex = ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                t
            )
            ReaderManager.reportError(ex)
            listener?.failed(ex)
        }
    }

    /**
     * Marks the login as validated only if the token is Base64 (decoded with NO_PADDING), UTF-8
     * text, a JSON object and has a "secureCookieValue" key. Bad Base64 or bad JSON throws, gets
     * reported, and leaves the flag as it was.
     */
    protected open fun handleSecureToken(secureAcsToken: String, userId: String) {
        try {
            if (!TextUtils.isEmpty(secureAcsToken)) {
                //Decode and see if we have a secureCookieValue value
                val result: ByteArray = Base64.decode(secureAcsToken, Base64.NO_PADDING)
                val decodedToken = String(result, Charsets.UTF_8)
                //Only allow if contains secureCookieValue
                if (!TextUtils.isEmpty(decodedToken) && JSONObject(decodedToken).has("secureCookieValue")) {
                    mHasValidatedLogin = true
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    t
                )
            )
        }
    }

    /**
     * The state is reset before the try, so it stays reset even if the notification throws; in
     * that case the listener is not told.
     */
    override fun onLoginFailure(
        exception: ContentException?,
        listener: ISecurityCheckListener?,
        params: HashMap<String, Any?>?
    ) {
        //Login User is not valid, set as not logged in state
        mLoginState = LoginState.NOT_LOGGEDIN
        //Send failed login details to the action manager
        try {
            //Double check has validated login
            mHasValidatedLogin = false
            // FAILED_ACCESS_CHECK maps to ACCESS_CHECK_USER_FAILED, and any other reason, a null
            // exception included, maps to LOGIN_FAILED.
            val action = Action(
                if (exception?.error == ContentException.Reason.FAILED_ACCESS_CHECK) Action.ActionName.ACCESS_CHECK_USER_FAILED else Action.ActionName.LOGIN_FAILED,
                this::class.java.simpleName
            )
            action.setForceNotify(true)
            mActionManager?.notify(action)
            listener?.failed(exception)
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName, t
                )
            )
        }
    }

    override fun isLoggedIn(): Boolean {
        return mLoginState == LoginState.LOGGEDIN
    }

    override fun getLoginState(): LoginState {
        return mLoginState
    }

    override fun getCustomerId(): String? {
        return mCustomerId
    }

    /**
     * Each call parses the stored user details again; there is no cached copy.
     */
    override fun getUsersEmailAddress(): String? {
        var userDetails = getUserDetails()
        return userDetails?.email
    }

    override fun getUsersName(): String? {
        var userDetails = getUserDetails()
        return userDetails?.userName
    }

    /**
     * Reads the "user_details" JSON string and maps it with Gson; an empty value gives null, while
     * malformed JSON throws to the caller because nothing here catches it.
     */
    override fun getUserDetails(): UserDetails? {
        var details = UserPreferences.getString("user_details", "")
        if (!TextUtils.isEmpty(details)) {
            return Gson().fromJson(
                details,
                UserDetails::class.java
            )
        }
        return null
    }

    override fun deleteAccount(
        uri: String,
        customerId: String?,
        listener: ISecurityCheckListener?
    ) {
    }

    /**
     * Picks one of four paths. A migrated Flutter response is handled first. Otherwise, online,
     * the token decides the state and then either the server check or the cached response runs.
     * Offline, a stored token is still sent for verification, and without one it counts as an
     * offline success.
     */
    @Override
    override fun reauthorize(
        params: HashMap<String, Any?>?,
        listener: Listeners.CompleteFailedListener?
    ) {
        // A known logged-in state is announced at once; the listener hears the result of the
        // checks below.
        if (isLoggedIn()) {
            //Quick check to refresh any ui with currently known status
            ActionEventBus.sendActionEvent(ActionEvent("LOGIN_UPDATED"))
        }


        // Turns a security-check result into the caller's complete or failed; the exception is
        // dropped.
        val securityListener = object : ISecurityCheckListener {
            override fun success() {
                //All handled, complete
                listener?.complete()
            }

            override fun failed(exception: ContentException?) {
                listener?.failed()
            }
        }

        //See if we need to perform a check
        if (NetworkUtils.isConnected(mContext)) {
            // With a null oldShortname the template gives a key ending in "null", and the lookup
            // uses that literally.
            val prefs = mContext?.getSharedPreferences(PREFS_GATEWAY, Context.MODE_PRIVATE)
            val flutterResponse = mContext?.let {
                FlutterMigration.getString(
                    "psauth${appConfig?.app?.oldShortname}",
                    it
                )
            }
            //Grab customerid
            loadCustomerId(prefs)

            // Parse the saved response
            val response = if (flutterResponse.isNullOrEmpty()) {
                null
            } else {
                // A malformed stored response throws from here without being caught in this
                // method; when reauthorize was started by setup, setup's catch reports it.
                Gson().fromJson(flutterResponse, VerificationResponse::class.java)
            }

            if (response != null) {
                //Response found, remove so no further checks done
                mContext?.let {
                    // The Flutter entry is removed before the response is handled, so the
                    // migration runs at most once even if handling fails.
                    FlutterMigration.removeString(
                        "psauth${appConfig?.app?.oldShortname}",
                        it
                    )
                }

                //Handle the response to set the user data if required
                handleVerificationResponse(response, params, object : ISecurityCheckListener {
                    // The state is worked out again from the preferences: a granted response with
                    // a refresh token has just stored it, so the user counts as logged in and the
                    // token is checked with the server. A null refreshToken removed the key, so
                    // the state stays NOT_LOGGEDIN and the caller simply completes.
                    override fun success() {
                        //Login details found set logged in state
                        mLoginState = if (prefs?.contains(PREFS_TOKEN) == true) LoginState.LOGGEDIN else LoginState.NOT_LOGGEDIN
                        //See if we can automatically log in (in background)
                        if (isLoggedIn()) {
                            response.refreshToken?.let {
                                // If params is null the token is not passed on, but verifyAccess
                                // still runs.
                                params?.put("token", it)
                                verifyAccess(params, securityListener)
                            }
                        } else {
                            listener?.complete()
                        }
                    }

                    override fun failed(exception: ContentException?) {
                        // On a denial, handleVerificationResponse has already run onLoginFailure
                        // with this listener, which leads here, so onLoginFailure runs a second
                        // time and this time reports to securityListener and the caller.
                        onLoginFailure(exception, securityListener, params)
                    }
                })
            } else {
                //Set logged in state
                mLoginState = if (prefs?.contains(PREFS_TOKEN) == true) LoginState.LOGGEDIN else LoginState.NOT_LOGGEDIN
                // At this point the only basis for the state is whether the token key exists.
                val status = isLoggedIn()

                //No response to handle, if logged in trigger check with server
                if (status) {
                    //Verify access has specific check period so just reauth if supposed to
                    if (mVerificationManager?.shouldCheckAgain() == true) {
                        // A null stored token, or a null preferences object, means no check runs
                        // and the caller's listener is never called.
                        prefs?.let {
                            val loginCred = prefs.getString(PREFS_TOKEN, null)
                            if (loginCred != null) {
                                params?.put("token", loginCred)
                                verifyAccess(params, securityListener)
                            }
                        }

                    } else {
                        //Check time not passed so just attempt to load and simulate same as handling verification response
                        if(mVerificationManager?.response == null){
                            // Loads the cached response when none is in memory; if it is still
                            // null afterwards, handleVerificationResponse treats that as a denial,
                            // clears the token and reports failure.
                            mVerificationManager?.loadResponse()
                        }
                        handleVerificationResponse(
                            mVerificationManager?.response,
                            params,
                            securityListener
                        )
                    }
                } else {
                    //Not logged in, nothing else to check
                    listener?.complete()
                }
            }
        } else {
            //No internet connectivity, just check local values and see if logged in or not
            val prefs = mContext?.getSharedPreferences(PREFS_GATEWAY, Context.MODE_PRIVATE)
            // Even offline, a stored token goes to verifyAccess. If that fails with
            // NoConnectionError, the token is kept.
            if (prefs?.contains(PREFS_TOKEN) == true) {
                // verifyAccess runs even without a connection; if it fails with anything other
                // than an AuthFailureError, the token stays stored.
                val loginCred = prefs.getString(PREFS_TOKEN, null)
                if (loginCred != null) {
                    params?.put("token", loginCred)
                    verifyAccess(params, securityListener)
                }
            }
            //Trigger success but will not perform action until connectivity returns
            else {
                // Offline and without a token: params is null and loadCustomerId was not called on
                // this path, so the current mCustomerId is saved again. onLoginSuccess then finds
                // no connection, marks the login validated and completes the caller, while
                // mLoginState stays as it was.
                onLoginSuccess(
                    securityListener,
                    null
                )
            }
        }
    }

    override fun handlesPasswordReset(): Boolean {
        return true
    }
}
