/*
 * Lazily builds a LiveScreenViewModel from ten injected parts: the audio helper, the deep-link
 * manager and eight use cases. Every create call on this factory then returns that same instance.
 * The cache belongs to this factory object only, so a different factory that builds the same type
 * keeps an instance of its own.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.usecases.GetLatestArticlesUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.usecases.GetReplicaArticleUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/** Builds a live screen view model of its own (apart from LiveScreenViewModelFactory's shared one) and keeps it for every caller of this factory. */
class LiveScreenRevisitedViewModelFactory(
    private val sdkAudioHelper: SDKAudioHelper,
    private val deepLinkHelper: DeepLinkManager,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
    private val getLatestArticlesUseCase: GetLatestArticlesUseCase,
    private val getSingleArticleUseCase: GetSingleArticleUseCase,
    private val getReplicaArticleUseCase: GetReplicaArticleUseCase,
    private val getArticlesForFeedInDBUseCase: GetArticlesForFeedInDBUseCase,
    private val getArticleByIdUseCase: GetArticleByIdUseCase
) : Factory<LiveScreenViewModel> {

    /**
     * Never reset; the first instance serves every later create call for as long as this factory
     * lives.
     */
    private var liveScreenViewModel: LiveScreenViewModel? = null

    /**
     * All ten parts are passed in the constructor's order; the Elvis operator skips construction
     * once the field is set.
     */
    override fun create(): LiveScreenViewModel =
        liveScreenViewModel ?: LiveScreenViewModel(sdkAudioHelper, deepLinkHelper, getAppConfigResponseUseCase, bookmarkArticleUsecase, getArticlesForFeedUseCase, getLatestArticlesUseCase, getSingleArticleUseCase, getReplicaArticleUseCase, getArticlesForFeedInDBUseCase, getArticleByIdUseCase)
            .also { liveScreenViewModel = it }
}
