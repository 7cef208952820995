/*
 * Data class holding one mutable string for the current page address.
 */
package com.sollario.livesdk.screens.play

data class WebViewState(var currentUrl: String)
