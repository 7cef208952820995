package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import com.sollario.configlib.model.TrackingSystemConfig

/** Builds one analytics system from the config entry of its type. */
interface ITrackingSystemBuilder {
    fun withContext(context: Activity?): ITrackingSystemBuilder?
    fun withKeys(keys: HashMap<String, String>?): ITrackingSystemBuilder?
    fun withConfig(config: TrackingSystemConfig): ITrackingSystemBuilder?
    fun withTrackingHelper(trackingHelper: ITrackingHelper?): ITrackingSystemBuilder?
    fun buildTrackingSystem(): ITrackingSystem?
}
