/*
 * Sets up the OneSignal SDK as a push provider when the app config carries a OneSignal Android app
 * ID, and turns OneSignal notification clicks into saved deep-link data. configure must run first:
 * it initialises OneSignal with the application, asks for notification permission in the
 * background, registers the click listener and marks the provider enabled. The click listener
 * lowercases the keys of a notification's additional data before handing it to DeepLinkManager, so
 * mixed-case keys arrive in one form. Topic selection maps onto OneSignal user tags, while
 * incoming FCM messages and token changes get no handling here.
 */
package com.sollario.livesdk.messaging.push.provider

import android.app.Application
import android.content.Context
import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import com.onesignal.OneSignal
import com.onesignal.common.toMap
import com.onesignal.debug.LogLevel
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.messaging.push.DeepLinkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

open class OneSignalPushProvider(protected val application:Application): PushProvider() {

    /**
     * Rebuilds the object from the base-class key lowercasing, so keys that differ only in case
     * collapse into one entry, with the later one winning.
     */
    @Throws(JSONException::class)
    fun convertKeysToLowerCase(json: JSONObject): JSONObject {
        return JSONObject(keysLowerCased(json.toMap()))
    }

    override fun configure(appConfig: AppConfig): Boolean {
        val configured = super.configure(appConfig)
        var oneSignaledId = appConfig?.app?.oneSignalConfig?.oneSignalAppIDAndroid
        // A null or empty ID skips all OneSignal setup and leaves the provider disabled, returning
        // the base result, which is false.
        if(oneSignaledId != null && oneSignaledId.length > 0)
        {
            // Enabling debugging
            OneSignal.Debug.logLevel = LogLevel.VERBOSE

            // Initializing OneSignal
            OneSignal.initWithContext(application, oneSignaledId)


            val OneSignalId = OneSignal.User.onesignalId
            Log.v("OneSignalId", OneSignalId)


            // The permission request runs in a coroutine on the IO dispatcher, so configure
            // returns without waiting for the user's answer.
            CoroutineScope(Dispatchers.IO).launch {
                OneSignal.Notifications.requestPermission(true)
            }

            OneSignal.Notifications.addClickListener(object: INotificationClickListener {
                override fun onClick(event : INotificationClickEvent) {

                    // Retrieve data as a JSON object
                    val additionalData: JSONObject? = event.notification.additionalData
                    val loweredCaseKeysForData = additionalData?.let { convertKeysToLowerCase(it) }
                    if(loweredCaseKeysForData != null){
                        // Read after lowercasing, so a payload key of "URL" or "Url" is found
                        // here; opt yields null when the key is absent.
                        val deepLinkUrl: Any? = loweredCaseKeysForData.opt("url")
                        val collapseKey: String = event.notification.androidNotificationId.toString();


                        // Example handling the data
                        println("clicked $loweredCaseKeysForData, $deepLinkUrl, $collapseKey")

                        DeepLinkManager.saveDeepLinkData(loweredCaseKeysForData)
                    }
                }
            })
            enable()
            return true
        }
        else {
            CoroutineScope(Dispatchers.IO).launch {
            }
            return configured
        }
    }


    protected open fun handleNotificationClicked(event: INotificationClickEvent){
        try {
            val notificationData = event.notification.additionalData
            if(notificationData != null){

                Log.w("Jordan", "Data: $notificationData")

                DeepLinkManager.saveDeepLinkData(notificationData)
            }
        }
        catch (t:Throwable){
            t.printStackTrace();
        }
    }



    override fun onMessageReceived(context: Context, message: RemoteMessage): Boolean {
        return true;
    }

    override fun onNewToken(token: String) {

    }

    override fun onTopicSelected(topic: String): Boolean {
        try {
            // Each topic becomes a user tag with the value "true"; any throwable is printed and
            // reported as false.
            OneSignal.User.addTag(topic, "true")
            return true;
        }
        catch (t:Throwable){
            t.printStackTrace();
        }
        return false;
    }

    override fun onTopicUnselected(topic: String): Boolean {
        try {
            OneSignal.User.removeTag(topic)
            return true;
        }
        catch (t:Throwable){
            t.printStackTrace();
        }
        return false;
    }

}
