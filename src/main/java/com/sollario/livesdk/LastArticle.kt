package com.sollario.livesdk

/**
 * The article a reader last opened (or was stopped at by the paywall), kept so that it can be
 * reopened after a sign-in: its id, its JSON, its feed, and where it sits in the live pager.
 */
data class LastArticle(
    val guid: String,
    val encodedJsonString: String,
    val feedguid: String,
    val category: String,
    val sectionName: String,
    val index: Int,
    val section: Int,
    val subSection: Int
)
