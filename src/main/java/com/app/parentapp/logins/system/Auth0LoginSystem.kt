/*
 * Runs user login on the Auth0 Android SDK and ties its result to a separate verification service.
 * setup builds the Auth0 account from string resources, sends its network requests through
 * ContentHosts.rewriteUrl, creates a SecureCredentialsManager and then calls reauthorize. An
 * interactive login saves the web-login credentials and hands off to onLoginSuccess, which reads
 * them back from the manager, keeps a JSON copy in UserPreferences and, when online, sends the ID
 * token through verifyAccess. handleVerificationResponse then sets the login state, the customer
 * id and the validated flag. Failures on the login and verification path are routed to
 * onLoginFailure, which notifies the action manager and the login manager. setContext must come
 * before setup, and setConfig and the manager setters must come before any verification.
 */
package com.app.parentapp.logins.system

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.android.volley.AuthFailureError
import com.app.parentapp.R
import com.app.parentapp.logins.ILoginManager
import com.app.parentapp.logins.ILoginRedirectManager
import com.app.parentapp.logins.ILoginSystem
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.auth0.android.callback.Callback
import com.auth0.android.jwt.JWT
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.request.NetworkingClient
import com.auth0.android.request.RequestOptions
import com.auth0.android.result.Credentials
import com.auth0.android.result.UserProfile
import com.google.gson.Gson
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.Login
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.managers.verification.IVerificationListener
import com.sollario.livesdk.managers.verification.IVerificationManager
import com.sollario.livesdk.managers.verification.UserDetails
import com.sollario.livesdk.managers.verification.UserPreferences
import com.sollario.livesdk.managers.verification.VerificationResponse
import com.sollario.livesdk.network.ContentHosts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils
import org.json.JSONObject

/**
 * Members are open or protected open, so a subclass can replace single steps of the flow. Two
 * kinds of state are tracked: mLoginState says whether the backend granted access, and
 * mHasValidatedLogin says whether the secure-token step (or an allowed shortcut) succeeded.
 */
open class Auth0LoginSystem : ILoginSystem {

    companion object {
        /**
         * This file holds the customer id under "customerId"; the JSON credentials copy is kept
         * under PREFS_TOKEN in the encrypted UserPreferences.
         */
        const val PREFS_AUTH0: String = "file_auth0_tokens"
        const val PREFS_TOKEN: String = "tokens"
    }

    /**
     * Read from resources in setup and passed to getCredentials in reauthorize; login reads the
     * same resource itself instead of this field.
     */
    protected open var mScope: String? = null
    /**
     * Backing store for auth0CredentialsManager, created once in setup from mContext.
     */
    protected open var mPrefsStorage: SharedPreferencesStorage? = null
    /**
     * Holds the subject claim of the last ID token sent for verification, not the raw token;
     * verifyAccess sets it before the backend answers.
     */
    open var mAuthToken: String? = null
    /**
     * Taken from the user profile's extra info on a granted verification, saved under "customerId"
     * in PREFS_AUTH0 and reloaded there by loadCustomerId; clearCredentials sets it back to null.
     */
    protected open var mCustomerId: String? = null

    protected open var mContext: Context? = null

    /**
     * Stays null until setup succeeds; login and logout do nothing while it is null, and neither
     * calls its listener in that case.
     */
    protected open var auth0Account: Auth0? = null
    /**
     * Profile of the credentials last passed to verifyAccess; its name and email also go into
     * "user_details".
     */
    protected open var auth0userProfile: UserProfile? = null
    /**
     * Null before setup; while null, isLoggedIn returns false and reauthorize returns without
     * calling its listener.
     */
    protected open var auth0CredentialsManager: SecureCredentialsManager? = null
    protected open var mActionManager: IActionManager? = null

    /**
     * Becomes LOGGEDIN only in handleVerificationResponse, when statusCode is 0 and access is
     * true; clearCredentials and the denied and unknown-status branches set it back to
     * NOT_LOGGEDIN.
     */
    protected open var mLoginState: ILoginSystem.LoginState = ILoginSystem.LoginState.NOT_LOGGEDIN
    protected open var mLoginManager: ILoginManager? = null
    protected open var appConfig: AppConfig? = null
    protected open var mVerificationManager: IVerificationManager? = null

    /**
     * Set true by handleSecureToken when the token payload has "secureCookieValue", by an offline
     * login, or when verification grants access but no customer id is found; clearCredentials and
     * onLoginFailure reset it.
     */
    protected open var mHasValidatedLogin: Boolean = false

    /**
     * Always false; the user's credentials are entered in the hosted web page that login opens,
     * not passed in by the app.
     */
    override fun requiresCredentials(): Boolean {
        return false
    }

    /**
     * Needs mContext; if it is null, nothing happens and the listener is never called. A missing
     * client id or domain resource makes the !! throw, and that is only reported through
     * ReaderManager, so the listener is not called then either.
     */
    override fun setup(params: HashMap<String, Any?>?, listener: Listeners.CompleteFailedListener?) {
        try {
            if (mContext != null) {
                mScope = mContext?.getString(R.string.com_auth0_scope)
                val clientId = mContext?.getString(R.string.com_auth0_client_id)
                val domain = mContext?.getString(R.string.com_auth0_domain)

                // The client id and domain are taken from the app's string resources, so each
                // build flavour can point at its own tenant.
                auth0Account = Auth0(clientId!!, domain!!)
                auth0Account?.let { account ->
                    // The tenant's requests go through the content-server setting, as Volley's do.
                    val client = account.networkingClient
                    // The original client is captured in `client` before the property is replaced,
                    // so the wrapper delegates to it; reading account.networkingClient inside load
                    // would call the wrapper itself and recurse.
                    account.networkingClient = object : NetworkingClient {
                        override fun load(url: String, options: RequestOptions) = client.load(ContentHosts.rewriteUrl(url), options)
                    }
                    // The credentials manager stores its encrypted credentials in this storage,
                    // apart from the PREFS_AUTH0 file and the UserPreferences JSON copy.
                    mPrefsStorage = SharedPreferencesStorage(mContext!!)
                    mPrefsStorage?.let {
                        auth0CredentialsManager = SecureCredentialsManager(
                            mContext!!,
                            AuthenticationAPIClient(account),
                            it
                        )

                        // reauthorize returns early when auth0CredentialsManager is null, so it
                        // has to run after the manager is built here.
                        reauthorize(params, listener)
                    }
                }
            }
        } catch (e: Throwable) {
            // Setup errors are only reported; the listener passed to setup gets no callback on
            // this path.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun setActionManager(actionManager: IActionManager?) {
        this.mActionManager = actionManager
    }

    override fun setLoginManager(loginsManager: ILoginManager) {
        this.mLoginManager = loginsManager
    }

    /**
     * Always returns true; a null manager is stored as well, and verifyAccess then never calls
     * back.
     */
    override fun setVerificationManager(verificationManager: IVerificationManager?): Boolean {
        this.mVerificationManager = verificationManager

        return true
    }

    /**
     * Always returns true; verifyAccess later reads appConfig with !!, so verifying without a
     * config ends in an EXCEPTION login failure.
     */
    override fun setConfig(config: AppConfig): Boolean {
        appConfig = config

        return true
    }

    override fun setContext(context: Application?) {
        this.mContext = context
    }

    /**
     * The listener is never invoked, so a caller waiting on it gets no callback.
     */
    override fun deleteAccount(
        uri: String,
        customerId: String?,
        listener: ISecurityCheckListener?
    ) {
        //Do Nothing
    }

    /**
     * Always returns true, whatever the configuration.
     */
    override fun handlesPasswordReset(): Boolean {
        return true
    }

    /**
     * The body is empty and the listener is never invoked.
     */
    override fun register(
        context: Context,
        listener: ISecurityCheckListener?,
        params: Map<String, Any?>?,
        customerId: String?
    ) {
    }

    /**
     * The caller's params map is changed in place: a "source" from the app config is added when
     * the caller gave none, and the same map later reaches verifyAccess and is merged into the
     * verification request.
     */
    override fun login(
        context: Context,
        params: HashMap<String, Any?>,
        listener: ISecurityCheckListener?,
        redirectManager: ILoginRedirectManager?
    ) {
        try {
            // For example, with no "source" key and a configured login source of "store", params
            // gains "source" = "store"; a caller-supplied source is kept as it is.
            if (!params.containsKey("source") && appConfig?.subscriptions?.login?.source != null) {
                params.put("source", appConfig?.subscriptions?.login?.source!!)
            }

            auth0Account?.let {
                // The OpenID Connect prompt=login parameter asks the server to show the login form
                // again even if a browser session already exists.
                val parameters = mapOf("prompt" to "login")

                // The redirect scheme is the app's package name, so the callback intent must be
                // registered under that scheme.
                WebAuthProvider.login(it)
                    .withScope(context.getString(R.string.com_auth0_scope))
                    .withScheme(context.packageName)
                    .withParameters(parameters)
                    .start(context, object : Callback<Credentials, AuthenticationException> {
                        override fun onFailure(error: AuthenticationException) {
                            Log.d(
                                "Auth0LoginSystem",
                                "Auth0 Login failed: " + error.getDescription()
                            )
                            // Any web-login error is reported to onLoginFailure as DENIED, without
                            // the SDK's own error.
                            mLoginState = ILoginSystem.LoginState.NOT_LOGGEDIN
                            this@Auth0LoginSystem.onLoginFailure(
                                ContentException(ISecurityCheckListener.ACCESS_RESPONSE.DENIED),
                                listener,
                                null
                            )
                        }

                        override fun onSuccess(result: Credentials) {
                            try {
                                // Saving has to happen first because onLoginSuccess does not use
                                // `result`; it reads the credentials back from
                                // auth0CredentialsManager.
                                auth0CredentialsManager?.saveCredentials(result)

                                this@Auth0LoginSystem.onLoginSuccess(listener, params)
                            } catch (e: Throwable) {
                                // An exception here is printed and reported as a login failure.
                                e.printStackTrace()
                                this@Auth0LoginSystem.onLoginFailure(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        this@Auth0LoginSystem.javaClass.simpleName,
                                        e
                                    ), listener, null
                                )
                            }
                        }
                    })
            }
        } catch (e: Throwable) {
            // Catches errors thrown while building or starting the web login, such as a missing
            // scope resource.
            onLoginFailure(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                ), listener, null
            )
        }
    }

    /**
     * A null context makes context!! throw, and the catch below turns that into listener.failed;
     * with no auth0Account the call does nothing and the listener is not called.
     */
    override fun logout(context: Context?, listener: ISecurityCheckListener?) {
        try {
            auth0Account?.let {
                WebAuthProvider.logout(it)
                    .withScheme(context!!.packageName)
                    .start(context, object : Callback<Void?, AuthenticationException> {
                        override fun onSuccess(payload: Void?) {
                            // Local credentials are cleared only after the web session has ended;
                            // on failure the stored credentials and login state stay as they were.
                            clearCredentials()
                            mLoginManager?.onLogout(listener)
                        }

                        override fun onFailure(error: AuthenticationException) {
                            if (listener != null) {
                                listener.failed(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        this.javaClass.simpleName,
                                        error
                                    )
                                )
                            }
                        }
                    })

            }
        } catch (e: Throwable) {
            if (listener != null) {
                listener.failed(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        this.javaClass.simpleName,
                        e
                    )
                )
            }
        }
    }

    /**
     * Puts an empty string into UserPreferences instead of removing the key; reauthorize treats an
     * empty value as no stored copy. "user_details" is left in place, so getUserDetails still
     * returns the last profile afterwards.
     */
    protected open fun clearCredentials() {
        try {
            mLoginState = ILoginSystem.LoginState.NOT_LOGGEDIN
            mHasValidatedLogin = false

            // commit() writes synchronously, so the keys are gone before the credentials manager
            // is cleared.
            mContext?.getSharedPreferences(PREFS_AUTH0, Context.MODE_PRIVATE)
                ?.edit()?.remove(
                    PREFS_TOKEN
                )?.remove("customerId")?.commit()
            UserPreferences.putString(PREFS_TOKEN, "")

            auth0CredentialsManager?.clearCredentials()
            mCustomerId = null
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Despite the name, this is the step that starts verification: it fetches credentials from the
     * manager, which may refresh them, and only reports success once the backend answers or when
     * offline. With no stored credentials the manager fails and the result is an INVALID_ACCOUNT
     * failure. If mContext is null, neither callback is reached.
     */
    override fun onLoginSuccess(listener: ISecurityCheckListener?, params: HashMap<String, Any?>?) {
        try {
            this.auth0CredentialsManager?.getCredentials(object :
                Callback<Credentials, CredentialsManagerException> {
                override fun onSuccess(credentials: Credentials) {
                    try {
                        // Credentials without an ID token cannot be verified, because verifyAccess
                        // parses idToken as a JWT.
                        if (!TextUtils.isEmpty(credentials.idToken)) {
                            mContext?.let {
                                // This JSON copy is what reauthorize parses on the next setup.
                                UserPreferences.putString(
                                    Auth0LoginSystem.PREFS_TOKEN, Gson().toJson(credentials)
                                )

                                if (NetworkUtils.isConnected(this@Auth0LoginSystem.mContext)) {
                                    // isFromLogin is true on this path, so a denied response with
                                    // a redirect URL also opens that page.
                                    verifyAccess(
                                        credentials,
                                        params,
                                        true,
                                        listener
                                    )
                                } else {
                                    // Offline, success is reported without backend verification
                                    // and mLoginState is left unchanged, so isLoggedIn stays false
                                    // unless an earlier verification set LOGGEDIN.
                                    this@Auth0LoginSystem.mHasValidatedLogin = true

                                    mLoginManager?.onLoginSuccess(listener)
                                }
                            }
                        } else { //Nothing valid
                            clearCredentials()

                            this@Auth0LoginSystem.onLoginFailure(
                                ContentException(ContentException.Reason.FAILED_ACCESS_CHECK),
                                listener,
                                null
                            )
                        }
                    } catch (e: Throwable) {
                        this@Auth0LoginSystem.onLoginFailure(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                this.javaClass.simpleName,
                                e
                            ), listener, null
                        )
                    }
                }


                // For example, no saved credentials, or an expired access token that cannot be
                // refreshed, lands here, clears everything and reports INVALID_ACCOUNT.
                override fun onFailure(error: CredentialsManagerException) {
                    try {
                        clearCredentials()

                        this@Auth0LoginSystem.onLoginFailure(
                            ContentException(
                                ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCOUNT,
                                this.javaClass.simpleName
                            ),
                            listener,
                            null
                        )
                    } catch (e: Throwable) {
                        this@Auth0LoginSystem.onLoginFailure(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                this.javaClass.simpleName,
                                e
                            ), listener, null
                        )
                    }
                }
            })
        } catch (e: Throwable) {
            this@Auth0LoginSystem.onLoginFailure(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                ), listener, null
            )
        }
    }

    /**
     * Builds the verification request from the ID token and hands the answer to
     * handleVerificationResponse. The caller's loginParams are merged last, so their keys override
     * "token", "username" and "version". When mContext or mVerificationManager is null, no
     * callback reaches the listener.
     */
    protected open fun verifyAccess(
        result: Credentials,
        loginParams: HashMap<String, Any?>? = null,
        isFromLogin: Boolean = false,
        listener: ISecurityCheckListener?
    ) {
        try {
            // Throws when the config, subscriptions or login block is missing; the catch below
            // turns that into an EXCEPTION login failure.
            val loginConfig: Login = appConfig?.subscriptions!!.login!!
            // Example: androidId "0" fails takeIf and gives null, so appid "42" is used and gives
            // 42; androidId "abc" also falls through to appid; if neither parses, the value is 0.
            val androidId: Int =
                loginConfig.androidId?.toIntOrNull().takeIf { it != 0 }
                    ?: loginConfig.appid?.toIntOrNull() ?: 0

            // A malformed ID token makes JWT throw here, which the outer catch reports.
            val jwt = JWT(result.idToken)
            val params = HashMap<String, Any?>()

            mAuthToken = jwt.subject

            // The raw ID token string is sent, and the subject claim is sent as the username; a
            // token without a subject makes the !! throw.
            params["token"] = jwt.toString()
            params["username"] = jwt.subject!!
            params["version"] = "v2.0.0"

            if (loginParams != null) {
                params.putAll(loginParams)
            }

            auth0userProfile = result.user
            val userDetails = UserDetails(auth0userProfile?.name, auth0userProfile?.email)
            val detailsString = Gson().toJson(userDetails, UserDetails::class.java)

            // Stored before the backend answers, so name and email stay readable even if
            // verification is later denied.
            UserPreferences.putString("user_details", detailsString)

            mContext?.let { context ->
                //Call Verification system here and pass result to ILoginManager success/failed
                mVerificationManager?.verifyAccess(context, androidId, params,
                    object : IVerificationListener {
                        override fun response(
                            response: VerificationResponse?,
                            params: HashMap<String, Any?>
                        ) {
                            // The params given here come from the verification manager, not the
                            // map built above.
                            handleVerificationResponse(
                                response,
                                params,
                                result,
                                isFromLogin,
                                listener
                            )
                        }

                        override fun failed(exception: ContentException?) {
                            try {
                                // Only an AuthFailureError wipes stored credentials; other
                                // verification failures, such as no connection, keep them.
                                if (exception?.getInternalException() is AuthFailureError) {
                                    clearCredentials()
                                }

                                // A null exception is passed on; onLoginFailure then uses
                                // LOGIN_FAILED, since its error matches neither
                                // FAILED_ACCESS_CHECK nor UNKNOWN.
                                this@Auth0LoginSystem.onLoginFailure(exception, listener, null)
                            } catch (e: Throwable) {
                                this@Auth0LoginSystem.onLoginFailure(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        this.javaClass.simpleName,
                                        e
                                    ), listener, null
                                )
                            }
                        }
                    })
            }


        } catch (e: Throwable) {
            onLoginFailure(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                ), listener, null
            )
        }
    }

    /**
     * Called for reauthorize and interactive login alike; isFromLogin only controls the redirect
     * on denial. Status 0 with access true logs in, status 0 with access false or null clears
     * credentials and reports FAILED_ACCESS_CHECK, and any other status reports UNKNOWN.
     */
    protected open fun handleVerificationResponse(
        response: VerificationResponse?,
        params: HashMap<String, Any?>,
        result: Credentials,
        isFromLogin: Boolean = false,
        listener: ISecurityCheckListener?
    ) {
        // A null response is reported as an unknown failure.
        if (response != null) {
            try {
                // Status code 0 is handled first; any other code is reported as an unknown failure.
                when (response.statusCode) {
                    0 -> {
                        // access is nullable, and a null is treated the same as false.
                        if (response.access == true) {
                            mLoginState = ILoginSystem.LoginState.LOGGEDIN

                            //Get Customer ID Key to Set It
                            mContext?.let { context ->
                                val customerKey: String =
                                    context.getString(R.string.com_auth0_extraInfo1)

                                // With an empty key resource, the customer id and secure-token
                                // steps are skipped, mHasValidatedLogin is not touched and success
                                // is still reported.
                                if (!TextUtils.isEmpty(customerKey)) {
                                    // If the extra-info value is missing or not a String, the cast
                                    // throws and the catch below reports an EXCEPTION failure.
                                    mCustomerId = result.user.getExtraInfo()[customerKey] as String

                                    if (!TextUtils.isEmpty(mCustomerId)) {
                                        // Saved with apply(), so the write finishes in the
                                        // background while the flow goes on.
                                        saveCustomerId(mCustomerId)

                                        mCustomerId?.let { customerId ->
                                            val jwt = JWT(result.idToken)
                                            val key: String? =
                                                context.getString(R.string.com_auth0_extraInfo2)

                                            // A claim that is absent or not a string gives "",
                                            // which skips handleSecureToken.
                                            val secureACSToken = jwt.getClaim(key!!).asString() ?: ""

                                            //Verify Secure ACS Token Defined
                                            if (!TextUtils.isEmpty(secureACSToken)) {
                                                // Only this call can set mHasValidatedLogin when a
                                                // customer id exists; success is reported below
                                                // either way.
                                                handleSecureToken(
                                                    secureACSToken,
                                                    customerId
                                                )
                                            }
                                        }
                                    } else {
                                        // An empty customer id counts as validated without any
                                        // secure-token check.
                                        this@Auth0LoginSystem.mHasValidatedLogin =
                                            true
                                    }
                                }

                                // Success does not wait for the secure-token result;
                                // mHasValidatedLogin records that separately.
                                mLoginManager?.onLoginSuccess(listener)
                            }

                        } else {
                            clearCredentials()
                            mLoginState = ILoginSystem.LoginState.NOT_LOGGEDIN
                            // Put under the VALUE name so that onLoginFailure attaches the
                            // response to the ACCESS_CHECK_USER_FAILED action.
                            params.put(
                                Action.ActionParam.VALUE.name,
                                response
                            )
                            this@Auth0LoginSystem.onLoginFailure(
                                ContentException(ContentException.Reason.FAILED_ACCESS_CHECK),
                                listener,
                                params
                            )

                            // reauthorize never passes isFromLogin, so only an interactive login
                            // opens the redirect page, and only after the failure has been
                            // reported.
                            if (isFromLogin
                                && !response.redirectURL.isNullOrEmpty()
                            ) {
                                ActionEventBus.sendActionEvent(
                                    ActionEvent(
                                        "WEBPAGE",
                                        hashMapOf("URI" to response.redirectURL)
                                    )
                                )
                            }
                        }
                    }
                    else -> {
                        // Unlike the denied branch, stored credentials are kept here; for example
                        // a status of 500 reports UNKNOWN and the next reauthorize tries again.
                        mLoginState = ILoginSystem.LoginState.NOT_LOGGEDIN

                        this@Auth0LoginSystem.onLoginFailure(
                            ContentException(ContentException.Reason.UNKNOWN),
                            listener,
                            params
                        )
                    }
                }
            } catch (e: Throwable) {
                this@Auth0LoginSystem.onLoginFailure(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        this.javaClass.simpleName,
                        e
                    ), listener, null
                )
            }
        } else {
            this@Auth0LoginSystem.onLoginFailure(
                ContentException(ContentException.Reason.UNKNOWN),
                listener,
                params
            )
        }
    }

    /**
     * The token is base64 of a JSON object; only the presence of the "secureCookieValue" key is
     * checked, and its value is not read. Invalid base64 or JSON throws, is reported, and leaves
     * mHasValidatedLogin unchanged.
     */
    protected open fun handleSecureToken(secureAcsToken: String, userId: String) {
        try {
            //Verify Secure Token Defined
            if (!TextUtils.isEmpty(secureAcsToken)) {
                //Decode the token into its JSON value
                val cookiesJSON: String =
                    String(
                        Base64.decode(
                            secureAcsToken,
                            Base64.NO_PADDING
                        ), Charsets.UTF_8
                    )

                if (!TextUtils.isEmpty(cookiesJSON)) {
                    // Throws if the decoded text is not a JSON object.
                    val cookiesJsonObj = JSONObject(cookiesJSON)

                    //User is logged in and ready to continue
                    if (cookiesJsonObj.has("secureCookieValue")) {
                        this@Auth0LoginSystem.mHasValidatedLogin = true
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Chooses the action by error: FAILED_ACCESS_CHECK and UNKNOWN give ACCESS_CHECK_USER_FAILED,
     * and anything else, a null exception included, gives LOGIN_FAILED. mLoginState is not changed
     * here, so callers that need NOT_LOGGEDIN set it themselves.
     */
    override fun onLoginFailure(
        exception: ContentException?,
        listener: ISecurityCheckListener?,
        params: HashMap<String, Any?>?
    ) {
        try {

            mHasValidatedLogin = false

            //Need to notify app has broken if wanting to show failed login modals
            val action: Action = Action(
                if (exception?.error != ContentException.Reason.FAILED_ACCESS_CHECK && exception?.error != ContentException.Reason.UNKNOWN) Action.ActionName.LOGIN_FAILED else Action.ActionName.ACCESS_CHECK_USER_FAILED,
                this@Auth0LoginSystem.javaClass.simpleName
            )
            action.setForceNotify(true)

            // Only a denied access check asks for the support view and carries the verification
            // response that handleVerificationResponse put into params.
            if (exception?.error == ContentException.Reason.FAILED_ACCESS_CHECK) {
                action.addParam(
                    Action.ActionParam.CUSTOM_VIEW,
                    "actionSendToSupport"
                )

                if (params != null && params.containsKey(Action.ActionParam.VALUE.name)) {
                    action.addParam(
                        Action.ActionParam.VALUE,
                        params[Action.ActionParam.VALUE.name]
                    )
                }
            }

            // The action manager is told before the login manager, so any failure view is
            // requested before the caller's listener runs.
            mActionManager?.notify(action)

            mLoginManager?.onLoginFailure(
                exception,
                listener
            )
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * All three conditions must hold; for example, valid stored credentials after an offline login
     * still return false while mLoginState is NOT_LOGGEDIN.
     */
    override fun isLoggedIn(): Boolean {
        return (auth0CredentialsManager != null
                && auth0CredentialsManager!!.hasValidCredentials()
                && mLoginState == ILoginSystem.LoginState.LOGGEDIN)
    }

    override fun getLoginState(): ILoginSystem.LoginState {
        return mLoginState
    }

    override fun getCustomerId(): String? {
        return mCustomerId
    }

    override fun getUsersEmailAddress(): String? {
        return getUserDetails()?.email
    }

    override fun getUsersName(): String? {
        return getUserDetails()?.userName
    }

    /**
     * Reads the JSON that verifyAccess stored; an empty value gives null, and a malformed value
     * makes Gson throw, which is not caught here.
     */
    override fun getUserDetails(): UserDetails? {
        val userDetails: String? = UserPreferences.getString("user_details", "")

        if (!TextUtils.isEmpty(userDetails)) {
            return Gson().fromJson(
                userDetails,
                UserDetails::class.java
            )
        }

        return null
    }

    /**
     * Restores a session at startup. It loads the customer id, then verifies the stored JSON copy
     * when one parses and otherwise goes through onLoginSuccess, which reads the credentials
     * manager. The CompleteFailedListener is wrapped, so verification success calls complete() and
     * any failure calls failed().
     */
    override fun reauthorize(
        params: HashMap<String, Any?>?,
        listener: Listeners.CompleteFailedListener?
    ) {
        if (this.auth0CredentialsManager != null) {
            // Stays 0 unless the stored credentials still have time left.
            var minTtl = 0L

            try {
                val securityListener: ISecurityCheckListener = object : ISecurityCheckListener {
                    override fun success() {
                        listener?.complete()
                    }

                    override fun failed(exception: ContentException?) {
                        listener?.failed()
                    }
                }
                val prefs: SharedPreferences? =
                    mContext?.getSharedPreferences(PREFS_AUTH0, Context.MODE_PRIVATE)

                // The return value is not needed; the call sets mCustomerId as a side effect.
                loadCustomerId(prefs)

                if (prefs != null && UserPreferences.getString(PREFS_TOKEN, "") != "") {
                    val tokenStr = UserPreferences.getString(PREFS_TOKEN, "")

                    if (tokenStr != null && tokenStr.length > 0) {
                        val credentials = buildCredentialsFromString(tokenStr)

                        if (credentials != null) {
                            // expiresAt is a Date in milliseconds and the result is in seconds;
                            // with 90_000 ms left it is 90, and with an expired or missing date it
                            // is 0 or negative, so minTtl stays 0.
                            val timeToExpired = (((credentials.expiresAt?.time ?: 0L) - System.currentTimeMillis()) / 1000)

                            if (timeToExpired > 0) {
                                minTtl = timeToExpired
                            }

                            //Access Token Valid - Verify with backend for calibration
                            if (auth0CredentialsManager?.hasValidCredentials(minTtl) == true) {
                                // The manager's own credentials are preferred; if fetching them
                                // fails, the stored copy is verified instead.
                                auth0CredentialsManager!!.getCredentials(
                                    mScope,
                                    minTtl.toInt(),
                                    object : Callback<Credentials, CredentialsManagerException> {
                                        override fun onSuccess(result: Credentials) {
                                            // isFromLogin keeps its default of false, so a denied
                                            // response does not open a redirect page.
                                            verifyAccess(result, params, listener = securityListener)
                                        }

                                        override fun onFailure(error: CredentialsManagerException) {
                                            verifyAccess(credentials, params, listener = securityListener)
                                        }
                                    }
                                )
                            } else {
                                // The stored copy is verified even when the manager does not
                                // report credentials valid for minTtl; the backend then decides.
                                verifyAccess(credentials, params, listener = securityListener)
                            }
                        } else {
                            // An unparseable copy is blanked so the next start does not parse it
                            // again; the manager's own credentials are still tried.
                            UserPreferences.putString(PREFS_TOKEN, "")
                            this.onLoginSuccess(securityListener, params)
                        }
                    } else {
                        UserPreferences.putString(PREFS_TOKEN, "")
                        this.onLoginSuccess(securityListener, params)
                    }
                } else {
                    // Also reached on first launch; with nothing saved, the manager fails and the
                    // wrapped listener gets failed().
                    this.onLoginSuccess(securityListener, params)
                }
            } catch (e: Throwable) {
                // Errors are only printed, and the listener passed in gets no callback.
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns null when Gson cannot parse the text, so the caller falls back to reading the
     * credentials manager.
     */
    protected open fun buildCredentialsFromString(tokenStr: String): Credentials? {
        try {
            return Gson().fromJson(tokenStr, Credentials::class.java)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * expiresAt is in milliseconds and minTtl in seconds; a non-positive expiresAt counts as never
     * expiring. Example: expiresAt = now + 30_000 and minTtl = 60 gives now + 30_000 <= now +
     * 60_000, so the result is true.
     */
    protected open fun willExpire(expiresAt: Long, minTtl: Long): Boolean {
        if (expiresAt <= 0) {
            return false
        }

        return expiresAt <= System.currentTimeMillis() + minTtl * 1000;
    }

    /**
     * Written with apply() to the same file and key that loadCustomerId reads.
     */
    override fun saveCustomerId(customerId: String?) {
        mContext
            ?.getSharedPreferences(PREFS_AUTH0, Context.MODE_PRIVATE)
            ?.edit()?.putString("customerId", customerId)?.apply()
    }

    /**
     * Overwrites mCustomerId only when the key exists; otherwise the current in-memory value is
     * kept and returned.
     */
    override fun loadCustomerId(prefs: SharedPreferences?): String? {
        if (prefs != null && prefs.contains("customerId")) {
            mCustomerId = prefs.getString("customerId", null)
        }

        return mCustomerId
    }
}
