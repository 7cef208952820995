package com.sollario.livesdk.usecases

import com.google.gson.Gson
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Fetches one article of a feed by its headline from the articles API: Loading, then Success with
 * the article or Error.
 */
class GetSingleArticleUseCase(private val api: SollaRioApi) {
    operator fun invoke(feedGuid: String, headline: String?): Flow<Resource<ArticlesItem?>> = flow {
        emit(Resource.Loading())
        val result: Resource<ArticlesItem?> = try {
            val json = api.getSingleArticle(feedGuid, headline)
            val article = Gson().fromJson(json, ArticlesItem::class.java)
            if (article != null) Resource.Success(article) else Resource.Error("No article was returned")
        } catch (e: Exception) {
            Resource.Error(e.message ?: "There was an error getting the article")
        }
        emit(result)
    }
}
