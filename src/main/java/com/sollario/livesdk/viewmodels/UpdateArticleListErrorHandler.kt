/*
 * Supplies a suspend error handler for article-list update flows that takes the collector and
 * throwable and emits nothing.
 */
package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.presentation.Resource

import kotlinx.coroutines.flow.FlowCollector

class UpdateArticleListErrorHandler {

    suspend fun invoke(collector: FlowCollector<Resource<List<ArticlesItem>>>, e: Throwable) {
        // errors are ignored
    }

}
