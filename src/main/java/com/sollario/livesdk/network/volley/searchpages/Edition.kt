package com.sollario.livesdk.network.volley.searchpages

/**
 * One edition page that matched a page search: edition id, publication id, page number, and what
 * the result card shows.
 */
data class Edition(
    val eid: String = "",
    val pbid: String = "",
    val pnum: String = "",
    val name: String? = null,
    val pubname: String? = null,
    val date: String? = null,
    val imageUrl: String? = null
)
