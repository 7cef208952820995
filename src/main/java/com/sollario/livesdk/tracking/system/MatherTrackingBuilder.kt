package com.sollario.livesdk.tracking.system

import com.sollario.timessdk.sdk.manager.tracking.BaseTrackingBuilder
import com.sollario.timessdk.sdk.manager.tracking.ITrackingSystem

/** Builds the Mather analytics system from its config entry. */
class MatherTrackingBuilder : BaseTrackingBuilder() {
    override fun buildTrackingSystem(): ITrackingSystem = MatherTrackingSystem(this)
}
