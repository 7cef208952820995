/*
 * Shared Compose colour constants, all fully opaque ARGB values, grouped as light, dark, tertiary
 * and red shades.
 */
package com.sollario.livesdk.ui.theme

import androidx.compose.ui.graphics.Color

val lightSecondaryColor = Color(0xFFEFEFEF)
val darkIconColor = Color(0xFF141414)
val darkTextColor = Color(0xFF000000)
val lightBgColor = Color(0xFFD9D9D9)
val darkSecondaryColor = Color(0xFF646464)
val tertiaryColor = Color(0xFFEFEFEF)
val lightRedColor = Color(0xFFE23C3C)
val darkBgColor = Color(0xFF171717)
val darkRedColor = Color(0xFFD50000)
