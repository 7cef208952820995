package com.sollario.livesdk.network.volley

import com.sollario.livesdk.article.ArticlesItem

/**
 * The search API's answer: a JSON array of articles.
 */
class SearchResult : ArrayList<ArticlesItem>()
