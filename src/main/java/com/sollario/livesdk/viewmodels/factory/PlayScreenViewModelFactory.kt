/*
 * Lazily builds a PlayScreenViewModel from four injected use cases, passed in constructor order.
 * That same instance is returned on every later create call.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.PlayScreenViewModel

/** Builds one PlayScreenViewModel and keeps it for every caller. */
class PlayScreenViewModelFactory(
    private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
    private val getArticleByIdUseCase: GetArticleByIdUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : Factory<PlayScreenViewModel> {

    /**
     * Null until the first create; afterwards every caller gets this instance and shares its
     * state.
     */
    private var playScreenViewModel: PlayScreenViewModel? = null

    override fun create(): PlayScreenViewModel =
        playScreenViewModel ?: PlayScreenViewModel(getArticlesForFeedUseCase, getArticleByIdUseCase, bookmarkArticleUsecase, getAppConfigResponseUseCase)
            .also { playScreenViewModel = it }
}
