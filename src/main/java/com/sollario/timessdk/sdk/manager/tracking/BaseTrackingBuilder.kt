package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import android.content.Context
import com.sollario.configlib.model.TrackingSystemConfig

/**
 * What an analytics system is built from: the activity it tracks, the app's keys, its config
 * entry and the helper with other event names. Each system's builder makes the system itself.
 */
abstract class BaseTrackingBuilder : ITrackingSystemBuilder {
    lateinit var context: Context
    lateinit var config: TrackingSystemConfig
    var keys: HashMap<String, String>? = null
    var mTrackingHelper: ITrackingHelper? = null

    override fun withContext(context: Activity?): ITrackingSystemBuilder? {
        context?.let { this.context = it }
        return this
    }

    override fun withKeys(keys: HashMap<String, String>?): ITrackingSystemBuilder? {
        this.keys = keys
        return this
    }

    override fun withConfig(config: TrackingSystemConfig): ITrackingSystemBuilder? {
        this.config = config
        return this
    }

    override fun withTrackingHelper(trackingHelper: ITrackingHelper?): ITrackingSystemBuilder? {
        mTrackingHelper = trackingHelper
        return this
    }
}
