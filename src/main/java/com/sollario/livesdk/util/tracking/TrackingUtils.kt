package com.sollario.livesdk.util.tracking

import android.util.Log
import com.sollario.configlib.model.TrackingEvent

/**
 * Logs what an analytics system sends: the event's name and its properties, one per line.
 */
object TrackingUtils {

    fun prettyPrintTracking(TAG: String, eventTemplate: TrackingEvent?, completeProperties: Map<String, *>?) {
        val lines = completeProperties?.entries?.joinToString("\n") { "  ${it.key} = ${it.value}" } ?: "  (no properties)"
        Log.d(TAG, "Tracking event ${eventTemplate?.eventName}:\n$lines")
    }
}
