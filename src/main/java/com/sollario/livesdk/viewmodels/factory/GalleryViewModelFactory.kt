/*
 * Lazily builds a GalleryViewModel from the config use case and the article repository and returns
 * the same instance on every later create call.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.repository.ArticleRepository
import com.sollario.livesdk.viewmodels.GalleryViewModel

/** Builds one GalleryViewModel and keeps it for every caller. */
class GalleryViewModelFactory(
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val articleRepository: ArticleRepository
) : Factory<GalleryViewModel> {

    /**
     * Set by the first create and never cleared, so callers share it.
     */
    private var galleryViewModel: GalleryViewModel? = null

    override fun create(): GalleryViewModel =
        galleryViewModel ?: GalleryViewModel(getAppConfigResponseUseCase, articleRepository)
            .also { galleryViewModel = it }
}
