package com.sollario.livesdk.util

/**
 * Contains all information needed to share a page or article in the reader.
 */
data class ReaderShare(
    var headline: String? = null,
    var shareLink: String? = null,
    var section: String? = null,
    var uniqueId: String? = null,
    var entitlements: String? = null,
    var byline: String? = null,
    var date: String? = null,
    var pageNum: String? = null,
    var archiveName: String? = null,
    var editionName: String? = null,
    var directConversion: String? = null,
)
