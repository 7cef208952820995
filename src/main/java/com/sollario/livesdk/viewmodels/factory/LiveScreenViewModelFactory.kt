/*
 * Builds the live screen's view model from ten injected collaborators and caches it, so every call
 * to create after the first returns the same instance. The factory holds the single reference
 * itself; whoever keeps this factory keeps that instance alive. Each dependency is passed through
 * unchanged, in the constructor order that LiveScreenViewModel expects.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.usecases.GetLatestArticlesUseCase
import com.sollario.livesdk.usecases.GetReplicaArticleUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

class LiveScreenViewModelFactory(private val sdkAudioHelper: SDKAudioHelper,
                                 private val deepLinkHelper: DeepLinkManager,
                                 private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
                                 private val bookmarkArticleUsecase: BookmarkArticleUsecase,
                                 private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
                                 private val getLatestArticlesUseCase: GetLatestArticlesUseCase,
                                 private val getSingleArticleUseCase: GetSingleArticleUseCase,
                                 private val getReplicaArticleUseCase: GetReplicaArticleUseCase,
                                 private val getArticlesForFeedInDBUseCase: GetArticlesForFeedInDBUseCase,
                                 private val getArticleByIdUseCase: GetArticleByIdUseCase):Factory<LiveScreenViewModel> {

    /**
     * Cached instance, null until the first call to create; it is never cleared afterwards.
     */
    private var liveScreenViewModel:LiveScreenViewModel? = null

    override fun create(): LiveScreenViewModel {
        // The elvis operator returns the cached view model when one exists; only when the field is
        // still null does the run block construct, store and return a new one.
        return liveScreenViewModel ?: run {
               liveScreenViewModel = LiveScreenViewModel(
                                                sdkAudioHelper,
                                                deepLinkHelper,
                                                getAppConfigResponseUseCase,
                                                bookmarkArticleUsecase,
                                                getArticlesForFeedUseCase,
                                                getLatestArticlesUseCase,
                                                getSingleArticleUseCase,
                                                getReplicaArticleUseCase,
                                                getArticlesForFeedInDBUseCase,
                                                getArticleByIdUseCase)
                                                // The field was assigned on the line above, so the
                                                // non-null assertion reads it back as the result of
                                                // the run block.
                                                liveScreenViewModel!!
        }
    }
}
