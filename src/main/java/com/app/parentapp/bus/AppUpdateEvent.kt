package com.app.parentapp.bus

/** The route the shell's navigation just went to. */
data class AppUpdateEvent(val event: String)
