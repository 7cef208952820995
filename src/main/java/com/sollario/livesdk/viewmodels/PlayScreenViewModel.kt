/*
 * Drives a media play screen: on creation it loads the app configuration, and from that config
 * getMediaItems builds the tab list and hasAccess decides paywalls. It also turns an article feed
 * into renderable cards, cached per feed id. The UI observes the loading flag, the config-ready
 * flag, the tab list and the per-feed card map. Share, bookmark and audio actions go through the
 * reader SDK's security manager and the action event bus, which gets a "MYACCOUNT" event when
 * access is refused. getMediaItems and hasAccess read appConfig, so the screen should call them
 * once appConfigFetched turns true.
 */
package com.sollario.livesdk.viewmodels

import android.content.Context
import android.util.Log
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
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.screens.play.MediaItems
import com.sollario.livesdk.singltons.ShareSingleton
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import com.sollario.reader_sdk.component.text_to_speech.TTSDataParser
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import java.util.Stack
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Takes its use cases through the constructor. Nothing here builds tabs on its own after the
 * config arrives, so the screen has to call getMediaItems itself.
 */
class PlayScreenViewModel(private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
                          private val getArticleByIdUseCase: GetArticleByIdUseCase,
                          private val bookmarkArticleUsecase: BookmarkArticleUsecase,
                          private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase) : ViewModel() {

    /**
     * Stays null until getAppConfig finishes. It is a public var, so outside code can also replace
     * it.
     */
    var appConfig: AppConfig? = null

    private val _sectionList = MutableLiveData<List<MediaItems>>(emptyList())
    val sectionsList: LiveData<List<MediaItems>>
        get() = _sectionList

    /**
     * Maps a feed guid to the cards built for it. It is null until fetchFeaturedVideos first
     * resets it to an empty map.
     */
    private val _mPageCacheLiveData = MutableLiveData<Map<String, List<CardsToRender>>?>()
    val mPageCacheLiveData: LiveData<Map<String, List<CardsToRender>>?>
        get() = _mPageCacheLiveData

    /**
     * Set true on Loading. Set false on Error, on a thrown exception, or on a Success that carries
     * data.
     */
    private var _isLoading = MutableStateFlow<Boolean>(false)
    val isLoading: StateFlow<Boolean>
        get() = _isLoading.asStateFlow()

    private var _appConfigFetched = MutableStateFlow<Boolean>(false)
    val appConfigFetched : StateFlow<Boolean>
        get() = _appConfigFetched.asStateFlow()

    init {
        // Runs once per ViewModel instance. If the ViewModel is cleared before the call returns,
        // the coroutine is cancelled and appConfigFetched stays false.
        viewModelScope.launch {
            getAppConfig()
        }
    }

    private suspend fun getAppConfig(){
        // If the use case throws, the line below never runs and the ready flag stays false.
        appConfig = getAppConfigResponseUseCase()
        _appConfigFetched.value = true
    }

    /**
     * Builds the tabs in the order of appConfig.media. Each entry's type is upper-cased and
     * compared with each MediaItems type, so an unknown type is skipped. The tab name is written
     * onto the shared MediaItems value. Two PODCAST entries named "A" then "B" therefore add
     * PODCAST twice, and both show "B".
     */
    fun getMediaItems(){
        val sectionList = mutableListOf<MediaItems>()
        appConfig?.media?.forEach {
            val type = it?.type?.uppercase()
            when (type) {
                MediaItems.PODCAST.type -> {
                    // A missing tabName becomes an empty name rather than null.
                    MediaItems.PODCAST.dynamicName = it?.tabName ?: ""
                    sectionList.add(MediaItems.PODCAST)
                }
                MediaItems.WEBVIEW.type -> {
                    MediaItems.WEBVIEW.dynamicName = it?.tabName ?: ""
                    sectionList.add(MediaItems.WEBVIEW)
                }
                MediaItems.PUZZLE.type -> {
                    MediaItems.PUZZLE.dynamicName = it?.tabName ?: ""
                    sectionList.add(MediaItems.PUZZLE)
                } MediaItems.VIDEO.type -> {
                    MediaItems.VIDEO.dynamicName = it?.tabName ?: ""
                    sectionList.add(MediaItems.VIDEO)
                }
            }
        }

        //hack to display puzzle tab by default
        if(appConfig?.media?.isEmpty() == true){
            // This fallback runs only when media is present but empty; a null media list or null
            // config leaves no tabs. The puzzle tab is added when a puzzles block exists, or else
            // when either the puzzle guid or the puzzle url is non-empty. With neither, the list
            // stays empty.
            if(appConfig?.puzzles == null){
                if(!appConfig?.app?.puzzleappguid.isNullOrEmpty()){
                    sectionList.add(MediaItems.PUZZLE)
                }else if(!appConfig?.app?.puzzlerurl.isNullOrEmpty()){
                    sectionList.add(MediaItems.PUZZLE)
                }
            }else{
                sectionList.add(MediaItems.PUZZLE)
            }
        }
        // Uses setValue, so this must be called on the main thread.
        _sectionList.value = sectionList
    }

    fun fetchFeaturedVideos(feedGuid: String){
        // Starting from an empty map gives processArticles a non-null map to copy. Without it, the
        // first Success would find a null map and post nothing.
        _mPageCacheLiveData.value = emptyMap()
        // Each call starts a new collection in viewModelScope; earlier collections are not
        // cancelled here. A Success whose data is null leaves isLoading unchanged.
        getArticlesForFeedUseCase(feedGuid)
            .catch { _isLoading.value = false }
            .onEach {
                when(it){
                    is Resource.Success -> {
                        it.data?.let {
                            processArticles(it, "", feedGuid)
                            _isLoading.value = false
                        }
                    }
                    is Resource.Loading -> {
                        _isLoading.value = true
                    }
                    is Resource.Error -> {
                        _isLoading.value = false
                    }
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Turns articles into cards in their original order. Consecutive DoubleArticleCard articles
     * are paired two per card, a lone one gets a card of its own, and every other article gets one
     * card each.
     */
    private fun populateCards(
            sectionName: String,
            feedGuid: String,
            articles: List<ArticlesItem>
    ): ArrayList<CardsToRender>{
        val articleCards: ArrayList<CardsToRender> = ArrayList<CardsToRender>()
        var articlesStack = Stack<ArticlesItem>()
        articlesStack.addAll(articles)
        // After addAll the last article is on top, so reversing puts the first article on top. For
        // [A, B, C], pop returns A, then B, then C.
        articlesStack.reverse()
        // Position numbering skips adverts. For [Story, Advert, Story], the first story gets 0.
        // The advert decrements the counter back to 0 and gets 0, and the second story gets 1.
        var articleIndex = 0
        while (!articlesStack.isEmpty()) {

            var article: ArticlesItem = articlesStack.pop()

            //[begin] - Check if article is a double article
            if (article.cardInfo?.cardPhone == "DoubleArticleCard") {

                //Render Double Article Card.
                val articleCard = CardsToRender(feedGuid, sectionName,
                        article.cardInfo?.cardPhone ?: "",
                        article.category ?: sectionName, ArrayList())
                val cardData = CreateCardData(article, sectionName,feedGuid, articleIndex)
                articleCard.articleCards.add(cardData)
                articleIndex++

                //[begin] - Check if next card is Double Article
                if (!articlesStack.isEmpty() &&  articlesStack.peek().cardInfo?.cardPhone == "DoubleArticleCard") {
                    //Second Article in Card.
                    article = articlesStack.pop()
                    // With three double articles in a row, the first two share a card. The third
                    // starts a new card and only gets a partner if a fourth follows.
                    val cardData = CreateCardData(article, sectionName,feedGuid, articleIndex)
                    articleCard.articleCards.add(cardData)
                    articleIndex++
                }
                //[end] - Check if next card is Double Article

                //Add completed card to arrayList
                articleCards.add(articleCard)
            } else {

                if (article.cardInfo?.cardPhone == "SectionRow"
                        || article.cardInfo?.cardPhone == "SectionColumn"
                        || article.cardInfo?.cardPhone == "SectionGrid") {

                }

                //Advert Card
                if (article.cardInfo?.cardPhone == "Advert") {
                    // Offsets the increment below, so an advert shares its index with the item
                    // before it and does not move later positions.
                    articleIndex--
                }

                // The card's category falls back to sectionName. fetchFeaturedVideos passes an
                // empty sectionName.
                val articleCard = CardsToRender(feedGuid, sectionName,
                        article.cardInfo?.cardPhone
                                ?: "",
                        article.category
                                ?: sectionName, ArrayList())
                val cardData =
                        CreateCardData(article, sectionName,feedGuid, articleIndex)
                articleCard.articleCards.add(cardData)
                articleCards.add(articleCard)
                articleIndex++
            }
        }

        return articleCards
    }

    private fun processArticles(articles: List<ArticlesItem>, sectionName: String, feedGuid: String){

        // Copies the current map and replaces only this feed's entry, so cards for other feeds
        // stay. If the map is null, nothing is posted.
        val articleCards = populateCards(sectionName, feedGuid, articles)
        val mPageCache = _mPageCacheLiveData?.value?.toMutableMap()
        mPageCache?.put(feedGuid, articleCards)
        _mPageCacheLiveData.postValue(mPageCache)
    }


    /**
     * Flattens one article into the card model. Missing ids, headlines, share links and video
     * fields become empty strings, while most other fields pass through as they are, nulls
     * included.
     */
    private fun CreateCardData(
        articlesItem: ArticlesItem,
        sectionName: String,
        feedUniqueId: String,
        articleIndex: Int
    ):ArticleCardData{
        val articleId = articlesItem.uniqueID ?: ""
        val headline = articlesItem.headline ?: ""
        val shareLink = articlesItem.shareLink ?: ""

        var imageUrl: String?
        val images = articlesItem.images
        // The image is taken from the first image's thumbnail, then from its full image. imageURL
        // is used only when the list is null or empty. So a non-empty list whose first image has
        // neither gives a null card image.
        if (!images.isNullOrEmpty()) {
            val image = images[0]
            imageUrl = image?.thumbnailImage ?: image?.image
        } else {
            imageUrl = articlesItem.imageURL
        }
        val cardImage = imageUrl

        // Only the first video is used.
        val featuredVideoItem = articlesItem.videos?.firstOrNull()
        val featuredVideoId = featuredVideoItem?.videId ?: ""
        val featuredVideoUrl = featuredVideoItem?.viedeoURL ?: ""

        val publishDate = articlesItem.publishDateTime
        val audioFile = articlesItem.audioFile
        val audioLength = articlesItem.audioLength

        // A null bookmark status counts as not bookmarked.
        val bookmarkStatus = articlesItem.bookmarkStatus == true

        val cardInfo = articlesItem.cardInfo
        val isPremium = articlesItem.entitlements

        val byLine = articlesItem.byline
        val authorNames = articlesItem.author
        val authorImages = articlesItem.authorImage
        val showAuthor = articlesItem.cardInfo?.section?.showAuthorName ?: false
        val showAuthorImage = articlesItem.cardInfo?.section?.showAuthorName ?: false

        val showReadMore = articlesItem.cardInfo?.section?.showReadMore ?: false
        // An empty or null category falls back to the given sectionName.
        val sectionNameFeed = if ((articlesItem.category.isNullOrEmpty())) sectionName else articlesItem.category

        val styleSectionName: String? = cardInfo?.sectionNameStyle
        val styleAuthorName: String? = cardInfo?.authorsNameStyle
        val styleStorySnippet: String? = cardInfo?.storySnippetStyle
        val styleHeadline: String? = cardInfo?.headlineStyle
        // The arguments are positional up to the style fields, so their order must match the
        // ArticleCardData constructor. Two slots are passed as empty strings.
        return ArticleCardData(articleId,"", feedUniqueId,
                headline, shareLink, sectionName, cardImage, publishDate, audioFile, bookmarkStatus, audioLength, "",
                featuredVideoId, featuredVideoUrl, cardInfo, articleIndex, isPremium, byLine, authorNames,
                authorImages, showAuthorImage, showAuthor, showReadMore, sectionNameFeed, headlineStyle = styleHeadline, sectionNameStyle = styleSectionName, authorsNameStyle = styleAuthorName, storySnippetStyle = styleStorySnippet)
    }

    fun pressedShare(shared: Shareable,context: Context,type: MediaItems){
        // hasAccess returns true when the tab is paywalled and the user has no App access. In that
        // case the account event is sent instead of sharing.
        if(hasAccess(type)){
            ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT"))
        }else{
            ShareSingleton.instance.share(context, appConfig!!, shared.toArticleShare())
        }
    }

    fun changeArticleBookmarkStatus(
        article: ArticleCardData,
        bookmarkType: String,
        cardJson: String = ""
    ){
        // bookmarkArticle is not suspending, so this only runs it from viewModelScope; the request
        // itself runs in its own collection.
        viewModelScope.launch {
            bookmarkArticle(article, bookmarkType, cardJson)
        }
    }

     private fun bookmarkArticle(
         article: ArticleCardData,
         bookmarkType: String,
         cardJson: String = ""
     ){
        Gson().toJson(article)
        // The flag is flipped before the request so the card updates at once. It mutates the
        // passed object, so every holder of this ArticleCardData sees the change.
        article.isBookmarked = !article.isBookmarked

        bookmarkArticleUsecase(article.articleId, bookmarkType, cardJson)
            .catch {
            }.onEach {
                // Revert the optimistic toggle when the request fails
                if (it is Resource.Error) {
                    article.isBookmarked = !article.isBookmarked
                }
            }.launchIn(viewModelScope)
    }

    fun pressedAudio(card: ArticleCardData?){
        // A null SDK instance or security manager counts as neither logged in nor subscribed, so
        // it leads to the account event.
        val securityManager = ReaderManagerInstance.getInstance()?.securityManager

        if(!(securityManager?.isLoggedIn() == true || securityManager?.hasSubscription() == true)){
            ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT"))
        }else{
            // A null card or a null articleId does nothing.
            card?.let { cardData ->
                val articleId = cardData.articleId
                when{
                    articleId != null ->{
                        // The full article is fetched by id, because the card lacks the body and
                        // audio fields that playback needs.
                        getArticleByIdUseCase(articleId)
                            .catch { }
                            .onEach {
                                when(it){
                                    is Resource.Error -> {
                                        // The tag comes from the String class, so it logs as
                                        // "String".
                                        Log.e(articleId::class.java.simpleName,"Replica article not found "+articleId)
                                    }
                                    is Resource.Loading -> {

                                    }
                                    is Resource.Success -> {
                                        it.data?.let {
                                            // Text-to-speech is used when audioFile is null or
                                            // empty.
                                            var ttsData: IAudioItem = if(it.audioFile.isNullOrEmpty()){
                                                // Headline and description are joined with a blank
                                                // line between them, with nulls read as empty.
                                                val articleText = TTSDataParser.parseBodyContentAsText((it.headline ?: "") +"\n\n"+ (it.description ?: ""))
                                                // Slashes and colons are removed from the feed id,
                                                // so "a/b:c" becomes "abc".
                                                val feedId = it.getFeedUniqueId().replace("/","")?.replace(":","")
                                                TTSData(feedId,
                                                    articleText,
                                                    it.headline,
                                                    it.imageURL,
                                                    cardData.sectionName,
                                                    0,
                                                    it.category,
                                                )
                                            }else {
                                                // A null audioLength becomes 0 for the number and an
                                                // empty string for the label.
                                                AudioItem(
                                                    articleHeadline = it.headline ?: "",
                                                    audioLength = it.audioLength?.toLong()?: 0,
                                                    audioLengthString = if (it.audioLength != null) "${it.audioLength}" else "",
                                                    audio = it.audioFile,
                                                    artist = it.author ?: "",
                                                    imageURL = it.imageURL,
                                                    topic = cardData.sectionName,
                                                    type = "audio_tts"
                                                )
                                            }
                                            // Both kinds of item go through the same IAudioItem
                                            // entry point.
                                            SollaRioSdk.audioButtonPressed(ttsData)
                                        }
                                    }
                                }
                            }.launchIn(viewModelScope)
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the tab is paywalled and the user lacks App access. WEBVIEW and VIDEO
     * both read the video paywall flag. A null config means no paywall, so the result is false.
     */
    fun hasAccess(type: MediaItems): Boolean {
        // A missing SDK instance or security manager counts as no access.
        val hasSubscription = ReaderManagerInstance.getInstance()?.securityManager?.hasAccess("App","","") ?: false
        var tabPayWalled = false
        when(type){
            MediaItems.PODCAST -> {
                tabPayWalled = (appConfig?.subscriptions?.podcastspaywall == true)
            }
            MediaItems.PUZZLE -> {
                tabPayWalled = (appConfig?.subscriptions?.puzzlespaywall == true)
            }
            MediaItems.WEBVIEW  -> {
                tabPayWalled = (appConfig?.subscriptions?.videospaywall == true)
            } MediaItems.VIDEO -> {
                tabPayWalled = (appConfig?.subscriptions?.videospaywall == true)
            }

        }
        return  !hasSubscription && tabPayWalled
    }

    /**
     * Sends screenName with an empty map, and only when the tracking manager implements
     * ISdkTrackingManager; otherwise nothing is tracked.
     */
    fun trackOpeningTab(podcastTitle:String, screenName: String) {
        var map = HashMap<String, Any>()
        val trackingManager = ReaderManagerInstance.getInstance()?.trackingManager
        if(trackingManager is ISdkTrackingManager){
            trackingManager.trackEvent(screenName,map)
        }
    }
}
