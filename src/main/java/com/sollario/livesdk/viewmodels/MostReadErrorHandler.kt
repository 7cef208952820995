/*
 * Supplies a suspend error handler for most-read article flows that takes the collector and
 * throwable and emits nothing.
 */
package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.presentation.Resource

import kotlinx.coroutines.flow.FlowCollector

class MostReadErrorHandler {

    suspend fun invoke(
        collector: FlowCollector<Resource<List<ArticlesItem>>>,
        e: Throwable
    ) {
        // errors are ignored
    }

}
