package com.sollario.livesdk.navigation

/**
 * A header tab of the top action bar: its icon (a URL, else a drawable id), title, config type,
 * value and the route it opens.
 */
data class TopNavigationItem(
    val tabIcon: String?,
    val tabIconResId: Int?,
    val title: String?,
    val type: String,
    val value: String?,
    val route: String?
)
