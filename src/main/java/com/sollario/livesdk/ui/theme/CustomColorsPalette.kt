/*
 * Defines the SDK's extra colour slots, a light set and a dark set that fill them, and the
 * composition local that screens read them through. Every slot defaults to Color.Unspecified, so a
 * palette built without naming a slot leaves that slot unspecified. The local falls back to the
 * light set when no theme provides a palette, and two getters expose the sets outside the file.
 */
package com.sollario.livesdk.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Colours the SDK screens read beside the Material colour scheme; the app theme provides the light or
 * dark set through [LocalCustomColorPalette].
 */
@Immutable
data class CustomColorsPalette(
    val textColor: Color = Color.Unspecified,
    val inverseTextColor: Color = Color.Unspecified,
    val secondaryTextColor: Color = Color.Unspecified,
    val grayTextColor: Color = Color.Unspecified,
    val secondaryRedTextColor: Color = Color.Unspecified,
    val actionTextColor: Color = Color.Unspecified,
    val dividerColor: Color = Color.Unspecified,
    val iconTintColor: Color = Color.Unspecified,
    val iconColor: Color = Color.Unspecified,
    val grayIconColor: Color = Color.Unspecified,
    val transparentColor: Color = Color.Unspecified,
    val placeHolderColor: Color = Color.Unspecified,
    val tertiaryColor: Color = Color.Unspecified,
    val uniqueBlackColor: Color = Color.Unspecified,
    val inverseWhiteColor: Color = Color.Unspecified,
    val uniqueGrayColor: Color = Color.Unspecified,
    val inActivePageColor: Color = Color.Unspecified,
    val activePageColor: Color = Color.Unspecified,
    val borderColor: Color = Color.Unspecified,
    val backgroundColorBright: Color = Color.Unspecified,
    val shadowColor: Color = Color.Unspecified,
)

/**
 * In the light set, text uses darkTextColor. Secondary, gray and icon-gray text share
 * darkSecondaryColor. lightBgColor serves dividers, borders and the inactive page colour.
 * backgroundColorBright and inverseWhiteColor are also darkTextColor in this set.
 */
private val lightCustomColorsPalette = CustomColorsPalette(
    textColor = darkTextColor,
    inverseTextColor = Color.White,
    secondaryTextColor = darkSecondaryColor,
    grayTextColor = darkSecondaryColor,
    secondaryRedTextColor = darkRedColor,
    actionTextColor = lightRedColor,
    dividerColor = lightBgColor,
    iconTintColor = darkIconColor,
    iconColor = darkIconColor,
    grayIconColor = darkSecondaryColor,
    transparentColor = Color.Transparent,
    placeHolderColor = lightSecondaryColor,
    tertiaryColor = tertiaryColor,
    uniqueBlackColor = Color.Black,
    inverseWhiteColor = darkTextColor,
    uniqueGrayColor = darkSecondaryColor,
    inActivePageColor = lightBgColor,
    activePageColor = darkIconColor,
    borderColor = lightBgColor,
    backgroundColorBright = darkTextColor,
    shadowColor = darkSecondaryColor,
)

@JvmField
val darkCustomColorsPalette = CustomColorsPalette(
    textColor = Color.White,
    inverseTextColor = darkTextColor,
    secondaryTextColor = lightBgColor,
    grayTextColor = lightBgColor,
    secondaryRedTextColor = lightRedColor,
    actionTextColor = lightRedColor,
    dividerColor = darkSecondaryColor,
    iconTintColor = Color.White,
    iconColor = Color.White,
    grayIconColor = lightBgColor,
    transparentColor = Color.Transparent,
    placeHolderColor = darkSecondaryColor,
    tertiaryColor = darkSecondaryColor,
    uniqueBlackColor = Color.Black,
    inverseWhiteColor = Color.White,
    uniqueGrayColor = lightBgColor,
    inActivePageColor = darkSecondaryColor,
    activePageColor = Color.White,
    borderColor = darkSecondaryColor,
    backgroundColorBright = Color.White,
    shadowColor = Color.Black,
)

/**
 * The light set is private, so this getter is the only way to reach it from outside the file; each
 * call returns the same instance.
 */
fun getLightCustomColorsPalette(): CustomColorsPalette = lightCustomColorsPalette

/**
 * Returns the same object as darkCustomColorsPalette.
 */
fun getDarkCustomColorsPalette(): CustomColorsPalette = darkCustomColorsPalette

/**
 * As a staticCompositionLocalOf, a change to the provided palette recomposes the whole subtree
 * under the provider, not only the readers, which suits a value that rarely changes. Reads without
 * any provider get the light set.
 */
@JvmField
val LocalCustomColorPalette = staticCompositionLocalOf { lightCustomColorsPalette }

/** The same composition local under the lower-case name some screens use. */
@JvmField
val localCustomColorPalette = LocalCustomColorPalette
