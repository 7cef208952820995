/*
 * Lazily builds a BookmarkedPagesViewModel from the config use case and returns the same instance
 * on every create call after the first.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.BookmarkedPagesViewModel

/** Builds one BookmarkedPagesViewModel and keeps it for every caller. */
class BookmarkedPagesViewModelFactory(
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : Factory<BookmarkedPagesViewModel> {

    /**
     * Set once by create and never cleared while this factory lives.
     */
    private var bookmarkedPagesViewModel: BookmarkedPagesViewModel? = null

    override fun create(): BookmarkedPagesViewModel =
        bookmarkedPagesViewModel ?: BookmarkedPagesViewModel(getAppConfigResponseUseCase)
            .also { bookmarkedPagesViewModel = it }
}
