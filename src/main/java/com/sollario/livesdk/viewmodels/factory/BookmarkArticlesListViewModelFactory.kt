package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.usecases.GetBookmarkedArticlesUseCase
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.viewmodels.BookmarkArticlesViewModel

/** Builds one BookmarkArticlesViewModel and keeps it for every caller. */
class BookmarkArticlesListViewModelFactory(
    private val sdkAudioHelper: SDKAudioHelper,
    private val getBookmarkedArticlesUseCase: GetBookmarkedArticlesUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val getSingleArticleUseCase: GetSingleArticleUseCase
) : Factory<BookmarkArticlesViewModel> {

    private var bookmarkArticlesViewModel: BookmarkArticlesViewModel? = null

    override fun create(): BookmarkArticlesViewModel =
        bookmarkArticlesViewModel ?: BookmarkArticlesViewModel(sdkAudioHelper, getBookmarkedArticlesUseCase, bookmarkArticleUsecase, getArticlesForFeedUseCase, getAppConfigResponseUseCase, getSingleArticleUseCase)
            .also { bookmarkArticlesViewModel = it }
}
