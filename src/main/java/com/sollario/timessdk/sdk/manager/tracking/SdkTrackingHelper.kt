package com.sollario.timessdk.sdk.manager.tracking

/** The SDK's event names have no other names; apps extend this to add theirs. */
open class SdkTrackingHelper : ITrackingHelper {
    override fun translateEventNameToAlternative(eventName: String?): ArrayList<String> = arrayListOf()
}
