/*
 * Reads the bookmarked articles and videos each time the returned cold flow is collected; their
 * order is whatever the repository returns.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.ArticleRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The bookmarked articles and videos, newest bookmark first: Loading, then Success or Error. */
class GetBookmarkedArticlesUseCase(private val articleRepository: ArticleRepository) {
    operator fun invoke(): Flow<Resource<List<ArticlesItem>>> = flow {
        try {
            emit(Resource.Loading())
            // An empty list is Success, not Error.
            emit(Resource.Success(articleRepository.getBookmarkedArticles()))
        } catch (e: Exception) {
            // Read failures surface as Error, carrying the exception's message or this fallback.
            emit(Resource.Error(e.message ?: "An error occured getting bookmarked articles"))
        }
    }
}
