package com.sollario.timessdk.sdk.manager.tracking

/** Other names an event goes by, tried when a tracker's config has no template for its own name. */
interface ITrackingHelper {
    fun translateEventNameToAlternative(eventName: String?): ArrayList<String>?
}
