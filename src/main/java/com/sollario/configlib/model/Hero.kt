package com.sollario.configlib.model

/** The paywall's hero images for each orientation. */
data class Hero(val portrait: String? = null, val landscape: String? = null)
