/*
 * Plain FCM provider. configure always enables it and returns true, so as the fallback choice it
 * never fails setup. Messages go to sendNotification only while it is enabled. Topic calls
 * subscribe or unsubscribe through Firebase Messaging only when at least one FirebaseApp exists,
 * and they report true either way.
 */
package com.sollario.livesdk.messaging.push.provider

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.ktx.messaging
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.reader_sdk.ReaderManagerInstance

class FirebasePushProvider : PushProvider() {

    override fun configure(appConfig: AppConfig): Boolean {
        super.configure(appConfig)
        enable()
        return true
    }

    /**
     * Tokens need no handling here, because Firebase Messaging keeps its own registration.
     */
    override fun onNewToken(token: String) {

    }

    override fun onMessageReceived(context: Context, message: RemoteMessage): Boolean {
        if (isEnabled) {
            sendNotification(context, message)
        }
        return isEnabled
    }

    override fun onTopicSelected(topic: String): Boolean {
        // Checking the app count avoids calling Firebase.messaging before any FirebaseApp is
        // initialised.
        val size = FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext).size
        if (size > 0) {
            Firebase.messaging.subscribeToTopic(topic)
        }
        return true
    }

    override fun onTopicUnselected(topic: String): Boolean {
        val size = FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext).size
        if (size > 0) {
            Firebase.messaging.unsubscribeFromTopic(topic)
        }
        return true
    }
}
