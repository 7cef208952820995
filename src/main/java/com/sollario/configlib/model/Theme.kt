package com.sollario.configlib.model

/** The app's brand colour (rgb string). */
class Theme(brandColor: String?) {
    @get:JvmName("brandColorValue")
    val brandColor: String? = brandColor

    fun getBrandColor(): String? = brandColor
}
