package com.sollario.timessdk.sdk.manager.tracking

/** The SDK's tracking manager as the live SDK's view models use it: send one named event. */
interface ISdkTrackingManager {
    fun trackEvent(eventName: String, params: HashMap<String, Any?>?): Boolean
}
