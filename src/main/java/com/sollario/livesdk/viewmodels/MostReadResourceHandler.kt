/*
 * Receives each most-read article-list resource and branches on success, loading or error, doing
 * nothing in any branch.
 */
package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.presentation.Resource

class MostReadResourceHandler {

    suspend fun invoke(resource: Resource<List<ArticlesItem>>) {
        when (resource) {
            is Resource.Success, is Resource.Loading -> {

            }
            is Resource.Error -> {

            }
        }
    }
}
