/*
 * Drives a search screen: it loads the app config to choose which search categories to offer, runs
 * article searches, page searches or both, and publishes the outcome as Compose state for the UI
 * to read. performSearch marks the state as loading, sends a tracking event and hands off to one
 * of three private search routines by category. Each routine cancels the collection held in
 * searchJob before storing its own, then replaces the whole SearchScreenState and the empty flag
 * as results arrive. Page searches first look up an edition through a reader content-manager
 * callback. appConfig is shared by category filtering, the paywall check, sharing and video setup,
 * so fetchConfig has to finish before those rely on it.
 */
package com.sollario.livesdk.viewmodels

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cnx.connatixplayersdk.external.ConnatixPlayerListener
import com.cnx.connatixplayersdk.external.ElementsPlayer
import com.cnx.connatixplayersdk.external.PlayerEvent
import com.google.gson.Gson
import com.sollario.livesdk.LastArticle
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.connatix.ConnatixHelper
import com.sollario.livesdk.network.volley.searchpages.Edition
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.screens.searchscreen.Category
import com.sollario.livesdk.screens.searchscreen.SearchScreenState
import com.sollario.livesdk.singltons.ShareSingleton
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.PerformSearchPagesUseCase
import com.sollario.livesdk.usecases.PerformSearchUseCase
import com.sollario.livesdk.usecases.RemoveSearchResultFromDatabaseUsecase
import com.sollario.livesdk.usecases.StoreSearchResultIntoDatabaseUsecase
import com.sollario.livesdk.util.tracking.LiveAppPropertyLabel
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.PublicationModel
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import com.sollario.reader_sdk.component.text_to_speech.TTSDataParser
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.zip

/**
 * Also acts as the listener for the video players it creates, so their events arrive at
 * receivedConnatixEvent.
 */
class SearchScreenViewModel(
        private val performSearchUseCase: PerformSearchUseCase,
        private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
        private val performSearchPagesUseCase: PerformSearchPagesUseCase,
        private val bookmarkArticleUseCase: BookmarkArticleUsecase,
        private val storeSearchResultIntoDBUsecase: StoreSearchResultIntoDatabaseUsecase,
        private val removeSearchResultFromDBUsecase: RemoveSearchResultFromDatabaseUsecase) : ViewModel(), AbstractViewModel, ConnatixPlayerListener {

    /**
     * Null until the coroutine in fetchConfig completes; pressedShare and getSectionByIndex need
     * it loaded, and selectCardData treats a null config as having no article paywall.
     */
    var appConfig: AppConfig? = null

    /**
     * A successful search replaces this value with a fresh SearchScreenState, so lists from the
     * previous category don't carry over; errors copy it and clear only their own category's list.
     */
    private val _searchScreenState: MutableState<SearchScreenState> = mutableStateOf(SearchScreenState())
    val searchScreenState: State<SearchScreenState> = _searchScreenState

    /**
     * True when the last search ended with nothing to show or with an error; resetEmptyState
     * clears it.
     */
    private val _searchResultsEmpty: MutableState<Boolean> = mutableStateOf(false)
    val searchResultsEmpty: State<Boolean> = _searchResultsEmpty

    /**
     * One-shot UI events with no replay and no buffer: emit returns at once and the event is
     * dropped when nothing is collecting.
     */
    private val _sharedFlow = MutableSharedFlow<ScreenEvents>()
    val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow.asSharedFlow()

    /**
     * Holds the text field's contents; performSearch takes its term as a parameter and does not
     * read this.
     */
    val searchQuery: MutableState<String> = mutableStateOf("")

    /**
     * Collection of the latest search's result flow; each search routine cancels it before
     * assigning its own.
     */
    private var searchJob: Job? = null


    /**
     * Categories offered on the screen, set by fetchConfig.
     */
    private val _catgories = MutableLiveData<List<Category>>()
    val catgories: LiveData<List<Category>>
        get() = _catgories

    /**
     * Loads the config, then keeps only the categories whose lowercased enum name appears in
     * searchOptionsOverride, in enum order. Example: an override of ["pages", "articles"] keeps
     * Pages and Articles and drops All, while an entry "Pages" would match nothing, since the list
     * entries are compared as written. A null or empty override shows every category.
     */
    fun fetchConfig() {
        viewModelScope.launch {
            appConfig = getAppConfigResponseUseCase()

            val overrideSearch = appConfig?.searchOptionsOverride
            val allCategories = Category.values().toList()
            if (overrideSearch != null && overrideSearch.isNotEmpty()) {
                val filteredCategories = allCategories.filter { category ->
                    println("Checking item: ${category.name}, in overrideSearch: ${overrideSearch.contains(category.name)}")
                    val containsCategory = overrideSearch?.contains(category.name.lowercase()) ?: false
                    containsCategory
                }
                _catgories.value = filteredCategories
            } else {
                _catgories.value = allCategories
            }
        }
    }

    /**
     * Must be called from a coroutine. Results are applied by flow collections launched on
     * viewModelScope, and those collections also clear isLoading. A category other than All, Pages
     * or Articles sets isLoading and tracks the query, but starts no search.
     */
    suspend fun performSearch(
            searchTerm: String,
            category: Category,
            startDate: String,
            endDate: String) {
        // A blank term returns before isLoading is set and before tracking, so nothing changes
        // on screen.
        if (searchTerm.isNullOrBlank()) return

        _searchScreenState.value = _searchScreenState.value.copy(isLoading = true)

        // The term is sent under two keys: the literal "%SEARCH_TERM%" key and the library's
        // search-query label.
        val properties = hashMapOf<String, Any?>(
                Pair("%SEARCH_TERM%", searchTerm),
                Pair(LiveAppPropertyLabel.SEARCH_QUERY, searchTerm)
        )
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent("app.search", properties)


        when (category) {
            Category.All -> {
                searchPagesAndArticles(searchTerm, startDate, endDate)
            }
            Category.Pages -> {
                searchPages(searchTerm, startDate, endDate)
            }
            Category.Articles -> {
                searchArticles(searchTerm)
            }
            else -> {}
        }
    }

    /**
     * When the config turns on the article paywall and the user is neither logged in nor
     * subscribed, the card is stored as the last opened article and a MYACCOUNT action is sent in
     * place of navigation. Otherwise a NavigateToSingleArticle event carries the card's JSON.
     */
    fun selectCardData(data: SearchData) {

        // Serialized once; the same string is stored in the paywall case and sent in the
        // navigation event.
        val json = Gson().toJson(data)

        viewModelScope.launch {
            val sdkManager = SdkManagerInstance.getInstance()
            val securityManager = sdkManager?.readerManager?.securityManager
            // Either a login or a subscription is enough; with no SDK manager both checks come out
            // false.
            val hasLoggedIn = securityManager?.isLoggedIn() == true || securityManager?.hasSubscription() == true
            if (appConfig?.subscriptions?.articlespaywall == true && !hasLoggedIn) {
                URLEncoder.encode(json, "UTF-8")
                val id = data.uniqueID
                // A missing id or section is passed as a single space; the other text fields are
                // always a single space and the numbers are always 0.
                val imgId = id ?: " "
                val section = data.section
                val sec = if (!section.isNullOrEmpty()) section else " "
                SollaRioSdk.setLastOpenedArticle(
                        LastArticle(
                                imgId,
                                json,
                                sec, " ", " ",
                                0,
                                0,
                                0
                        )
                )
                ActionEventBus.sendActionEvent(ActionEvent(event = "MYACCOUNT"))
                // Returning here skips the navigation event, so a paywalled card is never opened
                // directly.
                return@launch
            }


            // Without a uniqueID the article still opens from its JSON; the id goes as "".
            _sharedFlow.emit(ScreenEvents.NavigateToSingleArticle(
                    data.uniqueID ?: "",
                    json, data.section ?: "", data.category ?: ""
            ))
        }
    }

    /**
     * Clears the empty-results flag; when it is already false nothing is written.
     */
    fun resetEmptyState() {
        if (_searchResultsEmpty.value) {
            _searchResultsEmpty.value = false;
        }
    }

    /**
     * appConfig must be loaded before this is called, because the !! throws on null.
     */
    override fun pressedShare(shared: Shareable, context: Context) {
        ShareSingleton.instance.share(context, appConfig!!, shared.toArticleShare())
    }

    /**
     * videoId is not used; the player gets this view model as its listener, and pair.first and
     * pair.second are passed on in that order.
     */
    override fun createPlayer(context: Context, videoId: ArticleCardData?, pair: Pair<Int, Int>): ElementsPlayer {
        return ConnatixHelper().setupPlayer(context, this, pair.first, pair.second)
    }

    /**
     * Without a loaded config nothing happens and the callback is not run.
     */
    override fun updatePlayer(connatixPlayer: ElementsPlayer, cardData: ArticleCardData, function: () -> Unit) {
        appConfig?.let {
            ConnatixHelper().setVideo(connatixPlayer, it, cardData)
            function.invoke()
        }
    }

    /**
     * Player events are received but ignored.
     */
    override fun receivedConnatixEvent(event: PlayerEvent) {
    }

    /**
     * With no audio file, builds text-to-speech data from the headline and description joined by a
     * blank line; otherwise wraps the recorded file. Either item goes to
     * SollaRioSdk.audioButtonPressed.
     */
    fun pressedAudio(card: SearchData) {
        val audioItem: IAudioItem =
                if (card.audioFile.isNullOrEmpty()) {
                    val paragraphs = TTSDataParser.parseBodyContentAsText(
                            ((card.headline ?: "") + "\n\n" + (card.description ?: ""))
                    )
                    TTSData(
                            if (card.uniqueID.isNullOrEmpty()) card.articleId else {
                                card.feedUniqueId.replace("/", "")
                                        .replace(":", "")
                            },
                            paragraphs,
                            card.headline,
                            card.imageURL,
                            card.section,
                            0,
                            card.category
                    )
                } else {
                    AudioItem(
                            articleHeadline = card.headline ?: "",
                            audioLength = card.audioLength?.toLong() ?: 0,
                            audioLengthString = card.audioLength.toString(),
                            audio = card.audioFile,
                            artist = card.author ?: "",
                            imageURL = card.imageURL,
                            topic = card.section ?: "",
                            type = "audio_tts"
                    )
                }

        SollaRioSdk.audioButtonPressed(audioItem)
    }

    fun changeArticleBookmarkStatus(article: SearchData) {
        bookmarkArticle(article)
    }

    /**
     * The flag is flipped before the request, so onEach reads the new value when it decides
     * whether to store or remove the local copy. Errors from the use case are swallowed by catch,
     * and the flag stays flipped.
     */
    private fun bookmarkArticle(article: SearchData) {
        article.bookmarkStatus = !article.bookmarkStatus
        bookmarkArticleUseCase.invoke(
                article.uniqueId,
                "ARTICLE"
        )
                .catch { }
                .onEach {
                    // Keep the locally stored search results in line with the bookmark state
                    if (article.bookmarkStatus) {
                        storeSearchResultIntoDBUsecase(article)
                    } else {
                        removeSearchResultFromDBUsecase(article)
                    }
                }
                .launchIn(viewModelScope)
    }


    private suspend fun searchPagesAndArticles(
            searchTerm: String,
            startDate: String,
            endDate: String) {
        // Uses the first archive whose first item has type "replica", and that item's guid as the
        // publication id. With no such archive the empty id still goes to the lookup.
        val archive = appConfig?.archive?.find { current ->
            current.items?.get(0)?.type == "replica"
        }
        val publicationId: String = archive?.items?.get(0)?.guid ?: ""
        withContext(Dispatchers.IO) { //offload
            // The callback runs with the publication's first edition, or with no edition when the
            // lookup fails or finds none. The search flows are launched on viewModelScope, so only
            // the publication lookup runs inside the IO context.
            getEditionIdForPublication(publicationId) { editionId ->
                viewModelScope.launch {
                    searchJob?.cancel()
                    // zip pairs the nth article emission with the nth page emission and stops when
                    // either flow completes. Every pair, whatever its Resource states, rebuilds
                    // the state with isLoading false, and a side that is not Success counts as
                    // having no results.
                    searchJob = performSearchUseCase(searchTerm)
                            .zip(performSearchPagesUseCase(editionId, searchTerm, startDate, endDate)) { articleResults, pageResults ->
                                Pair(articleResults, pageResults)
                            }
                            .onEach { result ->
                                val articleSearchResults = result.first
                                val pageSearchResults = result.second
                                val articles: MutableList<SearchData> = mutableListOf()
                                if (articleSearchResults is Resource.Success) {
                                    articleSearchResults.data?.let { data ->
                                        for (x in data) {
                                            articles.add(x)
                                        }
                                    }
                                }

                                val pages: List<Edition> =
                                        if (pageSearchResults is Resource.Success) {
                                            pageSearchResults.data?.toList() ?: emptyList()
                                        } else {
                                            emptyList()
                                        }

                                // Example: 3 articles paired with an Error for pages shows the 3
                                // articles and leaves the flag false; the flag is true only when
                                // neither side has entries.
                                _searchResultsEmpty.value = (articles.isNullOrEmpty() && pages.isNullOrEmpty())

                                _searchScreenState.value = SearchScreenState(
                                        isLoading = false,
                                        searchArticleResults = articles,
                                        searchPageResults = pages
                                )
                                // The count is read back from the state just set, so it covers
                                // both lists together.
                                trackSearchResultEvent(searchTerm, _searchScreenState.value.resultCount.toString())
                            }
                            .launchIn(viewModelScope)
                }
            }
        }
    }

    /**
     * Uses the same archive and edition lookup as searchPagesAndArticles, but only page results
     * are collected.
     */
    private suspend fun searchPages(
            searchTerm: String,
            startDate: String,
            endDate: String) {
        val archive = appConfig?.archive?.find { current ->
            current.items?.get(0)?.type == "replica"
        }

        val publicationId: String = archive?.items?.get(0)?.guid ?: ""
        withContext(Dispatchers.IO) { //offload
            getEditionIdForPublication(publicationId) { editionId ->
                viewModelScope.launch {
                    searchJob?.cancel()
                    // Unlike the combined search, an Error here keeps any article results already
                    // in the state and clears only the pages; any other emission changes nothing.
                    searchJob = performSearchPagesUseCase(editionId, searchTerm, startDate, endDate)
                            .onEach { result ->
                                when (result) {
                                    is Resource.Success -> {
                                        val pages: List<Edition> = result.data?.toList() ?: emptyList()
                                        _searchResultsEmpty.value = pages.isEmpty()
                                        _searchScreenState.value = SearchScreenState(
                                                isLoading = false,
                                                searchPageResults = pages
                                        )
                                        trackSearchResultEvent(searchTerm, _searchScreenState.value.resultCount.toString())
                                    }
                                    is Resource.Error -> {
                                        _searchResultsEmpty.value = true
                                        _searchScreenState.value = _searchScreenState.value.copy(
                                                isLoading = false, searchPageResults = listOf()
                                        )
                                    }
                                    else -> {}
                                }
                            }
                            .launchIn(viewModelScope)
                }
            }
        }

    }

    /**
     * No publication lookup is needed, so collection starts at once on viewModelScope. A Loading
     * emission leaves isLoading as performSearch set it, until a Success or Error arrives.
     */
    private suspend fun searchArticles(searchTerm: String) {
        searchJob?.cancel()
        searchJob = performSearchUseCase(searchTerm)
                .onEach { result ->
                    when (result) {
                        is Resource.Success -> {
                            val articles: MutableList<SearchData> = mutableListOf()
                            result.data?.forEach { i ->
                                articles.add(i)
                            }
                            _searchResultsEmpty.value = articles.isNullOrEmpty()
                            _searchScreenState.value = SearchScreenState(
                                    isLoading = false,
                                    searchArticleResults = articles.toList()
                            )
                            trackSearchResultEvent(searchTerm, _searchScreenState.value.resultCount.toString())
                        }
                        is Resource.Loading -> {

                        }
                        is Resource.Error -> {
                            _searchResultsEmpty.value = true
                            _searchScreenState.value = _searchScreenState.value.copy(
                                    isLoading = false, searchArticleResults = listOf()
                            )
                        }
                        else -> {}
                    }
                }
                .launchIn(viewModelScope)
    }

    /**
     * Needs appConfig loaded; returns null when the config has no sections.
     */
    fun getSectionByIndex(section: Int): String? {
        return appConfig!!.sections?.get(section)?.name
    }

    /**
     * Asks the reader content manager for the publication and answers through resultCallback with
     * an edition guid, or "" on failure. When the SDK manager, reader manager or content manager
     * is null, the call is skipped and the callback never runs, so no search starts.
     */
    private fun getEditionIdForPublication(publicationId: String, resultCallback: (String) -> Unit) {
        val contentOptions = ContentOptions()
        contentOptions.uniqueId = publicationId

        SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getPublication(contentOptions,
                object : IContentManager.IContentListener<PublicationModel> {
                    override fun deliverContent(content: PublicationModel?) {
                        // Only the first edition of the publication is used; with none, no edition is
                        // searched and no pages are found.
                        resultCallback(content?.editions?.firstOrNull()?.editionGuid ?: "")
                    }

                    override fun failed(exception: ContentException?) {
                        resultCallback("")
                    }
                })
    }

    fun selectEdition(edition: Edition) {
        // Clears the last opened article, then either opens the reader at the edition's page when
        // access is granted or sends the user to the account screen.
        SollaRioSdk.setLastOpenedArticle(null)
        if (hasAccessToEdition(edition)) {
            var contentOsptions = ContentOptions()
            contentOsptions.layoutId = R.id.reader_fragment_target
            // A pnum that is not a number opens page 0.
            contentOsptions.pageNum = edition.pnum.toIntOrNull() ?: 0
            ReaderManagerInstance.getInstance().loadReader(ReaderManagerInstance.getInstance().activity,
                    edition.eid, contentOsptions, null)
        } else {
            loginForEdition()
        }
    }

    fun hasAccessToEdition(edition: Edition): Boolean {
        // Asks the reader's security manager about the "Reader" feature, passing the edition's eid
        // and pbid.
        return ReaderManagerInstance.getInstance().securityManager.hasAccess("Reader", false, edition.eid, edition.pbid)
    }

    fun loginForEdition() {
        // Sends the same MYACCOUNT action as the article paywall in selectCardData.
        ActionEventBus.sendActionEvent(ActionEvent(event = "MYACCOUNT"))
    }


    /**
     * Sent with an empty property map.
     */
    fun trackSearchScreenEvent() {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
                "com.sollario.feedEdition.searchScreen",
                HashMap()
        )
    }

    /**
     * Unlike the app.search event sent when a search starts, this one also carries the result
     * count, passed as text.
     */
    fun trackSearchResultEvent(searchQuery: String, resultCount: String) {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
                "com.sollario.articleSDK.search",
                hashMapOf(
                        Pair<String, String>("%SEARCH_TERM%", searchQuery),
                        Pair<String, String>("%SEARCH_COUNT%", resultCount),
                )
        )
    }
}
