package com.sollario.livesdk

import com.sollario.livesdk.util.ArticleShare

/**
 * Something that can be shared as an article.
 */
interface Shareable {
    fun toArticleShare(): ArticleShare
}
