/*
 * Fetches the HTML for one URL and reports it as a Flow of Loading followed by a single Success or
 * Error.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.ArticleRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetHtmlForCurrentPageUseCase(private val articleRepository: ArticleRepository) {
    operator fun invoke(url: String): Flow<Resource<String>> = flow {
        // The try is used as an expression, so the Success, empty-string and exception cases each
        // yield one Resource, which is emitted once below instead of in each branch.
        val articleHtml = try {
            emit(Resource.Loading())
            val html = articleRepository.getHtmlString(url)
            if(html.isNotEmpty()){
                Resource.Success(html)
            }
            else{
                Resource.Error("No Html Was Returned")
            }
        }catch (error: Exception){
            Resource.Error(message = error.message ?: "There was an error")
        }
        emit(articleHtml)
    }
}
