/*
 * Process-wide singleton that holds the push providers and fans SDK events out to them. init fills
 * a map with the Firebase, Braze and OneSignal candidates. setup then picks one by config priority
 * (Braze config, else OneSignal config, else Firebase) and adds it to enabledProviders only if its
 * configure returns true. Token refreshes reach every candidate, and messages reach every
 * candidate until setup has run and only enabled providers after that; topic and user-id calls
 * reach only enabled providers. init must come before setup, or setupProvider finds no provider
 * and nothing is enabled.
 */
package com.sollario.livesdk.messaging.push

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.messaging.push.provider.BrazePushProvider
import com.sollario.livesdk.messaging.push.provider.FirebasePushProvider
import com.sollario.livesdk.messaging.push.provider.OneSignalPushProvider
import com.sollario.livesdk.messaging.push.provider.PushProvider

class PushManager {

    /**
     * Keyed by PushProviderType constants; LinkedHashMap keeps insertion order, so fan-out runs
     * Firebase, then Braze, then OneSignal.
     */
    private val pushProviders: LinkedHashMap<String, PushProvider> = LinkedHashMap()
    val enabledProviders: LinkedHashMap<String, PushProvider> = LinkedHashMap()
    var isPushManagerInitialised = false
        private set
    /**
     * Set even when the chosen provider fails to configure, so from then on messages go only to
     * enabledProviders, which may be empty.
     */
    private var wasPushProviderSetup = false

    /**
     * A repeated call puts new provider instances in pushProviders, while any provider already in
     * enabledProviders stays there as the old instance.
     */
    fun init(application: Application) {

        //Add push providers to set of all possible providers
        pushProviders[PushProviderType.FIREBASE] = FirebasePushProvider()
        pushProviders[PushProviderType.BRAZE] = BrazePushProvider(application)
        pushProviders[PushProviderType.ONE_SIGNAL] = OneSignalPushProvider(application)

        isPushManagerInitialised = true;

    }

    /**
     * Example: a config with both brazeConfigs and oneSignalConfig enables only Braze, and one
     * with neither tries Firebase. enabledProviders is not cleared first, so a second call with
     * another config can leave two providers enabled.
     */
    fun setup(appConfig: AppConfig) {

        //Depending on appConfig settings, enable a push provider and initialise it
        if (appConfig.app?.brazeConfigs != null) {
            setupProvider(PushProviderType.BRAZE, appConfig)
        } else
            if (appConfig.app?.oneSignalConfig != null) {
                setupProvider(PushProviderType.ONE_SIGNAL, appConfig)
            } else {
                setupProvider(PushProviderType.FIREBASE, appConfig)
            }

        wasPushProviderSetup = true

    }

    //Setup and add to list of enabled providers
    private fun setupProvider(key: String, appConfig: AppConfig) {
        // A key with no provider (init not yet run) and a configure that returns false both leave
        // enabledProviders unchanged.
        pushProviders[key]?.let {
            if (it.configure(appConfig)) {
                enabledProviders[key] = it
            }
        }
    }

    //Disable and remove all push providers
    fun disablePush() {
        // pushProviders is left intact, so tokens still reach every candidate, and because
        // wasPushProviderSetup stays true, later messages reach no provider.
        for (entry in enabledProviders) {
            entry.value.disable()
        }
        enabledProviders.clear()
    }

    fun onNewToken(token: String) {
        // This includes providers that are not enabled, so Braze can keep a token that arrives
        // before it is configured.
        for (entry in pushProviders) {
            entry.value.onNewToken(token)
        }
    }

    fun onMessageReceived(context: Context, message: RemoteMessage) {
        // Before setup each candidate decides for itself whether to handle the message, through
        // its own enabled or stored-settings checks.
        if (wasPushProviderSetup) {
            for (entry in enabledProviders) {
                entry.value.onMessageReceived(context, message)
            }
        } else {
            for (entry in pushProviders) {
                entry.value.onMessageReceived(context, message)
            }
        }
    }

    fun onTopicSelected(topic: String) {
        for (entry in enabledProviders) {
            // Each entry is checked again with isEnabled, so a provider that turned itself off
            // after setup is skipped.
            if (entry.value.isEnabled) {
                entry.value.onTopicSelected(topic)
            }
        }
    }

    fun onTopicUnselected(topic: String) {
        for (entry in enabledProviders) {
            if (entry.value.isEnabled) {
                entry.value.onTopicUnselected(topic)
            }
        }
    }

    /**
     * The value is passed on unchanged as the user id, and the Braze provider hashes it.
     */
    fun updateUserId(email: String?) {
        for (entry in enabledProviders) {
            entry.value.updateUserId(email)
        }
    }

    /**
     * On API 33 and above this launches the request only when the permission is missing and no
     * rationale should be shown; otherwise, and on older versions, nothing is launched. Exceptions
     * are printed and swallowed.
     */
    fun askNotificationPermission(activity: Activity, resultLauncher: ActivityResultLauncher<String>) {
        try {
            // This is only necessary for API level >= 33 (TIRAMISU)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {


                    if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        // Directly ask for the permission
                        resultLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On API 33 and above only the POST_NOTIFICATIONS grant counts. Below that, the result is
     * false when the app's notifications are off or any channel is blocked.
     */
    fun areNotificationsEnabled(activity: Context): Boolean {
        var isEnabled = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                isEnabled = false
            }
        } else {

            // For versions below TIRAMISU
            val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (!manager.areNotificationsEnabled()) {
                return false
            }

            // A single blocked channel makes the whole result false; for example, three channels
            // with one at IMPORTANCE_NONE give false.
            for (channel in manager.notificationChannels) {
                if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                    isEnabled = false
                    break
                }
            }
        }
        return isEnabled
    }

    companion object {

        @Volatile
        private var _instance: PushManager? = null

        fun getInstance(): PushManager {
            // Double-checked locking: the volatile read is the fast path, and the synchronized
            // second check means only one instance is ever created.
            return _instance ?: synchronized(this) {
                _instance ?: PushManager().also { _instance = it }
            }
        }
    }

}
