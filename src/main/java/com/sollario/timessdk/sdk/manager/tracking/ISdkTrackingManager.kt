package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import com.sollario.configlib.model.TrackingSystemConfig
import com.sollario.configlib.model.TrackingSystemConfigs
import com.sollario.reader_sdk.component.tracking.ITrackingManager

/**
 * The SDK's tracking manager: set up with the app's keys and tracking config, it builds an
 * analytics system per configured type and sends each named event to them.
 */
interface ISdkTrackingManager : ITrackingManager {
    override fun trackEvent(eventName: String, params: HashMap<String, Any?>?): Boolean
    fun setup(keys: HashMap<String, String>?, trackingSystemConfigs: TrackingSystemConfigs?): Boolean
    fun getCurrentActivity(): Activity?
    fun makeTrackingHelper(): ITrackingHelper
    fun makeTrackingBuilders(): HashMap<String, ITrackingSystemBuilder>?
    fun createDefaultParams(trackingSystemConfig: TrackingSystemConfig): HashMap<String, String>?
    fun shouldTrackEvent(eventName: String, params: HashMap<String, Any?>?): Boolean
}
