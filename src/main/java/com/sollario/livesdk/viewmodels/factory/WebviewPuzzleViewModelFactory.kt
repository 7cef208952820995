/*
 * Keeps a single WebviewPuzzleViewModel built from three use cases, so every create() call after
 * the first returns the same instance and the state it holds.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.BookmarkWebviewPuzzleUsecase
import com.sollario.livesdk.usecases.GetBookmarkWebviewPuzzleUsecase
import com.sollario.livesdk.usecases.GetWebviewPuzzleDataUsecase
import com.sollario.livesdk.viewmodels.WebviewPuzzleViewModel

/** Builds one WebviewPuzzleViewModel and keeps it for every caller (list, viewer, My content). */
class WebviewPuzzleViewModelFactory(
    private val getWebviewPuzzleDataUsecase: GetWebviewPuzzleDataUsecase,
    private val bookmarkWebviewPuzzleUsecase: BookmarkWebviewPuzzleUsecase,
    private val getBookmarkWebviewPuzzleUsecase: GetBookmarkWebviewPuzzleUsecase
) : Factory<WebviewPuzzleViewModel> {

    /**
     * Null until the first create(); after that it holds the shared instance for as long as the
     * factory lives.
     */
    private var webviewPuzzleViewModel: WebviewPuzzleViewModel? = null

    /**
     * The also block stores the new instance before returning it, so the constructor runs only
     * once.
     */
    override fun create(): WebviewPuzzleViewModel =
        webviewPuzzleViewModel ?: WebviewPuzzleViewModel(
            getWebviewPuzzleDataUsecase, bookmarkWebviewPuzzleUsecase, getBookmarkWebviewPuzzleUsecase
        ).also { webviewPuzzleViewModel = it }
}
