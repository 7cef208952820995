/*
 * Lazily builds a single ArticleListViewModel from the feed and bookmark use cases and returns
 * that same instance on every later create call.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.viewmodels.ArticleListViewModel

/** Builds one ArticleListViewModel (a sub-section's article list) and keeps it for every caller. */
class ArticlesListViewModelFactory(
    private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase
) : Factory<ArticleListViewModel> {

    /**
     * Null until the first create; nothing clears it, so the instance lasts as long as this
     * factory.
     */
    private var articleListViewModel: ArticleListViewModel? = null

    override fun create(): ArticleListViewModel =
        articleListViewModel ?: ArticleListViewModel(getArticlesForFeedUseCase, bookmarkArticleUsecase)
            .also { articleListViewModel = it }
}
