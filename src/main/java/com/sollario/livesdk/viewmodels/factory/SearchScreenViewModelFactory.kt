/*
 * Caches one SearchScreenViewModel built from six injected search, bookmark and config use cases,
 * and lets the screen drop that cache. create returns the cached instance while one is held. After
 * destroyViewModel, the next create builds a new instance.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.PerformSearchPagesUseCase
import com.sollario.livesdk.usecases.PerformSearchUseCase
import com.sollario.livesdk.usecases.RemoveSearchResultFromDatabaseUsecase
import com.sollario.livesdk.usecases.StoreSearchResultIntoDatabaseUsecase
import com.sollario.livesdk.viewmodels.SearchScreenViewModel

/**
 * Builds one SearchScreenViewModel and keeps it until the search screen leaves
 * ([destroyViewModel]), so the next visit starts a fresh search.
 */
class SearchScreenViewModelFactory(
    private val performSearchUseCase: PerformSearchUseCase,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val performSearchPagesUseCase: PerformSearchPagesUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val storeSearchResultIntoDatabaseUsecase: StoreSearchResultIntoDatabaseUsecase,
    private val removeSearchResultFromDatabaseUsecase: RemoveSearchResultFromDatabaseUsecase
) : Factory<SearchScreenViewModel> {

    /**
     * Cleared only by destroyViewModel; the next create fills it again.
     */
    private var searchScreenViewModel: SearchScreenViewModel? = null

    override fun create(): SearchScreenViewModel =
        searchScreenViewModel ?: SearchScreenViewModel(
            performSearchUseCase,
            getAppConfigResponseUseCase,
            performSearchPagesUseCase,
            bookmarkArticleUsecase,
            storeSearchResultIntoDatabaseUsecase,
            removeSearchResultFromDatabaseUsecase
        ).also { searchScreenViewModel = it }

    /**
     * Only forgets the reference. The old instance is neither cleared nor cancelled here, and
     * anyone still holding it keeps using it.
     */
    fun destroyViewModel() {
        searchScreenViewModel = null
    }
}
