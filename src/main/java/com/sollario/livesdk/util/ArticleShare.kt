package com.sollario.livesdk.util

/**
 * What a shared article carries into the share templates.
 */
data class ArticleShare(
    val headline: String,
    val shareLink: String,
    val dfpContentStatus: String,
    val uniqueID: String,
    val entitlements: String,
    val byline: String,
    val publishDateTime: String,
    val hideDate: String
)
