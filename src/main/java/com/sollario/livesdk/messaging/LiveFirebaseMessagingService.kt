/*
 * Receives Firebase Cloud Messaging callbacks and passes them to the PushManager singleton. A
 * refreshed token goes to the SDK manager, when one exists, and to every candidate provider. An
 * incoming message is routed only after PushManager has been initialised with the application.
 */
package com.sollario.livesdk.messaging

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.timessdk.SdkManagerInstance

class LiveFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Log.d(javaClass.simpleName, "Refreshed FCM token: $token")
        SdkManagerInstance.getInstance()?.setFcmToken(token)
        PushManager.getInstance().onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {

        Log.d(
            javaClass.simpleName,
            "notification received: ${message.notification?.title}, with data: ${message.data}"
        )

        // The service can start in a process where init was never called, and then pushProviders
        // is empty, so without this step the message would reach no provider.
        if(!PushManager.getInstance().isPushManagerInitialised){
            PushManager.getInstance().init(application)
        }

        PushManager.getInstance().onMessageReceived(this, message)

    }

}
