package com.sollario.livesdk.tracking.system

import com.sollario.timessdk.sdk.manager.tracking.BaseTrackingBuilder
import com.sollario.timessdk.sdk.manager.tracking.ITrackingSystem

/** Builds the Firebase analytics system from its config entry. */
class FirebaseTrackingBuilder : BaseTrackingBuilder() {
    override fun buildTrackingSystem(): ITrackingSystem = FirebaseTrackingSystem(this)
}
