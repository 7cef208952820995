package com.sollario.timessdk.sdk.manager.tracking

import com.sollario.reader_sdk.component.tracking.ITrackingManager

/** The SDK's tracking manager as the live SDK's view models use it: send one named event. */
interface ISdkTrackingManager : ITrackingManager {
    override fun trackEvent(eventName: String, params: HashMap<String, Any?>?): Boolean
}
