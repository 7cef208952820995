/*
 * Exposes an article feed to Compose as one immutable ArticleListState, rebuilt on every emission
 * from the feed use case. Loading, Success and Error results each replace the whole state, so a
 * loading emission clears previously shown articles and errors, and only one feed collection runs
 * at a time.
 */
package com.sollario.livesdk.viewmodels

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.screens.live.ArticleListState
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ArticleListViewModel(
    private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase
) : ViewModel() {

    private val _state = mutableStateOf(ArticleListState())
    val state: State<ArticleListState> = _state

    private var articlesJob: Job? = null

    /**
     * Each call cancels the previous collection and starts a new one in viewModelScope, so
     * only the latest feed writes state.
     */
    fun getArticlesForSubSection(feedGuid: String) {
        articlesJob?.cancel()
        articlesJob = getArticlesForFeedUseCase(feedGuid)
            .catch {
                _state.value = ArticleListState(error = "There was an error getting the articles");
            }
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {
                        // A success with null data shows an empty list rather than keeping earlier
                        // articles.
                        _state.value = ArticleListState(articles = result.data ?: emptyList())
                    }

                    is Resource.Error -> {
                        _state.value =
                            ArticleListState(error = result.message ?: "There was an error getting the articles")
                    }

                    is Resource.Loading -> {
                        _state.value = ArticleListState(isLoading = true)
                    }
                }
            }.launchIn(viewModelScope)
    }
}
