/*
 * Shows the user's bookmarked items. It loads the app config and the bookmark flow, turns each
 * bookmark into an ArticleCardData, and keeps the cards of one type in a Compose state list.
 * Remove, click, audio and share actions each start their own flow in viewModelScope and update
 * that list, emit a one-shot navigation event, or hand work to the SDK singletons.
 * getBookmarkedArticles sets appConfig and the section-name cache, which section lookup, sharing
 * and player updates read afterwards. pressedShare dereferences appConfig with !!, so a load must
 * finish before a logged-in or subscribed user shares.
 */
package com.sollario.livesdk.viewmodels

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cnx.connatixplayersdk.external.ConnatixPlayerListener
import com.cnx.connatixplayersdk.external.ElementsPlayer
import com.cnx.connatixplayersdk.external.PlayerEvent
import com.google.gson.Gson
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.media.connatix.ConnatixHelper
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.screens.mycontent.BookmarkArticlesListScreenState
import com.sollario.livesdk.singltons.ShareSingleton
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.usecases.GetBookmarkedArticlesUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import com.sollario.reader_sdk.component.text_to_speech.TTSDataParser
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class BookmarkArticlesViewModel(
    val sdkAudioHelper: SDKAudioHelper,
    private val getBookmarkedArticlesUseCase: GetBookmarkedArticlesUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val getSingleArticleUseCase: GetSingleArticleUseCase
) : ViewModel(), AbstractViewModel, ConnatixPlayerListener {
    /**
     * Set by getBookmarkedArticles. While it is null, section names resolve to "" and updatePlayer
     * does nothing.
     */
    var appConfig: AppConfig? = null
    /**
     * Caches feed guid to section name and is replaced with an empty map on each load. It stays
     * null until the first load, so the cache is never written before then.
     */
    var feedGuidToSectionNameMap: HashMap<String, String>? = null

    /**
     * Only the Error branch replaces this state, storing the message or a default text. Success
     * updates articlesList instead.
     */
    private val _state = MutableStateFlow(
        BookmarkArticlesListScreenState()
    )
    val state = _state.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()
    /**
     * Carries one-shot navigation events. With the default replay of zero, an event emitted while
     * nothing collects is lost.
     */
    private val _sharedFlow = MutableSharedFlow<ScreenEvents>()
    val sharedFlow = _sharedFlow.asSharedFlow()

    /**
     * A snapshot-state list, so Compose recomposes when cards are cleared, added or removed.
     */
    val articlesList = mutableStateListOf<ArticleCardData>()

    /**
     * Suspends only to fetch the config. The bookmark flow is launched in viewModelScope, so the
     * function returns once collection has started, and each call adds another collector.
     */
    suspend fun getBookmarkedArticles(isVideos: Boolean = false) {
        appConfig = getAppConfigResponseUseCase.invoke()
        feedGuidToSectionNameMap = HashMap()
        // tempList lives outside onEach and is cleared at the start of each Success emission.
        val tempList = mutableListOf<ArticleCardData>()
        getBookmarkedArticlesUseCase.invoke().onEach { response ->
            when (response) {
                is Resource.Error -> {
                    _isLoading.value = false
                    _state.value = BookmarkArticlesListScreenState(
                        error = response.message ?: "An error happened"
                    )
                }

                is Resource.Loading -> {
                    _isLoading.value = true
                }

                is Resource.Success -> {
                    _isLoading.value = false
                    // Every Success carries the full bookmark set, so cards from a previous
                    // emission are dropped before rebuilding.
                    tempList.clear()
                    // The first bookmark with a given uniqueID is kept and later duplicates are
                    // skipped. For example, ids A, B, A give two cards, A then B.
                    val seen = LinkedHashSet<String>()
                    response.data?.forEach { bookmarkedArticle ->
                        try {
                            if (seen.contains(bookmarkedArticle.uniqueID)) {
                                return@forEach
                            }
                            seen.add(bookmarkedArticle.uniqueID ?: "")
                            // The image is the first image's thumbnail, then that image's full
                            // URL, and falls back to imageURL only when images is null or empty.
                            // The video id and URL come from the first video, or are "" when there
                            // is none.
                            tempList.add(
                                ArticleCardData(
                                    bookmarkedArticle.uniqueID ?: "",
                                    bookmarkedArticle.bookmarkType,
                                    bookmarkedArticle.articleFeedGuid ?: "",
                                    bookmarkedArticle.headline ?: "",
                                    bookmarkedArticle.shareLink ?: "",
                                    getSectionNameForFeedGuid(bookmarkedArticle.articleFeedGuid) ?: "",
                                    bookmarkedArticle.images.let { images ->
                                        if (!images.isNullOrEmpty()) images[0]?.thumbnailImage ?: images[0]?.image
                                        else bookmarkedArticle.imageURL
                                    },
                                    bookmarkedArticle.publishDateTime,
                                    bookmarkedArticle.audioFile,
                                    bookmarkedArticle.bookmarkStatus == true,
                                    bookmarkedArticle.audioLength,
                                    videoId = bookmarkedArticle.videos?.takeIf { it.isNotEmpty() }?.get(0)?.videId ?: "",
                                    videoURL = bookmarkedArticle.videos?.takeIf { it.isNotEmpty() }?.get(0)?.viedeoURL ?: "",
                                    cardInfo = bookmarkedArticle.cardInfo,
                                    headlineStyle = bookmarkedArticle.cardInfo?.headlineStyle,
                                    sectionNameStyle = bookmarkedArticle.cardInfo?.sectionNameStyle,
                                    authorsNameStyle = bookmarkedArticle.cardInfo?.authorsNameStyle,
                                    storySnippetStyle = bookmarkedArticle.cardInfo?.storySnippetStyle
                                )
                            )
                        } catch (e: Exception) {
                            // A bookmark that throws while mapping is skipped, and the remaining
                            // bookmarks are still processed.
                            e.printStackTrace()
                        }
                    }
                    // Only cards whose bookmarkType is exactly "ARTICLE", or exactly "VIDEO" when
                    // isVideos is set, reach the list. Any other type is dropped. The list is
                    // replaced on every Success.
                    articlesList.clear()
                    // Example: types ARTICLE, VIDEO, ARTICLE with isVideos false leave two cards,
                    // and with isVideos true leave one.
                    articlesList.addAll(tempList.filter { if (!isVideos) it.bookmarkType == "ARTICLE" else it.bookmarkType == "VIDEO" })
                }

            }
        }.launchIn(viewModelScope)
    }

    /**
     * Checks the cache first, then scans appConfig sections in order. For each section it tries
     * the section's own feedguid, then its nested data entries. The first match that has a
     * non-null name is cached and returned. Example: a guid matching a nested entry named "Sports"
     * returns "Sports", and the next call is answered from the map.
     */
    private fun getSectionNameForFeedGuid(articleFeedGuid: String?): String? {
        if (articleFeedGuid != null && feedGuidToSectionNameMap?.containsKey(articleFeedGuid) == true) {
            return feedGuidToSectionNameMap?.get(articleFeedGuid)
        } else if (articleFeedGuid != null && appConfig != null && appConfig?.sections != null) {
            for (section in appConfig?.sections!!) {
                section?.let {
                    // A matching section with a null name does not stop the search; its data
                    // entries are still checked.
                    if (section.feedguid == articleFeedGuid) {
                        section.name?.let {
                            feedGuidToSectionNameMap?.put(articleFeedGuid, it)
                            return it
                        }
                    }
                    it.data?.forEach { data ->
                        if (data != null) {
                            if (data.feedguid == articleFeedGuid) {
                                data.name?.let {
                                    feedGuidToSectionNameMap?.put(articleFeedGuid, it)
                                    return it
                                }
                            }
                        }
                    }
                }
            }
        }
        // No match returns "" rather than null.
        return ""
    }

    /**
     * Asks the use case to unbookmark by articleId and type. Errors and exceptions are swallowed,
     * so the card stays listed unless Success arrives.
     */
    fun removeBookmarkedItem(article: ArticleCardData) {
        bookmarkArticleUsecase.invoke(
            article.articleId,
            article.bookmarkType //For article add "ARTICLE" or for video add "VIDEO"
        ).catch {

        }.onEach { response ->
            when (response) {
                is Resource.Error -> {
                }

                is Resource.Loading -> {

                }

                is Resource.Success -> {
                    article.getUniqueId().let {
                        // The card is found by its unique id (the encoded share link), not
                        // articleId.
                        val itemIndex = articlesList.indexOfFirst { article ->
                            article.getUniqueId() == it
                        }
                        // If the card was already removed, for example by an earlier Success, the
                        // index is -1 and nothing changes.
                        if (itemIndex != -1) {
                            articlesList.removeAt(itemIndex)
                        }
                    }
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Fetches the whole feed to find the full article by uniqueID, then serializes it. If no
     * article matches, Gson serializes null as the text "null".
     */
    fun articleClicked(feedGuid: String, articleId: String, index: Int) {
        getArticlesForFeedUseCase.invoke(feedGuid).catch {

        }.onEach {
            when (it) {
                is Resource.Loading -> {

                }

                is Resource.Success -> {
                    val articleToSend = it.data?.firstOrNull { article ->
                        article.uniqueID == articleId
                    }
                    viewModelScope.launch {
                        articlesList.toList()
                        val rawArticleJson = Gson().toJson(articleToSend)
                        // The JSON is URL-encoded so it can be carried as a navigation argument,
                        // which navigation decodes to the JSON as written.
                        val encodedJsonString = Uri.encode(rawArticleJson)
                        // The card is matched by articleId in the visible list. If none is found,
                        // no navigation event is emitted.
                        val article = articlesList.firstOrNull { article ->
                            article.articleId == articleId
                        }
                        if (article != null) {
                            // The search term is the category, but a blank category falls back to
                            // the section name, and a null category gives "". Example: category "
                            // " with section "Sports" gives "Sports".
                            val searchTerm = article.category?.let { category ->
                                if (category.isBlank()) article.sectionName else category
                            } ?: ""
                            _sharedFlow.emit(
                                ScreenEvents.NavigateToSingleArticle(
                                    articleId,
                                    encodedJsonString,
                                    article.sectionName,
                                    searchTerm
                                )
                            )
                        }
                    }

                }

                is Resource.Error -> {
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Only uniqueID is filled from the card's articleId; every other ArticlesItem field keeps its
     * constructor default.
     */
    fun cardDateToArticleItem(card: ArticleCardData): ArticlesItem {
        return ArticlesItem(
            uniqueID = card.articleId
        )
    }

    /**
     * Sharing needs a security manager that reports a login or a subscription. In every other
     * case, including a missing manager, a MYACCOUNT action event is sent instead.
     */
    override fun pressedShare(shared: Shareable, context: Context) {
        ReaderManagerInstance.getInstance().getSecurityManager()?.let {
            if (it.isLoggedIn() || it.hasSubscription()) {
                // appConfig must already be loaded here, because the !! throws if it is null.
                ShareSingleton.instance
                    .share(context, appConfig!!, shared.toArticleShare())
            } else {
                ActionEventBus.sendActionEvent(
                    ActionEvent(
                        "MYACCOUNT",
                        HashMap()
                    )
                )
            }
        } ?: run {
            ActionEventBus.sendActionEvent(
                ActionEvent(
                    "MYACCOUNT",
                    HashMap()
                )
            )
        }
    }

    /**
     * Resolves the card's full article from its feed by headline and sends it to the SDK audio
     * player. When the card, its guid or its headline is null, or no article matches, nothing is
     * played.
     */
    fun pressedAudio(card: ArticleCardData?) {
        findArticleInFeed(card?.articleFeedGuid, card?.articleHeadline, callback = { articleItem ->
            articleItem?.let { item ->
                val audioItem: IAudioItem = if (item.audioFile.isNullOrEmpty()) {
                    // Case 1: audio file is empty → use TTSData
                    val bodyText = TTSDataParser.parseBodyContentAsText(
                        ((item.headline ?: "") + "\n\n" + (item.description ?: ""))
                    )
                    // The id is the feed unique id with every "/" and ":" removed. For example
                    // "a/b:c" becomes "abc".
                    TTSData(
                        item.getFeedUniqueId().replace("/", "")?.replace(":", ""),
                        bodyText,
                        item.headline,
                        item.imageURL,
                        card?.sectionName,
                        0,
                        item.category
                    )
                } else {
                    // Case 2: otherwise → use AudioItem
                    AudioItem(
                        item.headline ?: "",
                        item.audioLength?.toLong() ?: 0,
                        item.audioLength?.toString() ?: "",
                        item.audioFile,
                        item.author ?: "",
                        item.imageURL,
                        card?.sectionName ?: "",
                        "audio_tts"
                    )
                }

                // Pass whichever one we created
                SollaRioSdk.audioButtonPressed(audioItem)
            }
        })
    }

    /**
     * Looks up the article with the given headline in the feed and passes it, or null, to the callback.
     */
    private fun findArticleInFeed(
        articleFeedGuid: String? = null,
        articleHeadline: String? = null,
        callback: (ArticlesItem?) -> Unit
    ) {
        // When either argument is null, no flow starts and the callback is never invoked.
        if (articleFeedGuid != null && articleHeadline != null) {
            getArticlesForFeedUseCase.invoke(articleFeedGuid).catch {
                // An exception in the flow is reported to the caller as null.
                callback(null)
            }.onEach {
                when (it) {
                    is Resource.Loading -> {

                    }

                    is Resource.Error -> {
                        callback(null)
                    }

                    is Resource.Success -> {

                        // The first article whose headline equals the given one wins. The callback
                        // runs once per Success emission.
                        val articleToSend = it.data?.firstOrNull { article ->
                            article.headline == articleHeadline
                        }
                        callback(articleToSend)
                    }
                }
            }.launchIn(viewModelScope)
        }
    }

    /**
     * Loads a single article and passes it, or null, to the callback.
     */
    private fun findSingleArticle(
        articleFeedGuid: String? = null,
        articleHeadline: String? = null,
        callback: (ArticlesItem?) -> Unit
    ) {
        // As with findArticleInFeed, a null argument means no call and no callback.
        if (articleFeedGuid != null && articleHeadline != null) {
            getSingleArticleUseCase.invoke(
                articleFeedGuid, articleHeadline
            ).onEach { response ->
                when (response) {
                    is Resource.Loading -> {

                    }

                    is Resource.Error -> {
                        callback(null)
                    }

                    is Resource.Success -> {
                        // response.data is passed as is, so the callback can receive null on
                        // Success too.
                        callback(response.data)
                    }
                }
            }.launchIn(viewModelScope)
        }
    }

    /**
     * Passes this ViewModel as the listener, so player events arrive in receivedConnatixEvent. The
     * pair's first and second values are passed in that order.
     */
    override fun createPlayer(
        context: Context,
        videoId: ArticleCardData?,
        size: Pair<Int, Int>
    ): ElementsPlayer {
        val connatixHelper = ConnatixHelper()
        return connatixHelper.setupPlayer(context, this, size.first, size.second)
    }

    override fun updatePlayer(
        connatixPlayer: ElementsPlayer,
        cardData: ArticleCardData,
        function: () -> Unit
    ) {
        // A new helper is created per call, so no helper state is kept between players.
        val connatixHelper = ConnatixHelper()
        // Without a loaded appConfig, the video is not set and the completion function is not
        // called.
        appConfig?.let {
            connatixHelper.setVideo(connatixPlayer, it, cardData)
            function()
        }
    }

    /**
     * Player events are received and ignored.
     */
    override fun receivedConnatixEvent(event: PlayerEvent) {

    }

    // Tracks an article share event
    fun trackArticleShareEvent(article: ArticleCardData?) {
        // A null article sends no event.
        article?.let {
            val params = prepareArticleEventParameters(article)
            // Get the tracking manager instance
            val trackingManager = ReaderManagerInstance.getInstance()?.getTrackingManager()  as? ISdkTrackingManager
            trackingManager?.trackEvent("com.sollario.articleSDK.share", params)
        }
    }
    /**
     * Keys are percent-wrapped names. entitlements is turned to text with toString, so a null
     * value becomes "null". A null article gives an empty map.
     */
    private fun prepareArticleEventParameters(article: ArticleCardData?): HashMap<String, Any?> {
        return if (article != null) {
            hashMapOf(
                "%SHARE_LINK%" to article.shareLink,
                "%UNIQUE_ID%" to article.getFeedUniqueId(),
                "%HEADLINE%" to article.articleHeadline,
                "%BYLINE%" to article.byline,
                "%ARTICLE_ENTITLEMENTS%" to article.entitlements.toString(),
                "%DATE%" to article.publishedDate,
                "%SECTION%" to article.sectionName,
                "%PURCHASE_ARTICLE_ACCESS_LEVEL%" to article.contentAccessLevel,
                "%ARTICLE_AUTHOR%" to article.author
            )
        } else {
            hashMapOf()
        }
    }
}
