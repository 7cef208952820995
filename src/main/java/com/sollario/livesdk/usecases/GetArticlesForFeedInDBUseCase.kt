/*
 * Reads a feed's articles only from the local database, once per collection of the returned flow.
 * An empty list is reported as Error rather than as Success with no items.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.ArticleRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** A feed's cached articles, without fetching: Loading, then Success (non-empty) or Error. */
class GetArticlesForFeedInDBUseCase(private val articleRepository: ArticleRepository) {
    operator fun invoke(feedGuid: String): Flow<Resource<List<ArticlesItem>>> = flow {
        try {
            emit(Resource.Loading())
            val articles = articleRepository.getArticlesFromDB(feedGuid)
            // An empty cache and a failure both arrive as Error and differ only in the message:
            // fixed text here, the exception's message below.
            if (articles.isNotEmpty()) {
                emit(Resource.Success(articles))
            } else {
                emit(Resource.Error("No articles were returned"))
            }
        } catch (e: Exception) {
            // An exception without a message falls back to this generic text.
            emit(Resource.Error(e.message ?: "There was an error"))
        }
    }
}
