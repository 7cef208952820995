package com.sollario.configlib.util

/**
 * Names shared by the template config and the template renderer.
 */
object TemplateConsts {

    /** The keys of the fonts a template screen can configure. */
    object TemplateFonts {
        const val FONT_HEADLINE = "headline"
        const val FONT_TITLE = "title"
        const val FONT_DESCRIPTION = "description"
        const val FONT_BODY = "body"
    }

    /** The article text sizes: their setting names and scale factors. */
    enum class TemplateTextSize(val settingName: String, val scale: Float) {
        SMALL("textSizeSmall", 0.85f),
        MEDIUM("textSizeMedium", 1.0f),
        LARGE("textSizeLarge", 1.5f),
        XLARGE("textSizeXLarge", 2.0f);

        companion object {
            /** The setting name of the size nearest to this scale. */
            @JvmStatic
            fun sizeToName(scale: Float): String =
                entries.minBy { kotlin.math.abs(it.scale - scale) }.settingName

            /** The scale of the size with this setting name, null for any other name. */
            @JvmStatic
            fun nameToScale(name: String?): Float? = entries.firstOrNull { it.settingName == name }?.scale
        }
    }
}
