package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.viewmodels.ArticleListViewModel

/**
 * Builds one view model for a news sub-section's page and keeps it for every caller. A
 * sub-section's page is its feed's article list, so the view model is ArticleListViewModel.
 */
class NewsSubsectionViewModelFactory(
    private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase
) : Factory<ArticleListViewModel> {

    private var articleListViewModel: ArticleListViewModel? = null

    override fun create(): ArticleListViewModel =
        articleListViewModel ?: ArticleListViewModel(getArticlesForFeedUseCase, bookmarkArticleUsecase)
            .also { articleListViewModel = it }
}
