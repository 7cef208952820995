package com.sollario.livesdk.tracking.system

import com.sollario.timessdk.sdk.manager.tracking.BaseTrackingBuilder
import com.sollario.timessdk.sdk.manager.tracking.ITrackingSystem

/** Builds the Amplitude analytics system from its config entry. */
class AmplitudeTrackingBuilder : BaseTrackingBuilder() {
    override fun buildTrackingSystem(): ITrackingSystem = AmplitudeTrackingSystem(this)
}
