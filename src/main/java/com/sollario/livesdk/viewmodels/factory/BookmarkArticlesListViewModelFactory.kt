/*
 * Creates a new BookmarkArticlesViewModel on each create call from six injected parts, passed in
 * constructor order. No instance is cached, so each caller gets its own list and state, while all
 * of them share the same audio helper and use cases.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.usecases.GetBookmarkedArticlesUseCase
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.viewmodels.BookmarkArticlesViewModel

/** Builds a BookmarkArticlesViewModel for each caller: the saved articles' page and the videos' page each list their own. */
class BookmarkArticlesListViewModelFactory(
    private val sdkAudioHelper: SDKAudioHelper,
    private val getBookmarkedArticlesUseCase: GetBookmarkedArticlesUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val getSingleArticleUseCase: GetSingleArticleUseCase
) : Factory<BookmarkArticlesViewModel> {

    /**
     * Two calls give two unrelated view models, so a screen must keep the one it gets to see its
     * own changes.
     */
    override fun create(): BookmarkArticlesViewModel =
        BookmarkArticlesViewModel(sdkAudioHelper, getBookmarkedArticlesUseCase, bookmarkArticleUsecase, getArticlesForFeedUseCase, getAppConfigResponseUseCase, getSingleArticleUseCase)
}
