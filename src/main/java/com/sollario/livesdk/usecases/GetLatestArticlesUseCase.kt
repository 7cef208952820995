/*
 * Fetches the articles of one feed, identified by its GUID, and streams the result as a cold Flow:
 * Loading, then Success for a non-empty list or Error.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.ArticleRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetLatestArticlesUseCase (private val articleRepository: ArticleRepository) {

    operator fun  invoke(feedGuid: String): Flow<Resource<List<ArticlesItem>>> = flow {
        try {
            emit(Resource.Loading())
            val articles = articleRepository.getArticlesForFeed(feedGuid)
            // A feed with no articles becomes Error rather than an empty Success.
            if(articles.isNotEmpty()){
                emit(Resource.Success(articles))
            }
            else{
                emit(Resource.Error("No articles were returned"))
            }
        }catch (e: Exception){
            // A thrown exception with no message is reported with the generic text.
            emit(Resource.Error(e.message ?: "There was an error"))
        }
    }
}
