/*
 * Base class for push providers: it holds the enabled flag, the last app config and a user ID, and
 * supplies helpers that subclasses call to post a tray notification from an FCM message.
 * sendNotification derives a notification ID, builds a launch intent whose extras come from
 * createDeepLinkBundle, wraps it in a PendingIntent, ensures the default channel exists and posts
 * the notification. createDeepLinkBundle and keysLowerCased make payload keys case-insensitive
 * before the deep-link fields are picked. disable calls cleanUp before clearing the flag, so
 * subclass cleanup runs while the provider still reads as enabled.
 */
package com.sollario.livesdk.messaging.push.provider

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.AppConfig
import kotlin.math.abs

abstract class PushProvider {

    companion object {
        // For Android 8.0+ we require the Notification Channels
        // to display in system tray, we create one by default
        const val NOTIFICATION_CHANNEL_NAME = "Default channel"
        const val NOTIFICATION_CHANNEL_ID = "fcm_default_channel"
    }

    var isEnabled = false
    var appConfig: AppConfig? = null
    var userId: String? = null

    /**
     * Only stores the config and reports false; subclasses decide whether configuration succeeded.
     */
    open fun configure(appConfig: AppConfig): Boolean {
        this.appConfig = appConfig;
        return false;
    }

    open fun updateUserId(userId: String? = null){

    }

    open fun cleanUp() {
        userId = null
    }

    open fun enable() {
        isEnabled = true
    }

    open fun disable() {
        cleanUp()
        isEnabled = false
    }


    abstract fun onMessageReceived(context: Context, message: RemoteMessage): Boolean

    /**
    * This method is called when there is any change on the App's FCM Token.
    */
    abstract fun onNewToken(token: String)

    abstract fun onTopicSelected(topic: String):Boolean

    abstract fun onTopicUnselected(topic: String):Boolean

    protected fun sendNotification(context: Context, message: RemoteMessage) {
        val title = message.notification?.title
        var notificationCode: Int;
        // Untitled messages get an ID from the low 32 bits of the current time. Titled ones map to
        // 0..6, since hashCode % 7 lies in -6..6 before abs, so a later message with the same
        // title replaces the earlier notification.
        if(title == null || title.isEmpty()){
            notificationCode = System.currentTimeMillis().toInt();
        }
        else {
            notificationCode = abs(title.hashCode() % 7);
        }
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        val extras = message.data;
        val bundle = createDeepLinkBundle(extras)
        intent?.putExtras(bundle)

        // The request code matches the notification ID, and FLAG_UPDATE_CURRENT replaces the
        // extras of an existing PendingIntent with that code, so a tap opens with the newest
        // message's deep-link data.
        val pendingIntent = PendingIntent.getActivity(context,notificationCode,intent,PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationBuilder = NotificationCompat.Builder(context, PushProvider.NOTIFICATION_CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(message.notification?.body)
            .setAutoCancel(true).setContentIntent(pendingIntent)
            .setSmallIcon(R.mipmap.ic_launcher)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Called on every post; creating a channel that already exists under the same ID does not
        // reset settings the user changed.
        notificationManager.createNotificationChannel(
            NotificationChannel(
                PushProvider.NOTIFICATION_CHANNEL_ID,
                PushProvider.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
        )

        notificationManager.notify(notificationCode /* ID of notification */, notificationBuilder.build())
    }

    /**
     * Looks up keys case-insensitively and writes them back in fixed spellings such as editionGuid
     * and articleGuid; non-string values are dropped. For the URL, "url" wins over "uri", which
     * wins over the url argument: {"URI": "a"} with url "b" yields url="a".
     */
    fun createDeepLinkBundle(inputData: Map<String,String>, url:String? = null): Bundle {
        val loweredExtras = keysLowerCased(inputData);
        val bundle = Bundle();
        (loweredExtras["editionguid"] as? String)?.let {
            bundle.putString("editionGuid", it);
        }
        (loweredExtras["pnum"] as? String)?.let {
            bundle.putString("pnum", it);
        }
        (loweredExtras["articleguid"] as? String)?.let {
            bundle.putString("articleGuid", it);
        }
        (loweredExtras["feedguid"] as? String)?.let {
            bundle.putString("feedGuid", it);
        }
        (loweredExtras["headline"] as? String)?.let {
            bundle.putString("headline", it);
        }
        var trueUrl = loweredExtras["url"] as? String;
        if(trueUrl == null){
            trueUrl =  loweredExtras["uri"] as? String ?: url;
        }
        if(trueUrl != null){
            bundle.putString("url", trueUrl);
        }

        return bundle;
    }


    /**
     * If two keys differ only in case, mapKeys keeps the value of the later entry.
     */
    protected fun keysLowerCased(inputData: Map<String, Any?>): Map<String, Any?> {
        return inputData.mapKeys { (key, _) -> key.lowercase() }
    }

    // Returns 'true' if the app is in foreground; 'false' otherwise.
    protected fun isForeground(context: Context): Boolean {
        @Suppress("DEPRECATION")
        val runningAppProcesses = (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.runningAppProcesses ?: return false
        return runningAppProcesses.any { it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }
    }


}
