package com.sollario.livesdk.viewmodels

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.singltons.ShareSingleton
import com.sollario.livesdk.tracking.LiveAppTrackingManager
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetHtmlForCurrentPageUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.util.LiveSDKPreferences
import com.sollario.livesdk.util.translation.MessageBody
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import com.sollario.reader_sdk.component.text_to_speech.TTSDataParser
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The article viewer: the pager's articles (a feed's stored articles, or the single article the
 * screen was opened with, fetched again by its headline), each page's HTML, bookmarking, audio,
 * sharing and the font-size slider.
 */
class ArticleViewerViewModel(
    private val sdkAudioHelper: SDKAudioHelper,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val getArticlesForFeedInDBUseCase: GetArticlesForFeedInDBUseCase,
    private val getArticleByIdUseCase: GetArticleByIdUseCase,
    private val getHtmlForCurrentPageUseCase: GetHtmlForCurrentPageUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val getSingleArticleUseCase: GetSingleArticleUseCase
) : ViewModel() {

    /** The article as JSON when the screen opens a single article (a blank feed guid). */
    var articleJson: String = ""
    var feedGuid: String = ""
    var pageIndex: Int = 0
    var section: Int = 0
    var subSection: Int = 0
    var sectionName: String = ""
    var category: String = ""
    var appConfig: AppConfig? = null

    private val _articleList = MutableLiveData<List<ArticlesItem>>(emptyList())
    val articleList: LiveData<List<ArticlesItem>> get() = _articleList

    private val _sharedFlow = MutableSharedFlow<ScreenEvents>()
    val sharedFlow = _sharedFlow.asSharedFlow()

    /** Each page's HTML once fetched ("No Internet" when it could not be); its page shows it when it arrives. */
    val htmlCache = mutableStateMapOf<Int, String>()

    /** The MOST READ widget's headlines under each page: the first of its feed's stored articles (the Live screen fetches that feed). */
    val mostRead = mutableStateListOf<ArticlesItem>()

    var showSlider by mutableStateOf(false)
    var sliderPosition by mutableFloatStateOf(LiveSDKPreferences.getLong(TEXT_SIZE_KEY, 9L).toFloat())

    /** The id sent with article links of a logged-in reader. */
    val deviceId: String get() = SdkManagerInstance.getInstance()?.firebaseInstallationId ?: ""

    /**
     * Fills the pager: a feed's stored articles, or, with a blank feed guid, the article given as
     * JSON, fetched again by its feed and headline (the given one when that fails).
     */
    suspend fun populateArticlesList() {
        appConfig = getAppConfigResponseUseCase()
        appConfig?.mostReadSectionWidget?.let { widget ->
            getArticlesForFeedInDBUseCase(widget.feed ?: "").onEach {
                if (it is Resource.Success) mostRead.apply { clear(); addAll(articlesOnly(it.data).take(widget.count ?: 0)) }
            }.launchIn(viewModelScope)
        }
        if (feedGuid.isNotBlank()) {
            getArticlesForFeedInDBUseCase(feedGuid).collect {
                if (it is Resource.Success) _articleList.value = articlesOnly(it.data)
            }
        } else {
            val article = Gson().fromJson(articleJson, ArticlesItem::class.java) ?: return
            getSingleArticleUseCase(article.articleFeedGuid ?: "", article.headline).collect {
                when (it) {
                    is Resource.Success -> _articleList.value = listOf(it.data ?: article)
                    is Resource.Error -> _articleList.value = listOf(article)
                    is Resource.Loading -> {}
                }
            }
        }
    }

    /** Paged as the feed's cards count their place: adverts and section cards are no articles. */
    private fun articlesOnly(items: List<ArticlesItem>?) = items?.filter { item ->
        item.cardInfo?.cardPhone !in NON_ARTICLE_CARDS && item.cardInfo?.cardTablet !in NON_ARTICLE_CARDS
    } ?: emptyList()

    /** A tapped IN THIS SECTION headline: the pager turns to its page. */
    fun inSectionArticlePressed(index: Int) {
        viewModelScope.launch { _sharedFlow.emit(ScreenEvents.NavigateToInSectionArticle(index)) }
    }

    /** A tapped MOST READ headline opens in a new viewer over the widget's feed. */
    fun mostReadArticlePressed(index: Int) {
        val article = mostRead.getOrNull(index) ?: return
        val feed = appConfig?.mostReadSectionWidget?.feed ?: return
        viewModelScope.launch {
            _sharedFlow.emit(ScreenEvents.NavigateToMostReadArticle(" ", feed, index, section, subSection, sectionName, article.category.orEmpty().ifBlank { category }, article.getUniqueId()))
        }
    }

    /** The page's HTML: its web page when it has one, else its description. */
    fun fetchHTML(page: Int, context: Context) {
        val article = articleList.value?.getOrNull(page) ?: return
        val url = article.webViewURL
        if (url.isNullOrBlank()) {
            htmlCache[page] = article.description ?: ""
            return
        }
        getHtmlForCurrentPageUseCase(url)
            .onEach {
                when (it) {
                    is Resource.Success -> htmlCache[page] = it.data ?: ""
                    is Resource.Error -> htmlCache[page] = "No Internet"
                    is Resource.Loading -> {}
                }
            }
            .launchIn(viewModelScope)
    }

    /** Adds or removes the article's bookmark; the shown flag follows when it is stored. */
    fun bookmarkArticle(article: ArticlesItem) {
        bookmarkArticleUsecase(article.uniqueID ?: "", "ARTICLE")
            .catch { }
            .onEach {
                if (it is Resource.Success) {
                    article.bookmarkStatus = article.bookmarkStatus != true
                }
            }
            .launchIn(viewModelScope)
    }

    /** Plays the article's audio file, or reads its text when it has none. */
    fun pressedAudio(article: ArticlesItem?) {
        article ?: return
        val item: IAudioItem = if (article.audioFile.isNullOrEmpty()) {
            TTSData(
                article.getFeedUniqueId().replace("/", "").replace(":", ""),
                TTSDataParser.parseBodyContentAsText("${article.headline ?: ""}\n\n${article.description ?: ""}"),
                article.headline,
                article.imageURL,
                sectionName,
                0,
                article.category
            )
        } else {
            AudioItem(
                article.headline ?: "",
                article.audioLength?.toLong() ?: 0,
                article.audioLength?.toString() ?: "",
                article.audioFile,
                article.author ?: "",
                article.imageURL,
                sectionName,
                "audio_tts"
            )
        }
        SollaRioSdk.audioButtonPressed(item)
    }

    fun pressedShare(shared: Shareable, context: Context) {
        appConfig?.let { ShareSingleton.instance.share(context, it, shared.toArticleShare()) }
    }

    fun storeTextSizeValue() {
        LiveSDKPreferences.putLong(TEXT_SIZE_KEY, sliderPosition.toLong())
    }

    /** Opens the gallery of the article on screen (its images as URL-encoded JSON) at the [image] tapped, else at the first. */
    fun galleryPressed(image: String) {
        val images = articleList.value?.getOrNull(pageIndex)?.images ?: return
        val index = images.indexOfFirst { it?.image == image }.coerceAtLeast(0)
        viewModelScope.launch { _sharedFlow.emit(ScreenEvents.NavigateToGallery(Uri.encode(Gson().toJson(images)), index.toString())) }
    }

    /** A message from the article page's script: a tapped image opens the gallery; showHeader/hideHeader show or hide the action bar. */
    fun jsCallbackHandler(message: MessageBody) {
        when (message.type) {
            "imageClicked" -> galleryPressed(message.value ?: "")
            "showHeader" -> viewModelScope.launch { _sharedFlow.emit(ScreenEvents.SendActionBarStatus(true)) }
            "hideHeader" -> viewModelScope.launch { _sharedFlow.emit(ScreenEvents.SendActionBarStatus(false)) }
        }
    }

    /** The page's "AndroidInterface" bridge sends the same messages as its "Android" one. */
    fun androidInterfaceCallbackHandler(message: MessageBody) = jsCallbackHandler(message)

    fun subscribePressed() {
        val article = articleList.value?.getOrNull(pageIndex)
        ActionEventBus.sendActionEvent(
            ActionEvent(
                "SUBSCRIBE",
                hashMapOf(
                    "%PURCHASE_ARTICLE_ACCESS_LEVEL%" to (article?.contentAccessLevel ?: ""),
                    "%PURCHASE_ARTICLE_ID_TRIGGER%" to (article?.uniqueID ?: "")
                )
            )
        )
    }

    fun loginPressed() {
        ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT"))
    }

    /** A link in the article opens in the app's web view. */
    fun openUrl(url: String, context: Context) {
        ActionEventBus.sendActionEvent(ActionEvent("WEBPAGE", hashMapOf("URI" to url)))
    }

    fun trackArticleView(article: ArticlesItem, navigationType: String) {
        val params = articleEventParameters(article)
        params["%NAVIGATIONTYPE%"] = navigationType
        trackEvent("com.sollario.articleView", params)
    }

    fun trackArticleShareEvent(article: ArticlesItem) {
        trackEvent("com.sollario.articleSDK.share", articleEventParameters(article))
    }

    /** Called before the toggle: a bookmarked article is being removed. */
    fun trackArticleBookmarkEvent(article: ArticlesItem) {
        val event = if (article.bookmarkStatus == true) "com.sollario.articleSDK.bookmarkremoved" else "com.sollario.articleSDK.bookmark"
        trackEvent(event, articleEventParameters(article))
    }

    private fun articleEventParameters(article: ArticlesItem): HashMap<String, Any?> {
        val params = (SdkManagerInstance.getInstance()?.readerManager?.trackingManager as? LiveAppTrackingManager)
            ?.prepareArticleEventParameters(false, article, appConfig?.app?.contentAccessLevel as Map<String, String>?) ?: HashMap()
        params["%SECTION%"] = sectionName
        return params
    }

    private fun trackEvent(name: String, params: HashMap<String, Any?>) {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(name, params)
    }

    private companion object {
        const val TEXT_SIZE_KEY = "ARTICLE_TEXT_SIZE"
        /** The card types that LiveScreenCardItem and FeedPage leave out of an article's place in its feed. */
        val NON_ARTICLE_CARDS = listOf("Advert", "SectionGrid", "SectionRow", "SectionColumn", "SectionColumnAuthor")
    }
}
