/*
 * String keys that identify each push provider in PushManager's maps.
 */
package com.sollario.livesdk.messaging.push

object PushProviderType {
    const val FIREBASE = "firebase"
    const val BRAZE = "braze"
    const val ONE_SIGNAL = "oneSignal"
}
