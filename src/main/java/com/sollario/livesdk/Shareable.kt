package com.sollario.livesdk

import com.sollario.livesdk.util.ArticleShare

/** Something the user can share as an article (a feed article, a card). */
interface Shareable {
    fun toArticleShare(): ArticleShare
}
