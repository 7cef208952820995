/*
 * Hands out a fresh ArticleViewerViewModel on every create call, passing the seven injected parts
 * straight through in constructor order. Nothing is cached, so two viewer screens never share
 * view-model state. The injected parts themselves are the same instances for every view model
 * built.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetHtmlForCurrentPageUseCase
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

/** Builds a new ArticleViewerViewModel for each viewer screen, so no page of an earlier article list is kept. */
class ArticleViewerViewModelFactory(
    private val sdkAudioHelper: SDKAudioHelper,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val getArticlesForFeedInDBUseCase: GetArticlesForFeedInDBUseCase,
    private val getArticleByIdUseCase: GetArticleByIdUseCase,
    private val getHtmlForCurrentPageUseCase: GetHtmlForCurrentPageUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val getSingleArticleUseCase: GetSingleArticleUseCase
) : Factory<ArticleViewerViewModel> {

    /**
     * No field keeps the result, so the caller owns the returned view model, and calling create
     * twice for one screen gives two unrelated instances.
     */
    override fun create(): ArticleViewerViewModel =
        ArticleViewerViewModel(sdkAudioHelper, getAppConfigResponseUseCase, getArticlesForFeedInDBUseCase, getArticleByIdUseCase, getHtmlForCurrentPageUseCase, bookmarkArticleUsecase, getSingleArticleUseCase)
}
