package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetHtmlForCurrentPageUseCase
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

/** Builds one ArticleViewerViewModel and keeps it for every caller. */
class ArticleViewerViewModelFactory(
    private val sdkAudioHelper: SDKAudioHelper,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val getArticlesForFeedInDBUseCase: GetArticlesForFeedInDBUseCase,
    private val getArticleByIdUseCase: GetArticleByIdUseCase,
    private val getHtmlForCurrentPageUseCase: GetHtmlForCurrentPageUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val getSingleArticleUseCase: GetSingleArticleUseCase
) : Factory<ArticleViewerViewModel> {

    private var articleViewerViewModel: ArticleViewerViewModel? = null

    override fun create(): ArticleViewerViewModel =
        articleViewerViewModel ?: ArticleViewerViewModel(sdkAudioHelper, getAppConfigResponseUseCase, getArticlesForFeedInDBUseCase, getArticleByIdUseCase, getHtmlForCurrentPageUseCase, bookmarkArticleUsecase, getSingleArticleUseCase)
            .also { articleViewerViewModel = it }
}
