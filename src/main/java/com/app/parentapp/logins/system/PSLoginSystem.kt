/*
 * Signs a user in through an injected verification manager and keeps the result (user details,
 * login state, customer id and cookies) across app restarts. The setters must run first: setup
 * only forwards to reauthorize, and the online branches of reauthorize use mContext with a
 * non-null assertion. reauthorize finds credentials and then, depending on the network and the
 * verification manager, either runs login, restores saved state, or falls back to the stored
 * access flag. login fills in default request parameters and calls verifyAccess, whose answer goes
 * to handleVerificationResponse. That method applies cookies, persists the user, customer id and
 * state, and then reports success, failure or a redirect.
 */
package com.app.parentapp.logins.system

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import com.app.parentapp.logins.FlutterMigration
import com.app.parentapp.logins.ILoginManager
import com.app.parentapp.logins.ILoginRedirectManager
import com.app.parentapp.logins.ILoginSystem
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.managers.verification.Cookie
import com.sollario.livesdk.managers.verification.IVerificationListener
import com.sollario.livesdk.managers.verification.IVerificationManager
import com.sollario.livesdk.managers.verification.UserAccessLevel
import com.sollario.livesdk.managers.verification.UserDetails
import com.sollario.livesdk.managers.verification.UserPreferences
import com.sollario.livesdk.managers.verification.VerificationResponse
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.FileManipUtils
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils

/**
 * Open base class. Subclasses can override setCookies, handleVerificationResponse and getAppId to
 * change cookie handling, response interpretation or how the app id is chosen.
 */
open class PSLoginSystem : ILoginSystem {

    /**
     * Starts as NOT_LOGGEDIN. checkForEntitlements and handleVerificationResponse set it,
     * reauthorize restores it from USER_LOGIN_STATE, and logout resets it.
     */
    protected open var mLoginState : ILoginSystem.LoginState = ILoginSystem.LoginState.NOT_LOGGEDIN
    /**
     * Used for preferences, the network check and the credential migration.
     */
    protected open var mContext: Application? = null
    /**
     * In-memory copy of the "customerId" preference, set from response.userID and cleared by
     * logout.
     */
    protected open var mCustomerId: String? = null
    protected open var appConfig: AppConfig? = null

    protected open var mVerificationManager: IVerificationManager? = null
    protected open var mLoginManager : ILoginManager? = null
    /**
     * Assigned when a verification response arrives, so a redirect goes to the manager passed to
     * the login call that produced that response.
     */
    protected open var mRedirectManager: ILoginRedirectManager? = null
    protected open var mActionManager: IActionManager?= null

    /**
     * The same params map reaches login, so credentials migrated in reauthorize are added to it.
     */
    override fun setup(params: HashMap<String, Any?>?, listener: Listeners.CompleteFailedListener?) {
        reauthorize(params, listener)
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

    override fun setContext(context: Application?) {
        mContext = context
    }

    override fun setConfig(config: AppConfig): Boolean {
        this.appConfig = config
        return true
    }

    /**
     * Reads the file that handleVerificationResponse writes and replays its JSON array of Cookie
     * into the WebView cookie store. A missing, non-String or empty result does nothing. The
     * context comes from the reader manager, not from mContext.
     */
    protected fun loadCookies() {
        val sdkManager = SdkManagerInstance.getInstance()
        val reader = sdkManager?.getReaderManager()
        val ctx = reader?.getApplicationContext()
        val cookies = FileManipUtils.loadFile(ctx, "ps_login_system_cookies.json")
        if (cookies is String) {
            if (!cookies.isNullOrEmpty()) {
                val gson = Gson()
                var array = gson.fromJson(cookies, Array<Cookie>::class.java)
                var cookiesList = ArrayList<Cookie>()
                cookiesList.addAll(array)
                setCookies(cookiesList)
            }
        }
    }

    /**
     * Builds one cookie string per entry and registers it under its domain. For example, name
     * "sid", value "v1", domain "d" and path "/" give "sid=v1; Domain=d; Path=/", set for url "d".
     */
    protected open fun setCookies(cookieArray: ArrayList<Cookie>) {
        var cookieManager = CookieManager.getInstance()
        for(it in cookieArray)
        {
            val url: String = it.domain.toString()
            val cookieString = "${it.name}=${it.value}; Domain=${it.domain}; Path=${it.path}"
            cookieManager.setCookie(url, cookieString)
        }
    }

    /**
     * Only PREMIUM maps to LOGGEDIN. Any other level, including STANDARD, maps to
     * NOACCESS_LOGGEDIN, which isLoggedIn still counts as logged in.
     */
    fun checkForEntitlements(userDetails: UserDetails) {
        mLoginState = if(userDetails.userAccessLevel == UserAccessLevel.PREMIUM)
        {
            ILoginSystem.LoginState.LOGGEDIN
        } else {
            ILoginSystem.LoginState.NOACCESS_LOGGEDIN
        }
    }

    /**
     * Restores or refreshes the session at startup. In every branch the caller's listener gets
     * complete(), never failed(), so setup always finishes and the outcome is read from
     * getLoginState.
     */
    override fun reauthorize(params: HashMap<String, Any?>?, listener: Listeners.CompleteFailedListener?) {
        var userEmail: String? = null
        var userPassword: String? = null

        // Wraps the caller's listener. On success it re-reads the stored user on a PSThreadManager
        // thread, derives the state from that user's access level, replays cookies and then
        // completes. On failure it only completes.
        val listenerLogin = object : ISecurityCheckListener {
            override fun success()
            {
                PSThreadManager.getInstance().submit {
                    val user = getUserDetails()
                    if(user != null) {
                        checkForEntitlements(user)
                        loadCookies()
                    }
                    listener?.complete()
                }
            }

            override fun failed(exception: ContentException)
            {
                listener?.complete()
            }
        }

        // Credentials stored from an earlier login win. The migrated auth JSON is consulted only
        // when no user is stored.
        val user = getUserDetails()
        if(user != null) {
            userEmail = user?.userName
            userPassword = user?.password
        } else if(mContext != null) {
            // The key is "psauth" followed by oldShortname. If appConfig or its app is null, the
            // string template gives "psauthnull".
            val authJsonString = FlutterMigration.getString("psauth" + appConfig?.app?.oldShortname, mContext!!)
            var authJson: JsonObject? = null
            if(!authJsonString.isNullOrEmpty()) {
                var gson = Gson()
                authJson = gson.fromJson(authJsonString, JsonObject::class.java)
            }
            // The entry is removed whether or not it parsed. With a null params map the values are
            // never read, userEmail stays null, and the method ends at the check below.
            FlutterMigration.removeString("psauth" + appConfig?.app?.oldShortname, mContext!!)
            if(authJson != null && params != null) {
                userEmail = authJson.get("email").asString
                if (userEmail != null) {
                    params["username"] = userEmail
                }
                userPassword = authJson.get("password").asString
                if(userPassword != null) {
                    params["password"] = userPassword
                }
            }
        }

        // With no usable credentials the state stays as it is and the caller just completes.
        if(userEmail.isNullOrEmpty() || userPassword.isNullOrEmpty()) {
            listener?.complete()
            return
        }

        if (NetworkUtils.isConnected(mContext)) {
            // When the verification manager asks for a recheck, a full network login runs and its
            // outcome comes back through listenerLogin.
            if(mVerificationManager?.shouldCheckAgain() == true) {
                if(params != null) {
                    login(mContext!!, params, listener = listenerLogin)
                } else {
                    login(mContext!!, listener = listenerLogin)
                }
                return
            } else {
                // Otherwise the saved state is restored without contacting the server. Gson stores
                // the enum as its quoted name, for example "LOGGEDIN" in quotes.
                val userStateSaved : String? = UserPreferences.getString(USER_LOGIN_STATE, "")
                if (!userStateSaved.isNullOrEmpty()) {
                    val gsonStimestapmer = Gson()
                    val userState = gsonStimestapmer.fromJson(
                        userStateSaved,
                        ILoginSystem.LoginState::class.java
                    )
                    mLoginState = userState
                    mVerificationManager?.loadResponse()
                }
                mContext?.getSharedPreferences(PREFS_PSLOGIN, Context.MODE_PRIVATE)?.let {
                    loadCustomerId(it)
                }
                // In this class this calls listenerLogin.success(), which recomputes mLoginState
                // from the stored user's access level and so overwrites the state restored above.
                onLoginSuccess(listenerLogin, null)
                return
            }
        }
        else {
            // Offline, the stored user's access flag decides. With only migrated credentials user
            // is null, access is null, and the caller just completes.
            val userLogin = user?.access
            if (userLogin == true) {
                mVerificationManager?.loadResponse()
                onLoginSuccess(listenerLogin, null)
            } else {
                listener?.complete()
            }
            return
        }
    }

    /**
     * Writing empty strings makes getUserDetails return null and gives reauthorize no state to
     * restore. If anything throws, the error is reported and the listener is not called.
     */
    override fun logout(context: Context?, listener: ISecurityCheckListener?) {
        try {
            UserPreferences.putString(USER_DETAILS_KEY, "")
            UserPreferences.putString(USER_LOGIN_STATE, "")
            mLoginState = ILoginSystem.LoginState.NOT_LOGGEDIN
            saveCustomerId(null)
            mCustomerId = null

            listener?.success()
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun deleteAccount(uri: String, customerId: String?, listener: ISecurityCheckListener?) {
    }

    /**
     * Registration is not provided here and always fails with UNKNOWN.
     */
    override fun register(context: Context, listener: ISecurityCheckListener?, params: Map<String, Any?>?, customerId: String?) {
        listener?.failed(ContentException(ContentException.Reason.UNKNOWN, javaClass.simpleName))
    }

    /**
     * A null id removes the key, because SharedPreferences treats putString with null as remove.
     * loadCustomerId then finds nothing.
     */
    override fun saveCustomerId(customerId: String?) {
        mContext?.getSharedPreferences(PREFS_PSLOGIN, Context.MODE_PRIVATE)?.edit()?.putString("customerId", customerId)?.apply()
    }

    /**
     * If the key is absent, the current in-memory value is returned unchanged instead of being
     * cleared.
     */
    override fun loadCustomerId(prefs: SharedPreferences?): String? {
        if(prefs?.contains("customerId") ?: false) {
           mCustomerId = prefs?.getString("customerId", null)
        }
        return mCustomerId
    }

    override fun login(context: Context, params: HashMap<String, Any?>, listener: ISecurityCheckListener?, redirectManager: ILoginRedirectManager?) {
        try {
            val appId = getAppId()
            // An app id of 0 means no usable id was configured. That becomes a FAILED_ACCESS_CHECK
            // failure, and onLoginFailure then logs out.
            if (appId > 0) {
                //Add defaults params if required
                if(!params.containsKey("source")) {
                    appConfig?.subscriptions?.login?.source?.let {
                        params["source"] = it
                    }
                }
                if(!params.containsKey("publications")) {
                    // Requests every non-app publication by default, which
                    // handleVerificationResponse later checks against the response.
                    params["publications"] = getPublications()
                }
                // Stored credentials fill only the keys the caller left out, so explicit values
                // win.
                val user = getUserDetails()
                if(!params.containsKey("username") && user!= null) {
                    user?.userName?.let {
                        params["username"] = it
                    }
                }
                if(!params.containsKey("password") && user!= null) {
                    user?.password?.let {
                        params["password"] = it
                    }
                }


                // The answer arrives asynchronously through the listener below, with the params
                // map passed back for handleVerificationResponse.
                mVerificationManager?.verifyAccess(
                    context,
                    appId,
                    params,
                    object : IVerificationListener {
                        override fun response(
                            response: VerificationResponse?,
                            params: HashMap<String, Any?>
                        ) {
                            // Set before handling, so a redirect inside handleVerificationResponse
                            // uses this call's manager.
                            mRedirectManager = redirectManager
                            handleVerificationResponse(response, listener, params)
                        }

                        override fun failed(exception: ContentException?) {
                            onLoginFailure(exception, listener)
                        }
                    })
            } else {
                onLoginFailure(
                    ContentException(
                        ContentException.Reason.FAILED_ACCESS_CHECK,
                        javaClass.simpleName
                    ), listener
                )
            }
        } catch (e: Throwable) {
            // Any throw, for example from a null archive list in getPublications, is reported and
            // becomes an EXCEPTION failure. That reason does not trigger logout.
            val exception =
                ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e)
            ReaderManager.reportError(exception)
            onLoginFailure(exception, listener)
        }
    }

    /**
     * Collects the guid of every non-null archive item whose type is not "app". Items of type
     * "issue" with guid "g1" and type "app" with guid "g2" yield ["g1"].
     */
    private fun getPublications(): ArrayList<String> {
        var publications: ArrayList<String> = ArrayList()
        for (archive in appConfig?.archive!!) {
            for(item in archive.items!!) {
                if (item != null && item.type != "app")
                {
                    item.guid?.let { publications.add(it) }
                }
            }
        }
        return publications
    }

    /**
     * Turns one verification answer into stored state plus exactly one outcome: success, failure,
     * or a hand-off to the redirect manager. Any exception becomes an EXCEPTION failure.
     */
    protected open fun handleVerificationResponse(
        response: VerificationResponse?,
        listener: ISecurityCheckListener?,
        params: HashMap<String, Any?>?
    ) {
        try {
            // A missing answer or missing params is treated as a refusal, so onLoginFailure signs
            // the user out.
            if (response == null || params == null) {
                onLoginFailure(
                    ContentException(
                        ContentException.Reason.FAILED_ACCESS_CHECK,
                        javaClass.simpleName
                    ), listener
                )
                return
            }
            Log.v("PSLoginSystem", "response: access=" + response.access)
            if (response.access == true) {
                // Access granted but a redirect is still requested
                if (!response.redirectURL.isNullOrBlank()) {
                    mRedirectManager?.onRedirect(response)
                    return
                }

                // A missing "publications" key gives false. A null value, or one that is not a
                // List, gives true. Otherwise the response must contain every requested guid:
                // requesting ["g1","g2"] against ["g1"] gives false.
                val hasPublicationRights =
                    if (params.containsKey("publications")) {
                        val publications = params["publications"] as? List<String>
                        if (publications == null) {
                            true
                        } else {
                            response.publications!!.containsAll(publications)
                        }

                    } else {
                        false
                    }

                // The elvis operator binds before ==, so only a first entitlement of exactly
                // "premium" gives PREMIUM. Entitlements of ["premium","x"] give PREMIUM, while
                // null or [] compare "" and give STANDARD.
                val userEntitlement = if (response.entitlements?.getOrNull(0) ?: "" == "premium") {
                    UserAccessLevel.PREMIUM
                } else {
                    UserAccessLevel.STANDARD
                }

                // The username fills the first two constructor arguments, and access is always
                // true here.
                val user = UserDetails(
                    params["username"] as? String,
                    params["username"] as? String,
                    params["password"] as? String,
                    true,
                    response.ttl,
                    userEntitlement
                )

                // Cookies are applied at once on this thread, and a JSON copy is written to file
                // in the background for loadCookies. A write failure is only printed.
                if(!response.cookies.isNullOrEmpty())
                {
                    var cookies = ArrayList<Cookie>()
                    response.cookies?.let { it.filterNotNull().toCollection(cookies) }
                    setCookies(cookies)

                    PSThreadManager.getInstance().submit {
                        try
                        {
                            val stringCookies = Gson().toJson(response.cookies)
                            FileManipUtils.saveToFile(
                                SdkManagerInstance.getInstance()?.getReaderManager()
                                    ?.getApplicationContext(),
                                stringCookies,
                                "ps_login_system_cookies.json"
                            )
                        }
                        catch (t: Throwable)
                        {
                            t.printStackTrace()
                        }
                    }
                }


                // Stored in preferences and in memory, so a null userID removes the saved id.
                saveCustomerId(response.userID)
                mCustomerId = response.userID

                val gsonStimestapmer = Gson()
                val userString: String = gsonStimestapmer.toJson(user, UserDetails::class.java)

                // This stored JSON is what getUserDetails, reauthorize and login read later.
                UserPreferences.putString(USER_DETAILS_KEY, userString)

                // The state comes from the access level if the publications check passed, no
                // password was sent, or any entitlement came back. Otherwise it is
                // NOACCESS_LOGGEDIN. For example, a password sent, a guid missing from the
                // response and no entitlements give NOACCESS_LOGGEDIN.
                var hasPassword = !(params["password"] as? String).isNullOrEmpty()
                var hasEntitlements = !response.entitlements.isNullOrEmpty()
                if (hasPublicationRights || !hasPassword || hasEntitlements) {
                    checkForEntitlements(user)
                }
                else {
                    mLoginState = ILoginSystem.LoginState.NOACCESS_LOGGEDIN
                }

                val gson2: Gson = Gson()
                // Persisted so the offline-from-server branch of reauthorize can restore it.
                val loginStateStringForm: String = gson2.toJson(mLoginState, ILoginSystem.LoginState::class.java)
                UserPreferences.putString(USER_LOGIN_STATE, loginStateStringForm)

                // Reported only after the user, customer id and state are stored.
                onLoginSuccess(listener, params)
            } else {
                // Without access and without a redirect URL this is a refusal, which leads to
                // logout.
                if(response.redirectURL.isNullOrEmpty()) {
                    onLoginFailure(
                        ContentException(
                            ContentException.Reason.FAILED_ACCESS_CHECK,
                            javaClass.simpleName
                        ), listener
                    )
                    return
                }
                // Cookies are applied for the redirect but not written to the file. The listener
                // is not called on this path.
                if((!response.cookies.isNullOrEmpty())) {
                    var cookies = ArrayList<Cookie>()
                    response.cookies?.let { it.filterNotNull().toCollection(cookies) }
                    setCookies(cookies)
                }


                mRedirectManager?.onRedirect(response)
                return
            }
        } catch (e: Throwable) {
            val exception =
                ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e)
            ReaderManager.reportError(exception)
            onLoginFailure(exception, listener)
        }
    }

    /**
     * The hook every success path goes through. Subclasses can override it to act before or
     * instead of notifying the listener.
     */
    override fun onLoginSuccess(listener: ISecurityCheckListener?, params: HashMap<String, Any?>?) {
        listener?.success()
    }

    override fun onLoginFailure(exception: ContentException?, listener: ISecurityCheckListener?, params: HashMap<String, Any?>?) {
        // A refusal signs out as sign-out does, stored state included, so a later resume doesn't restore the login;
        // a failure to get an answer (no connection, a server error) keeps the stored login for the next check.
        if (exception?.error == ContentException.Reason.FAILED_ACCESS_CHECK) logout(mContext, null)
        try {

            // The LOGIN_FAILED action goes to the action manager before the listener hears of the
            // failure. An error in either step is reported rather than thrown.
            val action = Action(Action.ActionName.LOGIN_FAILED, javaClass.simpleName)
            if(mActionManager != null) {
                mActionManager?.notify(action)
            }
            listener?.failed(exception)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * NOACCESS_LOGGEDIN counts as logged in, so callers must check getLoginState to tell premium
     * access apart.
     */
    override fun isLoggedIn(): Boolean {
        return mLoginState == ILoginSystem.LoginState.LOGGEDIN
                || mLoginState == ILoginSystem.LoginState.NOACCESS_LOGGEDIN
    }

    override fun getUsersEmailAddress(): String? {
        val user = getUserDetails()
        return user?.email
    }

    override fun getUsersName(): String? {
        val user = getUserDetails()
        return user?.userName
    }

    override fun getLoginState(): ILoginSystem.LoginState {
        return mLoginState
    }

    override fun getCustomerId(): String? {
        return mCustomerId
    }

    /**
     * Parses the stored JSON on every call. The empty string that logout writes yields null.
     */
    override fun getUserDetails(): UserDetails? {

        var userString : String? = UserPreferences.getString(USER_DETAILS_KEY, "")
        if(!TextUtils.isEmpty(userString)) {
            var gson : Gson = Gson()
            return gson.fromJson(userString, UserDetails::class.java)
        } else return null
    }

    /**
     * androidId is preferred and appid is the fallback. A value that is non-numeric or not
     * positive moves on to the next one. For example, androidId "abc" and appid "42" give 42, and
     * neither usable gives 0.
     */
    protected open fun getAppId() : Int {
        val login = appConfig?.subscriptions?.login
        if(login != null) {
            var id = login.androidId?.toIntOrNull() ?: 0
            if(id > 0) return id
            id = login.appid?.toIntOrNull() ?: 0
            if(id > 0) return id
        }
        return 0
    }

    override fun requiresCredentials(): Boolean {
        return true
    }

    override fun handlesPasswordReset(): Boolean {
        return false
    }


    /**
     * Two keys in UserPreferences for the user and the state, plus the SharedPreferences file name
     * that holds "customerId".
     */
    companion object {
        public const val  USER_DETAILS_KEY = "user_details"
        public const val  USER_LOGIN_STATE = "user_loginState"
        public const val  PREFS_PSLOGIN = "file_psLoginPrefs"
    }

}
