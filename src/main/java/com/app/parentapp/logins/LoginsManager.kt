package com.app.parentapp.logins

import android.app.Application
import android.content.Context
import android.util.Log

import com.app.parentapp.logins.system.Auth0LoginSystemBuilder
import com.app.parentapp.logins.system.GatewayLoginSystemBuilder
import com.app.parentapp.logins.system.PSLoginSystemBuilder
import com.app.parentapp.logins.system.JalritraLoginSystemBuilder
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.managers.verification.IVerificationManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.utilities.Listeners

import java.util.HashMap
import java.util.concurrent.Semaphore

/**
 * Only one login system is active at a time: the one named by the config's apploginsdk, which
 * setup builds and wires up.
 */
open  class LoginsManager
/** Hosted shared functions for all logins managers */
constructor(
    /** Hosted Action Manager for the SDK */
    protected val mActionManager: IActionManager? = null,
    /** Hosted Verificaiton Manager for the SDK  */
    protected val mVerificationManager: IVerificationManager? = null
) :
    ILoginManager {
    /** Hosted context of the application*/
    protected open var mContext: Application? = null
    /** Hosted map of builders */
    protected open var mBuilders: HashMap<String, ILoginSystemBuilder>? = null

    /** Hosted map of logins */
    protected open var mLogins: HashMap<String /*Name*/, ILoginSystem /* Security Check */>? = null
    /** Hosted reference to current app config */
    protected open var appConfig: AppConfig? = null
    /** Hosted loading semaphore */
    protected open var mLoadingSemaphore: Semaphore? = null

    /** Hosted flag to determine if we've registered yet */
    protected var mIsRegistered = false

    /**
     * Function to setup the logins & builders
     * @param updatedConfig the appconfig with config information
     */
    override fun setup(updatedConfig: AppConfig, params: HashMap<String, Any?>?, listener: Listeners.CompleteFailedListener): Boolean {
        try {
            //Hold config
            appConfig = updatedConfig
            //Build all builders
            mBuilders = makeBuilders()
            // Only an empty builder map completes the listener here. When the map is null, the
            // type has no builder, subscriptions are missing or no login is built, the listener
            // is failed. Otherwise the listener is handed on to login.setup.
            if (mBuilders != null && mBuilders!!.size > 0) {
                //Get main login
                var loginType = loginType
                //Get builder
                if (mBuilders!!.containsKey(loginType)) {
                    val builder = mBuilders!![loginType]
                    val subscriptions = appConfig?.subscriptions
                    if (builder != null && subscriptions != null) {
                        //Set setup on builder
                        builder.setup(subscriptions)
                        //Build login
                        val login = builder.buildLoginSystem()
                        //Add to map
                        if (login != null) {
                            // A fresh map replaces any earlier one on each setup, so only the
                            // login for the configured type is ever held. Logins built by an
                            // earlier setup are dropped.
                            mLogins = HashMap()
                            mLogins!![loginType] = login
                            //Allocate login manager to login
                            login.setLoginManager(this)
                            login.setVerificationManager(mVerificationManager)
                            //Allocate config
                            login.setConfig(appConfig!!)
                            //Allocate action manager
                            login.setActionManager(mActionManager)
                            // Every dependency is attached before login.setup so the login can use
                            // them during its own setup. mContext is null unless setContext ran
                            // before this call.
                            login.setContext(mContext)
                            //Setup login
                            login.setup(params,listener)
                        } else listener.failed()
                    } else listener.failed()
                } else listener.failed()
            } else if (mBuilders != null) {
                //No builders to set up
                listener.complete()
            } else listener.failed()
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, th
                )
            )
            listener.failed()

            // False means a Throwable was caught, reported and passed to listener.failed. True
            // only means nothing was thrown, not that a login was built.
            return false
        }
        return true
    }

    /**
     * Function to allow child classes to seure their own builders (if any!)
     * @return The hashmap or null on failure
     */
    override fun makeBuilders(): HashMap<String, ILoginSystemBuilder>? {
        try {
            val returnBuilders = HashMap<String, ILoginSystemBuilder>()
            // These keys are matched exactly against loginType, so apploginsdk must use the same
            // spelling and case, e.g. "auth0".
            returnBuilders["pslogin"] =
                PSLoginSystemBuilder()
            returnBuilders["auth0"] =
                Auth0LoginSystemBuilder()
            returnBuilders["gateway"] = GatewayLoginSystemBuilder()
            returnBuilders["jalritra"] = JalritraLoginSystemBuilder()
            return returnBuilders
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, th
                )
            )
        }
        return null
    }

    /**
     * Function to grab the login type
     * @return The login type
     */
    override fun getLoginType(): String {
            // Falls back to "pslogin" when the config, subscriptions or login block is missing, or
            // apploginsdk is null or empty. For example, an apploginsdk of "" gives "pslogin".
            return if (appConfig != null && appConfig!!.subscriptions != null &&
                appConfig!!.subscriptions?.login != null &&
                !appConfig!!.subscriptions?.login?.apploginsdk
                    .isNullOrEmpty()
            ) {
                appConfig!!.subscriptions?.login?.apploginsdk!!
            } else "pslogin"
        }
    override fun reauthorize(params: HashMap<String,Any?>?, listener: Listeners.CompleteFailedListener?) {
        Log.i("JalritraResult: ","reauthorize")
        //Grab relevant login
        val selectedLogin = getSelectedLoginSystem(null)
        selectedLogin?.reauthorize(params,listener)
    }
    override fun hasSubscriptionExpired(): Boolean {
        val loginTypeFromConfig = loginType
        // Comparing with true turns a missing login or a null result into false.
        return mLogins?.get(loginTypeFromConfig)?.hasSubscriptionExpiredOfLoggedInUser() == true
    }

    /**
     * Function to login using relevant login system
     * @param context The calling context
     * @param params Any params if required
     * @param listener The return call back with success or failure plus any exception
     * @param iLoginRedirectManager The iloginredirect handler to ensure nice returns
     */
    override fun login(
        context: Context, params: HashMap<String, Any?>,
        listener: ISecurityCheckListener?,
        iLoginRedirectManager: ILoginRedirectManager?
    ) {
        try {
            //Grab relevant login
            val o = params["loginType"]
            var loginType: String? = null
            // A "loginType" entry in params wins only when it is a String. Since mLogins holds
            // just the configured type, naming any other type ends in FAILED_ACCESS_CHECK.
            if(o != null && o is String){
                loginType = o
            }
            if(loginType == null) {
                loginType = this.loginType
            }
            //If has login
            if (mLogins?.containsKey(loginType) == true) {
                //Use login
                    mLogins?.get(loginType)?.login(context, params, listener, iLoginRedirectManager)
            } else {
                //Action differently
                listener?.failed(ContentException(ContentException.Reason.FAILED_ACCESS_CHECK))
            }
        } catch (th: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                this.javaClass.simpleName, th
            )
            ReaderManager.reportError(
                contentException
            )
            listener?.failed(contentException)
        }
    }

    /**
     * Function to logout when requested using relevant login system
     * @param context The calling context
     * @param listener the returning callback with success or failure plus optional exception
     */
    override fun logout(context: Context?, listener: ISecurityCheckListener?) {
        try {
            //Grab relevant login
            val loginType = loginType
            //Logout & handle return
            mLogins?.get(loginType)?.logout(context, object : ISecurityCheckListener {
                // The caller's listener hears success only after onLogout has cleared local state
                // and sent LOGIN_LOGOUT.
                override fun success() {
                    onLogout(listener)
                }

                override fun failed(exception: ContentException?) {
                    listener?.failed(exception)
                }
            })
        } catch (th: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                this.javaClass.simpleName, th
            )
            ReaderManager.reportError(
                contentException
            )
            listener?.failed(contentException)
        }
    }

    /**
     * Function called when logged out successfully by any relevant login
     * It will log out from verification manager & notify the logged out event
     * @param listener The returning callback with success or failure plus optional exception
     */
    override fun onLogout(listener: ISecurityCheckListener?) {
        try {
            //Update value
            setIsRegistered(false);
            //Clear verified and/or security check results
            if (mVerificationManager != null) mVerificationManager!!.onLogout()
            //Notify the logout event
            val action = Action(Action.ActionName.LOGIN_LOGOUT, this.javaClass.simpleName)
            // A null action manager throws here. The catch reports it and fails the listener, but
            // the registered flag and verification state have already been cleared.
            mActionManager!!.notify(action)
            //Call back with success
            listener?.success()
        } catch (th: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                this.javaClass.simpleName, th
            )
            ReaderManager.reportError(
                contentException
            )
            listener?.failed(contentException)
        }
    }

    /**
     * Function to see if currently logged in
     * @return True for yes OR False will be returned if cannot understand the login system intended
     */
     override fun isLoggedIn(): Boolean {
            val loginTypeFromConfig = loginType
            return mLogins?.get(loginTypeFromConfig)?.isLoggedIn() == true
        }

    /**
     * Function to retruve the current login state
     * @return The Login State to be returned or NOT_LOGGEDIN as a default value
     */
    override fun getLoginState(): ILoginSystem.LoginState {
            val loginTypeFromConfig = loginType
            // When no login is held for the configured type, the state is NOT_LOGGEDIN.
            return mLogins?.get(loginTypeFromConfig)?.getLoginState()
                ?: ILoginSystem.LoginState.NOT_LOGGEDIN
        }

    /**
     * Function to once logged in delete users account
     * @param loginType The requested login type (the configured login system is used)
     * @param uri The uri to use for the deletion
     * @param customerId The user id to delete
     * @param listener The returning callback with success or failure plus optional exception
     */
    override fun deleteAccount(loginType: String, uri: String, customerId: String?, listener: ISecurityCheckListener?) {
        //Grab login
        val loginTypeFromConfig = this.loginType
        mLogins?.get(loginTypeFromConfig)?.deleteAccount(uri, customerId, listener)
    }

    /**
     * Function to allocate the context to the relevant login system
     */
    override fun setContext(context: Application) {
        mContext = context;
    }

    /** @return The customer id for the relevant login system requested */
    override fun getCustomerId(): String? {
            //Grab login
            val loginTypeFromConfig = loginType
            return mLogins?.get(loginTypeFromConfig)?.getCustomerId()
        }

    /**
     * Function to get the usersEmail Address from the relevant login system requested
     * @return the string or null if not logged in
     */
    override fun getUsersEmailAddress(): String? {
            //Grab login
            val loginTypeFromConfig = loginType
            return mLogins?.get(loginTypeFromConfig)?.getUsersEmailAddress()
        }

    /**
     * Function to get the usersName from the relevant login system requested
     * @return the string or null if not logged in
     */
    override fun getUsersName(): String? {
            //Grab login
            val loginTypeFromConfig = loginType
            return mLogins?.get(loginTypeFromConfig)?.getUsersName()
        }
    override fun getSelectedLoginSystem(loginType:String?):ILoginSystem?{
        Log.i("JalritraResult: ","getSelectedLoginSystem")
        //No type requested, use the configured one
        if (loginType == null) {
            return mLogins?.get(this.loginType)
        }
        //Grab login
        return if (mLogins?.containsKey(loginType) == true) mLogins?.get(loginType) else null
    }
    /**
     * Function to register with the relevant login system requested
     * @param context The calling context
     * @param listener The returning callback with success or failure plus optional exception
     * @param params The params
     * @param customerId The customer id
     */
    override fun register(
        context: Context, listener: ISecurityCheckListener?,
        params: Map<String, Any>?, customerId: String?
    ) {
        //Grab login
        val loginTypeFromConfig = loginType
        mLogins?.get(loginTypeFromConfig)?.register(context, listener, params, customerId)
    }

    /**
     * Function to get the isRegistered Status of the user
     * @return TRUE/FALSE
     */
    override fun isRegistered(): Boolean = mIsRegistered

    /**
     * Function to set the isRegistered Status of the user
     * @param registered TRUE/FALSE
     */
    override fun setIsRegistered(registered: Boolean) {
        // The in-memory flag and the "isRegistered" user pref are written together. mIsRegistered
        // starts false on each instance and is not read back from the pref here.
        mIsRegistered = registered
        //Save
        ReaderPreferences.addUserPref("isRegistered", mIsRegistered)
    }

    /**
     * Function to notify of a successful login attempt
     *  @param listener The returning callback with success or failure plus optional exception
     */
    override fun onLoginSuccess(listener: ISecurityCheckListener?) {
        //Update value
        try {
            // Registered is set and stored before LOGIN_SUCCESS goes out, so observers of that
            // action already see isRegistered as true.
            setIsRegistered(true)
            //Action it
            val action = Action(Action.ActionName.LOGIN_SUCCESS, this.javaClass.simpleName)
            // If the action manager is null this throws. The catch only reports it, so the
            // listener gets neither success nor failure.
            mActionManager!!.notify(action)
            //Callback
            if (listener != null) listener.success()
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, th
                )
            )
        }
    }

    /**
     * Function to notify of a login failure attempt
     * @param listener The returning callback with success or failure plus optional exception
     */
    override fun onLoginFailure(exception: ContentException?, listener: ISecurityCheckListener?) {
        try { //Action it
            val action = Action(Action.ActionName.LOGIN_FAILED, this.javaClass.simpleName)
            // If the action manager is null this throws. The catch only reports it, so the
            // listener never receives the exception.
            mActionManager!!.notify(action)
            //Callback
            if (listener != null) listener.failed(exception)
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, th
                )
            )
        }
    }
}
