package com.app.parentapp.logins

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.managers.verification.IVerificationManager
import com.sollario.livesdk.managers.verification.UserDetails
import com.sollario.reader_sdk.component.action.IActionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.utilities.Listeners

/**
 * An interface for a login system.
 */
interface ILoginSystem {

    /**
     * Takes an Application rather than any Context, so the stored context lives as long as the
     * app.
     */
    fun setContext(context: Application?)

    fun setLoginManager(loginsManager: ILoginManager)

    fun saveCustomerId(customerId: String?)

    fun loadCustomerId(prefs: SharedPreferences?): String?

    /**
     * Called to start a login with this login system type.
     * It's up to the implementation of this method to define who can start the login and when,
     * and to ensure that the login only starts once.
     */
    fun login(context: Context, params: HashMap<String, Any?> = HashMap(), listener: ISecurityCheckListener?, redirectListener: ILoginRedirectManager? = null)

    /**
     * Called to run any setups required for logins.
     */
    fun setup(params: HashMap<String, Any?>? = null, listener: Listeners.CompleteFailedListener? = null)

    /**
     * Sets the action manager used for custom actions.
     */
    fun setActionManager(actionManager: IActionManager?)

    /**
     * Register with this login manager type.
     */
    fun register(context: Context, listener: ISecurityCheckListener?, params: Map<String, Any?>?, customerId: String?)

    /**
     * Update the current AppConfig object and apply any updates required for the
     * next intent call to the login manager.
     * @param config
     * @return true is config object accepted, false if not or ignored.
     */
    fun setConfig(config: AppConfig): Boolean

    /**
     * Set the verification manager that allows custom implementations to set restrictions for
     * content both within AppConfig and Story Pages contents.
     */
    fun setVerificationManager(verificationManager: IVerificationManager?): Boolean

    /**
     * Called to log the currently logged in user out from the configured logins system.
     */
    fun logout(context: Context?, listener: ISecurityCheckListener?)

    /**
     * Get the key'd user name for the logged in user.
     */
    fun getUsersName(): String?

    /**
     * Returns the customer ID
     */
    fun getCustomerId(): String?

    /**
     * Get the key'd user email for the logged in user.
     */
    fun getUsersEmailAddress(): String?

    /**
     * A get property indicating if this logins manager have perform a successful authentication or
     * to the very least restore any authorization details from a past session.
     */
    fun isLoggedIn(): Boolean

    /**
     * A get property indicating if this logins manager supports displaying a loading icon and
     * retrieving credentials before proceeding with loading a page.
     */
    fun requiresCredentials(): Boolean

    /**
     * Returns the type of login state, loggedin, no permission or not logged in.
     */
    fun getLoginState() : LoginState

    /**
     * Whether this login system handles password resets.
     */
    fun handlesPasswordReset(): Boolean

    /**
     * Called to update any stored user details such as user name or uniqueId etc.
     */
    fun reauthorize(params: HashMap<String, Any?>? = null, listener: Listeners.CompleteFailedListener? = null)


    /**
     * Called on a successful login; onLoginFailure is called when it fails.
     */
    fun onLoginSuccess(listener: ISecurityCheckListener?, params: HashMap<String, Any?>?)
    /**
     * Unlike onLoginSuccess, params here defaults to null, so implementations must handle a
     * missing map.
     */
    fun onLoginFailure(exception: ContentException?, listener: ISecurityCheckListener?, params: HashMap<String, Any?>? = null)

    /**
     * May return null, so callers must handle a user with no details.
     */
    fun getUserDetails() : UserDetails?

    fun deleteAccount(uri: String, customerId:String?, listener: ISecurityCheckListener?)
    /**
     * The default is false, so implementations that do not override this never report an expired
     * subscription.
     */
    fun hasSubscriptionExpiredOfLoggedInUser(): Boolean {
        return false
    }

    /**
     * NOACCESS_LOGGEDIN means a user who is logged in but has no permission, and it is kept apart
     * from LOGGEDIN.
     */
    enum class LoginState(){
        LOGGEDIN, NOACCESS_LOGGEDIN, NOT_LOGGEDIN
    }
}
