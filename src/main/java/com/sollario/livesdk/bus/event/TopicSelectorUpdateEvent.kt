package com.sollario.livesdk.bus.event

/** Tells the live screen that the followed topics changed ("UPDATED"). */
data class TopicSelectorUpdateEvent(val action: String)
