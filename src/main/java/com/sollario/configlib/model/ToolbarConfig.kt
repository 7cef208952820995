package com.sollario.configlib.model

import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericViewSettings

/** The toolbar of one reader context (article, page, pdf ...): its items and look. */
data class ToolbarConfig(
    val height: Int,
    val leftItems: List<ToolbarItem>?,
    val middleItems: List<ToolbarItem>?,
    val rightItems: List<ToolbarItem>?,
    val hasShadows: Boolean,
    val padding: Padding?,
    val roundedCorners: List<Any>?,
    val shadowOpacity: Double,
    val shadowRadius: Int
) {
    /** The bar's view settings (background colour, header or footer). */
    var settings: PSConfigGenericViewSettings? = PSConfigGenericViewSettings()
}
