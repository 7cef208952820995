package com.sollario.livesdk.util

/** What sharing an article needs: its headline and link, and the fields the share templates and tracking read. */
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
