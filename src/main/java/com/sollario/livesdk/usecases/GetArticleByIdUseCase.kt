/*
 * Looks up one article by id through ArticleRepository and emits Loading, then either Success or
 * Error.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.ArticleRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetArticleByIdUseCase(
    private val articleRepository: ArticleRepository
) {
    operator fun invoke(articleId: String): Flow<Resource<ArticlesItem?>> {
        return flow {
            emit(Resource.Loading())
            // The lookup runs each time the flow is collected. Exceptions are not caught here and
            // reach the collector.
            val articleItem = articleRepository.getSingleArticleDataViaId(articleId)
            // A null result becomes an Error, never a Success holding null.
            if (articleItem != null) {
                emit(Resource.Success(articleItem))
            } else {
                emit(Resource.Error("No articles were returned"))
            }
        }
    }
}
