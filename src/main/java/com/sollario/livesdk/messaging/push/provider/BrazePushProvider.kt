/*
 * Braze-backed push provider. configure takes the endpoint and API key from the app config, or
 * from a private preferences copy saved by an earlier run. It then saves them, configures Braze
 * and replays an FCM token buffered while disabled. It also registers activity lifecycle callbacks
 * and a content-card subscription before enabling itself. Topics map to Braze subscription groups,
 * and a custom deep link handler turns push extras into launcher-activity extras.
 */
package com.sollario.livesdk.messaging.push.provider

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.configuration.BrazeConfig
import com.braze.push.BrazeFirebaseMessagingService
import com.braze.support.toStringMap
import com.braze.ui.BrazeDeeplinkHandler
import com.braze.ui.actions.UriAction
import com.google.firebase.messaging.RemoteMessage
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.util.shared.SharedPrefsConstants

class BrazePushProvider(private val applicationContext: Application) :
    PushProvider() {
    /**
     * configure must register, and cleanUp unregister, this same instance.
     */
    private var lifecycleCallbackListener = BrazeActivityLifecycleCallbackListener()
    /**
     * Holds only the latest token received while disabled; configure registers it with Braze and
     * clears it.
     */
    private var fcmToken: String? = null

    init {
        // The handler is process-wide, so each new BrazePushProvider replaces it with one bound to
        // the newest instance.
        BrazeDeeplinkHandler.setBrazeDeeplinkHandler(CustomBrazeDeepLinkHandler(this))
    }

    override fun configure(appConfig: AppConfig): Boolean {
        super.configure(appConfig)
        // An already enabled provider skips configuration and returns true.
        if (!isEnabled) {
            val sharedPrefs = applicationContext.getSharedPreferences(
                SharedPrefsConstants.BRAZE_PREFS_KEY.name, Context.MODE_PRIVATE
            )
            // Each value falls back on its own, so a config with an endpoint but no key uses the
            // key saved by an earlier successful configure.
            val endpoint: String? = appConfig.app?.brazeConfigs?.endpoint
                ?: sharedPrefs.getString("braze_endpoint", null)
            val apiKey: String? = appConfig.app?.brazeConfigs?.apiKeyAndroid
                ?: sharedPrefs.getString("braze_apiKey", null)

            // Returns without enabling, so PushManager leaves this provider out of
            // enabledProviders.
            if (endpoint == null || apiKey == null) {
                return false
            }

            // Saved so a later configure can fall back on them and onMessageReceived can find
            // stored Braze preferences.
            sharedPrefs.edit()
                .putString("braze_endpoint", endpoint)
                .putString("braze_apiKey", apiKey)
                .apply()

            val brazeConfig = BrazeConfig.Builder()
                .setApiKey(apiKey)
                .setCustomEndpoint(endpoint)
                .setSessionTimeout(60)
                .setHandlePushDeepLinksAutomatically(true)
                .setGreatNetworkDataFlushInterval(10)
                .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                .setFirebaseCloudMessagingSenderIdKey("YOUR_FCM_SENDER_ID")
                .setPushHtmlRenderingEnabled(true)
                .build()

            Braze.configure(applicationContext, brazeConfig)

            fcmToken?.let {
                Braze.getInstance(applicationContext).registeredPushToken = it
            }
            fcmToken = null

            applicationContext.registerActivityLifecycleCallbacks(lifecycleCallbackListener)
            // Every content-card update passes the full current card list to DeepLinkManager.
            Braze.getInstance(applicationContext)
                .subscribeToContentCardsUpdates { update ->
                    DeepLinkManager.saveShowContentCards(update.allCards)
                }

            enable()

        }

        return isEnabled
    }

    /**
     * Drops the lifecycle registration and any buffered token before the base cleanup.
     */
    override fun cleanUp() {
        applicationContext.unregisterActivityLifecycleCallbacks(lifecycleCallbackListener)
        fcmToken = null
        super.cleanUp()
    }

    override fun updateUserId(userId: String?) {
        // A null or empty id passes null to changeUser. Any other id is hashed with SHA-256 before
        // Braze sees it, and the hash is what userId keeps.
        val hashedId: String? =
            if (!userId.isNullOrEmpty()) Util().hashEmailWithSHA256(userId) else null
        Braze.getInstance(applicationContext).changeUser(hashedId)
        this.userId = hashedId
    }

    /**
     * Before configure, Braze has not been set up, so the token is kept for configure to register.
     */
    override fun onNewToken(token: String) {
        if (isEnabled) {
            Braze.getInstance(applicationContext).registeredPushToken = token
        } else {
            fcmToken = token
        }
    }

    /**
     * Returns Braze's handling result, or false when the provider is not valid or handling throws.
     */
    override fun onMessageReceived(context: Context, message: RemoteMessage): Boolean {

        try {
            // When not enabled, for example when PushManager forwards a message before setup, the
            // stored Braze preferences decide whether Braze handles it.
            val validProvider = if (isEnabled) {
                true
            } else {
                //Check for stored braze preferences
                val sharedPrefs = context.applicationContext.getSharedPreferences(
                    SharedPrefsConstants.BRAZE_PREFS_KEY.name, Context.MODE_PRIVATE
                )
                sharedPrefs != null
            }

            if (validProvider) {
                return BrazeFirebaseMessagingService.handleBrazeRemoteMessage(context, message)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    /**
     * The topic is used as a Braze subscription group id, and the result is false when there is no
     * current user.
     */
    override fun onTopicSelected(topic: String): Boolean {
        val brazeUser = Braze.getInstance(applicationContext).currentUser
        return brazeUser?.addToSubscriptionGroup(topic) ?: false
    }

    override fun onTopicUnselected(topic: String): Boolean {
        val brazeUser = Braze.getInstance(applicationContext).currentUser
        return brazeUser?.removeFromSubscriptionGroup(topic) ?: false
    }

    /**
     * Takes over Braze's deep link handling whenever the push extras produce a non-empty bundle
     * from the provider.
     */
    class CustomBrazeDeepLinkHandler(private val pushProvider: PushProvider) :
        BrazeDeeplinkHandler() {
        override fun gotoUri(context: Context, uriAction: UriAction) {
            try {
                val extras = uriAction.extras
                if (extras != null) {

                    //First get data sent as part of the push message custom data
                    val bundle = BrazePushProvider@ pushProvider.createDeepLinkBundle(
                        extras.toStringMap(),
                        uriAction.uri.toString()
                    )

                    // The launcher activity is opened with the bundle as extras, and the flags
                    // reuse an existing instance and clear activities above it. With no launch
                    // intent nothing opens, and an empty bundle or missing extras falls back to
                    // Braze's default.
                    if (!bundle.isEmpty) {
                        //We found a bundle so our custom deep link handler is used
                        //Start the launcher activity with the deep link extras
                        val intent: Intent? =
                            context.packageManager.getLaunchIntentForPackage(context.packageName)
                        if (intent != null) {
                            intent.putExtras(bundle)
                            intent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

                            ContextCompat.startActivity(context, intent, null)
                        }
                    } else {
                        super.gotoUri(context, uriAction)
                    }
                } else {
                    super.gotoUri(context, uriAction)
                }
            } catch (ex: Exception) {
                // Failures are printed, and no activity is started.
                ex.printStackTrace()
            }
        }
    }
}
