package com.sollario.livesdk.navigation

/**
 * An item of the top bar: its icon (a URL, or a drawable when the URL is missing or invalid), title,
 * the type handed back when it is tapped, its value and route.
 */
data class TopNavigationItem(
    val tabIcon: String?,
    val tabIconResId: Int?,
    val title: String?,
    val type: String,
    val value: String?,
    val route: String?
)
