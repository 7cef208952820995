/*
 * Holds network code, ad unit, targeting and a paragraph flag.
 */
package com.sollario.livesdk.appconfig

data class TemplateTags(
    val networkCode: String? = null,
    val adUnit: String? = null,
    val targeting: String? = null,
    val isParagraph: Boolean = false
)
