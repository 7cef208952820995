package com.app.parentapp.logins.system

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log

import com.app.parentapp.logins.IExternalLoginSystem
import com.app.parentapp.logins.ILoginManager
import com.app.parentapp.logins.ILoginRedirectManager
import com.app.parentapp.logins.ILoginSystem
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.model.JalritraUserAccountResult
import com.sollario.livesdk.data.model.getUserEntitlements
import com.sollario.livesdk.managers.verification.IVerificationManager
import com.sollario.livesdk.managers.verification.UserDetails
import com.sollario.livesdk.managers.verification.UserPreferences
import com.sollario.reader_sdk.component.action.IActionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils
import com.jalritra.pelcrosdk.Jalritra
import com.jalritra.pelcrosdk.JalritraUserManager
import com.jalritra.pelcrosdk.data.abstraction.ResultHandler
import com.jalritra.pelcrosdk.data.models.JalritraResult

import org.json.JSONArray
import org.json.JSONObject

open class JalritraLoginSystem : ILoginSystem, IExternalLoginSystem {

    /**
     * The system starts logged out. Only onLoginSuccess sets LOGGEDIN, and failure or logout
     * resets it.
     */
    protected var mLoginState: ILoginSystem.LoginState =
        ILoginSystem.LoginState.NOT_LOGGEDIN
    protected var mContext: Context? = null
    protected var mCustomerId: Int? = null
    protected var mVerificationManager: IVerificationManager? = null
    protected var userManager: JalritraUserManager? = null
    protected var mLoginManager: ILoginManager? = null
    protected var mActionManager: IActionManager? = null
    protected var appConfig: AppConfig? = null
    /**
     * This is replaced on each successful login or reauthorisation and is not cleared by logout.
     */
    var userEntitlementsList: List<String> = emptyList()
    protected var hasExpiredSubscription = false

    override fun setup(
        params: HashMap<String, Any?>?,
        listener: Listeners.CompleteFailedListener?
    ) {
        // Nothing happens until setContext has been called. setConfig must come first too, or the
        // Jalritra IDs fall back to "" and the sandbox and staging flags to false.
        mContext?.also {
            Jalritra.setSiteID(appConfig?.app?.jalritraConfigs?.jalritraSiteID ?: "")
            Jalritra.setAccountID(appConfig?.app?.jalritraConfigs?.jalritraAccountID ?: "")
            Jalritra.setStripeSandbox(appConfig?.app?.jalritraConfigs?.isSandBox ?: false)
            Jalritra.setJalritraStaging(appConfig?.app?.jalritraConfigs?.isStaging ?: false)
            userManager = JalritraUserManager(it)
            // Reauthorisation starts straight away, once the user manager exists.
            reauthorize(params, listener)
        }
    }

    /**
     *  Sets the verification manager used for verifying an accounts entitlements/services.
     *
     * @param verificationManager the new verification manager (verifies an accounts entitlements/services)
     *
     * @return always true.
     *
     */
    override fun setVerificationManager(verificationManager: IVerificationManager?): Boolean {
        mVerificationManager = verificationManager
        return true
    }

    /**
     * Tells login manager if login system is required to pass credentials through
     * the customizable login UI (e.g. manual login system)
     * or can simply authorize through a website login page in a web browser
     * (aka. auth login system)
     *
     * @return true if wants to pass credentials through app login UI. False if wants
     * to use web view.
     */
    override fun requiresCredentials(): Boolean {
        return true
    }

    /**
     * Sets the global app configuration instance.
     *
     * @param config the global app configuration instance
     *
     * @return true if login system decides to use the config object and not just a reference.
     */
    override fun setConfig(config: AppConfig): Boolean {
        appConfig = config
        return true
    }

    /**
     *  Not used by this login system; the customerId is not persisted.
     *
     *
     * @param customerId the customerId (or equivalent)
     */
    override fun saveCustomerId(customerId: String?) {

        //do nothing.
    }

    /**
     *  Not used by this login system; no customerId is saved.
     *
     *
     * @param prefs the app preferences that is shared across the app.
     * @return always null.
     */
    override fun loadCustomerId(prefs: SharedPreferences?): String? {
        return null
    }

    /**
     *  Sets the application context.
     *
     * @param context the new application context (application object)
     */
    override fun setContext(context: Application?) {
        mContext = context
    }

    /**
     *  Set a reference to hold the login manager instance, either to later retrieve or control in this instance.
     *
     * @param loginsManager the login manager instance
     */
    override fun setLoginManager(loginsManager: ILoginManager) {
        mLoginManager = loginsManager
    }

    /**
     *  Set a reference to hold the action manager instance, either to later retrieve or control in this instance.
     *
     * @param actionManager the action manager instance
     */
    override fun setActionManager(actionManager: IActionManager?) {
        mActionManager = actionManager
    }

    /**
     * Called when an attempt to login or reauthorize should begin.
     *
     * @param  context to use for making network requests if required.
     * @param  params to use and pass along if required
     * @param  listener recipient when status of an attempt to login has changed (pass or fail).
     * @param  loginRedirectManager the login redirect manager - who to call once login has happened and verification has passed (to fulfil original intent call).
     */
    override fun login(
        context: Context,
        params: HashMap<String, Any?>,
        listener: ISecurityCheckListener?,
        loginRedirectManager: ILoginRedirectManager?
    ) {
        // The string template turns a missing key into the text "null" rather than a null value.
        val username = "${params["username"]}"
        val password = "${params["password"]}"
        try {
            userManager?.loginWith(username, password, object : ResultHandler {
                override fun onResult(result: JalritraResult) {

                    // Only a status equal to "success" counts as a login. A missing or different
                    // status goes to onLoginFailure.
                    if (result.data?.get("status") != null && result.data?.get("status") == "success") {
                        val data =
                            result.data?.let {
                                // The response data is copied first and the call params are laid
                                // over it. On a key clash the params value wins, and the username
                                // and password entries travel with the data.
                                HashMap<String, Any?>(it).apply {
                                    putAll(params)
                                }
                            }
                        onLoginSuccess(listener, data)
                    } else {
                        onLoginFailure(null, listener)
                    }
                }
            })
        } catch (e: Throwable) {
            e.printStackTrace()
            onLoginFailure(null, listener)
        }

    }


    /**
     *  Fired when current user is already logged in and now wants to perform a logout
     *
     * @param context
     * @param listener
     */
    override fun logout(context: Context?, listener: ISecurityCheckListener?) {


        // Storing "" makes getUserDetails return null, so the email and name getters give null
        // after logout.
        UserPreferences.putString("user_details", "")
        mLoginState = ILoginSystem.LoginState.NOT_LOGGEDIN

        // The local state is already cleared before the SDK logout runs. Success is reported
        // without waiting for any SDK result.
        userManager?.logout()
        listener?.success()
    }

    /**
     * Indicates whether the login system is properly handling the password reset screens in the app (and delivering emails)
     * or needs the app to handle instead
     *
     * @return True when handled by the login system, false when its not and a reset password system will be used in the app
     */
    override fun handlesPasswordReset(): Boolean {
        return false
    }

    /**
     * Fired when current user is already logged in and now wants to perform an account delete
     *
     * @param uri        the uri where to send this action to.
     * @param customerId the account id
     * @param listener   callback receipient when the action has finished or failed.
     */
    override fun deleteAccount(uri: String, customerId: String?, listener: ISecurityCheckListener?) {}

    /**
     *  Fired when current user wants to perform a registration
     *
     * @param context the context instance to allow login manager to use - e.g. show errors.
     * @param listener to notify the receipient if the registration attempt was a success or not.
     * @param params the params map that has the required attributes per login system type.
     * @param customerId the account id
     */
    override fun register(context: Context, listener: ISecurityCheckListener?, params: Map<String, Any?>?, customerId: String?) {}

    /**
     * Called when an attempt to login or reauthorize was successful.
     *
     * @param  listener recipient when the login/reauthorize attempt has been deemed a success
     * @param  params post login success specific data (e.g. data containing a user token if required for subsequent requests).
     */
    override fun onLoginSuccess(
        listener: ISecurityCheckListener?,
        params: HashMap<String, Any?>?
    ) {

        try {

            var data = params
            val gson = Gson()
            val loginDataObject = data?.get("data")
            // Errors in this block are ignored so that login still proceeds with the data as
            // received. This includes a "data" value that is not a HashMap, which makes the cast
            // throw.
            try {
                val subscriptionObject = (loginDataObject as HashMap<String, Any?>?)?.get("subscription")

                // a single subscription object is wrapped into an array
                if (subscriptionObject is JsonObject) {
                    val jsonArray = JsonArray()
                    jsonArray.add(subscriptionObject)
                    loginDataObject?.put("subscription", jsonArray)
                }
                val expiredSubscriptionObject = loginDataObject?.get("expired_subscriptions")
                // The expired subscriptions get the same wrapping, so both fields reach the Gson
                // round trip below as arrays.
                if (expiredSubscriptionObject is JsonObject) {
                    val jsonArray = JsonArray()
                    jsonArray.add(expiredSubscriptionObject)
                    loginDataObject?.put("expired_subscriptions", jsonArray)
                }

                // Puts the normalised map back under "data". The map was already changed in place,
                // so this only keeps the key present.
                loginDataObject?.let { data?.put("data", it) }

            } catch (e: Throwable) {

            }


            // Serialising the map and parsing it again turns the loose map into the typed
            // JalritraUserAccountResult.
            val result = gson.fromJson(gson.toJson(data), JalritraUserAccountResult::class.java)
            mLoginState = ILoginSystem.LoginState.LOGGEDIN

            ((loginDataObject as? Map<*, *>)?.get("id") as? Int)?.also {
                mCustomerId = it
            }
            try {
                val userDetailsJson = UserDetails(
                    userName = result?.data?.email ?: "",
                    email = result?.data?.email ?: ""
                ).let { gson.toJson(it, UserDetails::class.java) }
                UserPreferences.putString("user_details", userDetailsJson)

            } catch (e: Exception) {
                e.printStackTrace()
            }


            // The entitlements from the account are merged with the config's logged-in
            // entitlements, skipping duplicates. For example, account ["a"] and config ["a","b"]
            // give ["a","b"].
            userEntitlementsList = ((if (result != null) getUserEntitlements(result) else null)?.toMutableList() ?: mutableListOf()).apply {
                appConfig?.app?.loggedInEntitlements?.forEach {
                    if (!this.contains(it)) add(it)
                }
            }
            // This is true only when the expired list is present and has at least one entry. A
            // null list counts as false.
            hasExpiredSubscription = result?.data?.expiredSubscriptions?.isNullOrEmpty() == false
            JSONObject().also { verificationResponse ->
                verificationResponse.put("access", result.status == "success")
                verificationResponse.put("entitlements", JSONArray(userEntitlementsList))
                data?.get("editions")?.also {
                    verificationResponse.put("editions", JSONArray(it))
                }

                (data?.get("publications") as? ArrayList<*>)?.also {
                    verificationResponse.put(
                        "publications",
                        JSONArray(it)
                    )
                }

                // A null data map throws at data!!. That exception is caught below and reported to
                // the listener as a failure.
                mVerificationManager?.handleVerificationResponse(
                    verificationResponse,
                    null,
                    data!!,
                    false
                )
                // Success is reported only after the verification manager has been given the
                // response, through the login manager, which sends LOGIN_SUCCESS.
                mLoginManager?.onLoginSuccess(listener) ?: listener?.success()
            }

        } catch (e: Throwable) {
            android.util.Log.e(javaClass.simpleName, "onLoginSuccess: ", e)
            listener?.failed(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Called when an attempt to login or reauthorize was unsuccessful.
     *
     * @param  exception the failure cause, if any
     * @param  listener recipient when the login/reauthorize attempt has failed
     * @param  params post login failure specific data (e.g. data containing an error message if required for informing the reader).
     */
    override fun onLoginFailure(
        exception: ContentException?,
        listener: ISecurityCheckListener?,
        params: HashMap<String, Any?>?
    ) {
        // The exception and params are ignored. The listener always receives null.
        mLoginState = ILoginSystem.LoginState.NOT_LOGGEDIN
        listener?.failed(null)
    }

    /**
     * Tells the calling component if the user is currently logged in or not
     *
     * @return true is user is logged in. False is not.
     */
    override fun isLoggedIn(): Boolean {
        return (mLoginState == ILoginSystem.LoginState.LOGGEDIN)
    }

    /**
     * Retrieves the current state of the login system. Eg. logged in, request sent but not retrieved
     * response yet, logged out etc.
     *
     * @return current state of the login system
     */
    override fun getLoginState(): ILoginSystem.LoginState {
        return mLoginState
    }

    /**
     * Retrieves the current customerId if applicable. Eg. numeric value or GUID. If not logged in,
     * should retrieve last known customerId.
     *
     * @return current or last know customerId. Null if there is none.
     */
    override fun getCustomerId(): String? {
        // Logout does not clear this value, so the last known id is still returned afterwards.
        return mCustomerId?.toString()
    }

    /**
     * Retrieves the current user's email address if we have it.
     *
     * @return the user's email address if we have it. Null if we don't.
     */
    override fun getUsersEmailAddress(): String? {
        return getUserDetails()?.email
    }

    /**
     * Retrieves the current user's name if we have it.
     *
     * @return the user's name if we have it. Null if we don't.
     */
    override fun getUsersName(): String? {
            return getUserDetails()?.userName
    }

    /**
     * Retrieves the current user's details object if we have it.
     *
     * @return the user's details object if we have it. Null if we don't.
     */
    override fun getUserDetails(): UserDetails? {
        // An empty or missing stored value means there are no details.
        return UserPreferences.getString("user_details", "").let { userDetailStr ->
            if (!TextUtils.isEmpty(userDetailStr))
                Gson().fromJson(userDetailStr, UserDetails::class.java)
            else
                null
        }
    }

    /**
     * Tells the calling component if the user lacks the reader entitlement and has an expired subscription.
     *
     * @return true if the user lacks the reader entitlement and has an expired subscription. False if not.
     */
    override fun hasSubscriptionExpiredOfLoggedInUser(): Boolean {
        // This is true only when the user lacks the "all" reader entitlement and also has an
        // expired subscription on record.
        return !getUserEntitlements() && hasExpiredSubscription
    }

    /**
     * Fired when current user is needs to be verified again (reauthorized)
     *
     * @param params
     * @param listener
     */
    override fun reauthorize(
        params: HashMap<String, Any?>?,
        listener: Listeners.CompleteFailedListener?
    ) {
        // When offline, no request is made and neither listener callback fires.
        if (NetworkUtils.isConnected(mContext)) {
            try {
                userManager?.refreshWith(object : ResultHandler {
                    override fun onResult(result: JalritraResult) {
                        try {
                            Log.i("JalritraResult: ", "status: ${result.data?.get("status")}")
                            // forwards the login outcome to the reauthorize listener
                            val securityListener = object : ISecurityCheckListener {
                                override fun success() {
                                    listener?.complete()
                                }

                                override fun failed(exception: ContentException?) {
                                    listener?.failed()
                                }
                            }
                            // This uses the same success rule as login(): the status must equal
                            // "success".
                            if (result.data?.get("status") != null && result.data?.get("status") == "success") {
                                onLoginSuccess(
                                    securityListener,
                                    result.data?.let { HashMap(it) })
                            } else {
                                onLoginFailure(
                                    null,
                                    securityListener
                                )
                            }

                        } catch (e: Throwable) {
                            // This catches failures in the callback itself. onLoginSuccess reports
                            // its own exceptions through the security listener.
                            listener?.failed()
                        }
                    }
                })
            } catch (e: Throwable) {
                e.printStackTrace()

                listener?.failed()
            }

        }
    }

    /**
     * Reads the app's reader entitlements config and returns whether the first entitlement flagged
     * "all" is within the users entitlements list.
     *
     *
     * @return whether the first entitlement flagged "all" is within the users entitlements list.
     */
    override fun getUserEntitlements(): Boolean {
        // This is the result when the config is missing or empty, or when no entry is flagged
        // "all".
        val hasEntitlement = false
        (appConfig?.app?.readerEntitlements)?.also { rEntitlements ->
            if (rEntitlements.isNotEmpty()) {
                rEntitlements.entries.forEach {
                    if (it.value.equals("all")) {
                        // Only the first entry flagged "all" is checked, and later ones are
                        // ignored. For example, with {"x":"all","y":"all"} and a user holding
                        // ["y"], the result is false.
                        return userEntitlementsList.contains(it.key)
                    }
                }
            }
        }

        return hasEntitlement
    }




}
