/*
 * Drives a paged news feed whose pages are the data items of the sections in the app config.
 * getSectionsFromConfig loads the config, filters and reorders its sections by the saved topic
 * preference, appends feed tabs and sub-tab feeds, and builds a map from section name to
 * SubSectionItem; each data item in that map is one pager page. Several helpers convert between a
 * flat page index and a (section, subsection) position by walking that map in insertion order, so
 * they agree with sectionsList only while both keep the same section order. Articles are fetched
 * per feed guid through use-case flows, grouped into cards by populateCards and cached under the
 * guid in the page cache LiveData. One-off UI events go out on sharedFlow, bookmark actions arrive
 * through ActionEventBus collectors started in init, video cards reuse players held in playerMap,
 * and the tracking helpers send section, article and navigation events to the reader SDK's
 * tracking manager.
 */
package com.sollario.livesdk.viewmodels

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import android.app.Application
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.datastore.preferences.core.stringPreferencesKey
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
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.data.FollowingSectionData
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.media.connatix.ConnatixHelper
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.singltons.ShareSingleton
import com.sollario.livesdk.tracking.LiveAppTrackingManager
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.usecases.GetLatestArticlesUseCase
import com.sollario.livesdk.usecases.GetReplicaArticleUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.util.shared.SdkSdkSharedPrefsHelperImpl
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import java.io.IOException
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Implements ConnatixPlayerListener so that createPlayerListener can hand this same instance to
 * every player it sets up.
 */
open class LiveScreenViewModel(private val sdkAudioHelper: SDKAudioHelper,
                                 private val deepLinkHelper: DeepLinkManager,
                                 private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
                                 private val bookmarkArticleUsecase: BookmarkArticleUsecase,
                                 private val getArticlesForFeedUseCase:GetArticlesForFeedUseCase,
                                 private val getLatestArticlesUseCase:GetLatestArticlesUseCase,
                                 private val getSingleArticleUseCase:GetSingleArticleUseCase,
                                 private val getReplicaArticleUseCase:GetReplicaArticleUseCase,
                                 private val getArticlesForFeedInDBUseCase: GetArticlesForFeedInDBUseCase,
                                 private val getArticleByIdUseCase:GetArticleByIdUseCase
) : AbstractViewModel, ViewModel(), ConnatixPlayerListener {

    /**
     * Set by getSectionsFromConfig. updatePlayer does nothing while it is null, and pressedShare
     * asserts it is non-null, so a config must be loaded before either of them runs.
     */
    var appConfig: AppConfig? = null
    /**
     * Feed guid loaded by updateArticleList. getSectionsFromConfig fills it from the first section
     * only while it is still null, so a later config load keeps the earlier value.
     */
    var currentFeedGuid: String? = null
    /**
     * Taken from the first section's name, and only on the load that also sets currentFeedGuid for
     * the first time.
     */
    var currentSectionName: String? = null
    /**
     * True after a config load that left no sections at all; getSectionsFromConfig resets it to
     * false before each check.
     */
    var showNoTopics: Boolean = false
    /**
     * Epoch milliseconds of the last successful fetch, from fetchArticlesForSubSection or
     * refreshArticles. At 0 the elapsed time is huge, so the first refresh never hits a time
     * limit.
     */
    private var timeStampSinceLastRefresh = 0L


    /**
     * createPlayer uses this to build players (setupPlayer), and updatePlayer uses it to load a
     * video into a player (setVideo).
     */
    val c = ConnatixHelper()

        private var tempSectionName: String = ""
    //Holds Videos we loaded, tracking true means we loaded
    val setVideos = hashMapOf<String,Boolean>()
    /**
     * Keyed by videoId, like setVideos. It keeps the player together with its listener, so
     * createPlayer can return the same view for a card on the same screen instead of building
     * another.
     */
    val playerMap = hashMapOf<String, Pair<ElementsPlayer, ConnatixPlayerListener>>()


    /**
     * A copy of the config sections taken before topic filtering and before feed tabs are
     * appended; addSection appends to it later. findSectionIndexUsingFeedGuid only counts entries
     * of sectionsList that are also found here.
     */
    private var _allSectionList = MutableLiveData<List<SectionsItem?>>(emptyList())
    val allSectionsList: LiveData<List<SectionsItem?>> get() = _allSectionList


    /**
     * Maps each feed guid to its cards. An empty list under a guid marks a fetch in progress, so
     * fetchArticlesForSubSection does not start a second one; processArticles later replaces the
     * marker with the built cards.
     */
    val _mPageCacheLiveData = MutableLiveData<Map<String, List<CardsToRender>>>(emptyMap())
    val mPageCacheLiveData: LiveData<Map<String, List<CardsToRender>>> get() = _mPageCacheLiveData



    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms. A refreshArticles call that is neither a pull nor an
     * auto refresh returns without fetching if the last success is newer than this.
     */
    private val maximumTimeAllowedBetweenRefresh:Long = 1000L * 60 * 60 * 6 //6 hours

    /**
     * Set by getTotalPageCount to the number of pages counted in the subsection map.
     */
    private val _pageCount = MutableLiveData<Int>()
    val pageCount: LiveData<Int> get() = _pageCount

    /**
     * Starts at 0 and changes only through setLastPageIndex.
     */
    private val _lastPageIndex =  MutableLiveData<Int>(0)
    val lastPageIndex: LiveData<Int> get() = _lastPageIndex

    //contain our sections from our app config
    var _sectionList = MutableLiveData<List<SectionsItem?>>(emptyList())
    /**
     * After getSectionsFromConfig it holds the followed sections in the saved order, followed by
     * the appended feed tabs. Its order must match the subsection map, because
     * findSectionAndSubsectionIndex reads this list while the page helpers read the map.
     */
    val sectionsList: LiveData<List<SectionsItem?>> get() = _sectionList

    //contain our articles seen on a feed page
    var _articlesList = MutableLiveData<List<ArticlesItem>>(emptyList())
    /**
     * Holds the feed of currentFeedGuid, filled by updateArticleList; the cards each page shows
     * come from the page cache instead.
     */
    val articlesList: LiveData<List<ArticlesItem>> get() = _articlesList


    //this is to fire an event such as a toast back to the UI
    private val _sharedFlow = MutableSharedFlow<ScreenEvents>()
    /**
     * The flow has no replay and no extra buffer. An event emitted while nothing collects is
     * dropped, and with collectors present emit suspends until each of them has taken the event.
     */
    val sharedFlow = _sharedFlow.asSharedFlow()

    // Holds the subsections for each section
    private val _subSectionsMapLiveData = MutableLiveData<Map<String, List<SubSectionItem>>>()
    /**
     * Keys follow the order of sectionsList, because the map is a LinkedHashMap built in list
     * order. Each value holds the one SubSectionItem built for that section, whose subSections are
     * the section's data items.
     */
    val subSectionsMapLiveData: LiveData<Map<String, List<SubSectionItem>>> get() = _subSectionsMapLiveData


    /**
     * Set to true when getSectionsFromConfig finishes, including when no sections remain; this
     * class never sets it back to false.
     */
    private var _loadedSections= MutableLiveData(false)
    /**
     * -1 means that no section has been selected yet.
     */
    var previousSectionIndex = -1 // To store the previous selected section index


    val loadedSections: MutableLiveData<Boolean>
        get() = _loadedSections

    // The live screen shows no section filter: nothing sets these, so a scroll to a section never waits for one.
    val showingFilter: State<Boolean> = mutableStateOf(false)
    val feedSectionsOnly: State<List<FeedSection>> = mutableStateOf(emptyList())
    val isHandlingFilter = mutableStateMapOf<String?, Boolean>()

    /**
     * Starts three coroutines in viewModelScope, so all of them are cancelled when the view model
     * is cleared. The first runs TopicSelectorLoop. The other two each collect
     * ActionEventBus.actionEvents() on their own, with a collector that gets this view model.
     */
    init {
        viewModelScope.launch {
            TopicSelectorLoop().run()
        }

        viewModelScope.launch {
            ActionEventBus.actionEvents().collect(BookmarkActionCollector(this@LiveScreenViewModel))
        }



        viewModelScope.launch {
            ActionEventBus.actionEvents().collect(BookmarkUpdatedCollector(this@LiveScreenViewModel))
        }


    }

    /**
     * This class only ever sets it to false, through setRefreshing(false) when a refresh is
     * skipped or has ended.
     */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> get() = _isRefreshing.asStateFlow()

    fun setRefreshing(v: Boolean) {
        _isRefreshing.value = v
    }


    /**
     * Walks every cached card of every feed and clears isBookmarked on each article card whose
     * articleId equals id. It changes the card objects in place and does not set a new map value
     * on the LiveData.
     */
    fun updateItemBookmark(id: String) {
        val cacheItem = _mPageCacheLiveData.value
        cacheItem?.forEach { (key, cardsToRenders) ->
            cardsToRenders.forEach { card ->
                println("Feed GUID: ${card.feedGuid}")
                println("Section Name: ${card.sectionName}")
                println("Card Type: ${card.cardType}")
                println("Category: ${card.category}")

                // Unbookmark every card with this article id
                card.articleCards.forEach { data ->
                    if(data.articleId == id){
                        data.isBookmarked = false
                    }
                }
            }
        }
    }



    /**
     * Every player created by createPlayer reports here through createPlayerListener; the events
     * are ignored.
     */
    override fun receivedConnatixEvent(event: PlayerEvent) {
    }



    /**
     * Must be called from a coroutine on the main thread. LiveData values are set directly after
     * withContext returns, and that needs Main. Order of steps: clear the lists, fetch the config,
     * apply the saved topic order, append feed tabs, then build the subsection map, count pages,
     * start feed fetches and track the first page.
     */
    suspend fun getSectionsFromConfig(context: Context, isTablet: Boolean) {
        withContext(Dispatchers.Main){
            // Cleared first, so observers see empty sections, subsections and cache while the new
            // config loads.
            _sectionList.value = emptyList()
            _subSectionsMapLiveData.value = emptyMap()
            _mPageCacheLiveData.value = emptyMap()
            SdkSdkSharedPrefsHelperImpl(context).getPreference(stringPreferencesKey(SharedPrefsConstants.TOPIC_PREFS_KEY.name),"").toString()
        }

        // Suspends until the use case returns. A null config leaves list null, so the load ends in
        // the no-topics branch below.
        appConfig = getAppConfigResponseUseCase.invoke()
        appConfig?.let {
            // The ConfigDownloaded event goes out before any section list is set.
            _sharedFlow.emit(ScreenEvents.ConfigDownloaded(it))
        }
        // The cast keeps the same list object, so the filtering and the feed tabs appended below
        // also change appConfig.sections. It needs that list to be an ArrayList or null. The copy
        // put into _allSectionList on the next line is taken before both changes, so it has every
        // config section and none of the appended feed tabs.
        val list  = appConfig?.sections as ArrayList<SectionsItem?>?

        _allSectionList.value = appConfig?.sections?.toMutableList()

        // Reads the saved topic order once. When nothing is saved the default is returned, the
        // filtering step is skipped, and every config section stays in config order.
        var prefs = SdkSdkSharedPrefsHelperImpl(context).getPreference(stringPreferencesKey(SharedPrefsConstants.TOPIC_PREFS_KEY.name),"")
        var notificationPrefs = prefs.first()
        Log.v("Topic Order",notificationPrefs)
        if(notificationPrefs.isNotEmpty()){
            // The saved JSON must be an array of FollowingSectionData; if Gson cannot parse it, it
            // throws and this load stops.
            var savedOrder = Gson().fromJson(notificationPrefs, Array<FollowingSectionData>::class.java)
            removeItemsAndMatchOrder(list,savedOrder.toList())
        }




        //Loop config for feeds and add them to the end of the section list
        appConfig?.tabs?.forEach {
            // Each tab of type feed becomes a one-page section. Its single data item carries the
            // tab's template, name and guid, and isNotification is set on it. When list is null,
            // nothing is added.
            if(it?.type == "feed"){
                val feedObject = it.getObject()
                if(feedObject != null){
                    val sectionObj = SectionsItem(
                        name = feedObject.sectionname,
                        feedguid = feedObject.feedguid,
                        isNotification = true
                    )
                    val dataList = mutableListOf<DataItem>()
                    dataList.add(
                        DataItem(
                            template = feedObject.sectiontemplate,
                            name = feedObject.sectionname,
                            feedguid = feedObject.feedguid
                        )
                    )
                    sectionObj.data = dataList
                    list?.add(sectionObj)
                }
            }else if(it?.type == "subtabs"){
                // For a subtabs tab, each tab item of type feed is appended in the same way, in
                // tab order.
                val subTabs = it.getObject()
                subTabs?.tabItems?.forEach {
                    val isFeed = it.type == "feed"
                    if(isFeed){
                        if(list != null){
                            val feedObject = it.data
                            val sectionObj = SectionsItem(
                                name = feedObject.sectionname,
                                feedguid = feedObject.feedguid,
                                isNotification = true
                            )
                            val dataList = mutableListOf<DataItem>()
                            dataList.add(
                                DataItem(
                                    template = feedObject.sectiontemplate,
                                    name = feedObject.sectionname,
                                    feedguid = feedObject.feedguid
                                )
                            )
                            sectionObj.data = dataList
                            list.add(sectionObj)
                        }
                    }
                }
            }
        }


        // Reset on each load, so an earlier empty result does not carry over.
        showNoTopics = false
        // With no sections, loading is marked done, but sectionsList, the map and the cache stay
        // as cleared above. The page count, feed fetches and tracking are all skipped.
        if(list.isNullOrEmpty()){
            showNoTopics = true
            _loadedSections.value = true

            return
        }

        _sectionList.value = list
        // Example: sections A (data a1, a2) and B (data b1) give {A: [SubSectionItem(A, [a1, a2],
        // hidden)], B: [SubSectionItem(B, [b1], hidden)]}, so the pages are a1, a2, b1 at indices
        // 0, 1, 2. A section with a null name or null data gets no entry and adds no pages. A null
        // section throws on the !! below. A second section with the same name replaces the first
        // one's value but keeps its position.
        val subSectionsMap: MutableMap<String, List<SubSectionItem>> = mutableMapOf()
        //CREATE SUB SECTION FROM SECTION
        list.forEach {
            //section object
            it!!.run {
                //section name
                name?.let { sbNames ->
                    //subsection data jsondata
                    data?.let { catData ->
                        subSectionsMap[sbNames] = mutableListOf(SubSectionItem(sbNames, catData,isHidden))
                    }
                }
            }

        }

        // Only on the first load. The first section's own feedguid is used, or else the guid of
        // its first data item, and updateArticleList starts loading that feed. If the first
        // section is null, nothing is set.
        if(currentFeedGuid == null){
            list[0]?.run {
                if(feedguid.isNullOrEmpty()){
                    if(!data.isNullOrEmpty()){
                        currentFeedGuid = this.data?.get(0)?.feedguid
                    }
                }else{
                    currentFeedGuid = this.feedguid
                }

                if(currentSectionName == null){
                    currentSectionName = this.name
                }

                //Called on first load
                updateArticleList()
            }
        }

            // Published before getTotalPageCount and getSectionAndSubSectionForPageIndex run,
            // because both of them read this value.
            _subSectionsMapLiveData.value = subSectionsMap






        //Needs to be done everytime we get a categorylist
        //this is used to determine the keys and index when loading a section and returning our
        //keys and the size of our section
        getTotalPageCount()
        // Runs inside its own coroutineScope, so any coroutines the launcher starts in that scope
        // finish before this call returns.
        getAllFeedsForConfigurations(isTablet)

        // Page 0 resolves to the first data item of the first section in the map, together with
        // that section's name.
        val firstPageData = getSectionAndSubSectionForPageIndex(0)//checks our running total of pages, returning our current section and position of the pager
        trackSectionView(firstPageData)
        trackCoreSectionUpdated(firstPageData)

        // Set last, so observers that react to it find the sections, the map and the page count
        // already in place.
        _loadedSections.value = true

    }

    /**
     * Keeps only the sections whose name is followed in list2, in list1's own order. A section
     * with a null name is removed, because the name set never holds null.
     */
    private fun removeItems(list1:ArrayList<SectionsItem?>,list2:List<FollowingSectionData>){

        val sectionNames = list2.filter { it.following }
        val sectionNamesName = sectionNames.mapNotNull { it.sectionName }.toSet()

        list1.removeIf { !sectionNamesName.contains(it?.name) }
    }

    /**
     * Rewrites list1 in place: it keeps the followed sections and puts them in list2's order.
     * Example: list1 [A, B, C] and list2 [C following, A following, B not] give [C, A]. Repeated
     * entries for C in list2 still yield C only once. A section with a null name passes the
     * filter, but it is kept only if some entry in list2 has a null sectionName.
     */
    fun removeItemsAndMatchOrder(list1:ArrayList<SectionsItem?>?, list2:List<FollowingSectionData>){
        val sectionOrderList = list2.filter { it.following }
        val sectionNames = sectionOrderList.mapNotNull { it.sectionName }.toSet()
        val subSectionOrderList = list2.filter { it.following }
        val subSectionNames = subSectionOrderList.mapNotNull { it.subSectionName }.toSet()

        // Sections whose name is not followed are dropped here; sections with a null name are
        // kept.
        val filteredSections = list1?.filter { section ->
            section?.name?.let { sectionNames.contains(it) } ?: true
        }
        // Filter subsections within sections
        if(subSectionNames.isNotEmpty()){
            // When any followed entry names a subsection, the data of every kept section is cut to
            // items whose name is in that set, whichever section the entry belongs to. Items with
            // a null name are kept.
            filteredSections?.forEach { section ->
                section?.data = section?.data?.filter { subSection ->
                    subSection?.name?.let { subSectionNames.contains(it) } ?: true
                }
            }
        }


        // Reorder sections based on list2
        val reorderedSections = list2.mapNotNull { order ->
            filteredSections?.find { it?.name == order.sectionName }
        }.distinctBy { it?.name }
        // Cleared and refilled rather than replaced, because the caller keeps using this same list
        // object.
        list1?.clear()
        list1?.addAll(reorderedSections)
        Log.v("Live Screen",list1.toString())

    }

    /**
     * Takes the map key at position sectionIndex in insertion order and returns the one
     * SubSectionItem built for it. An index out of range or an unset map gives null.
     */
    fun getSubSectionsItemBasedOnIndex(sectionIndex: Int): SubSectionItem? {
        val sectionKey = subSectionsMapLiveData.value?.keys?.toList()?.getOrNull(sectionIndex)
        return sectionKey?.let { key ->
            subSectionsMapLiveData.value?.get(key)?.firstOrNull()
        }
    }

    /**
     * Here sectionIndex is used as a position in subSections, and a position outside that list
     * throws IndexOutOfBoundsException.
     */
    fun getSubSectionFromItemBasedOnIndex(subSectionItem: SubSectionItem, sectionIndex: Int): DataItem? {

        val subSection = subSectionItem.subSections[sectionIndex]
        return subSection
    }


    /**
     * Gives the first page of tab sectionTabIndex. Example: sections with 2, 3 and 1 data items
     * give 0, 2 and 5 for tabs 0, 1 and 2, and an index past the end gives the total, 6. Hidden
     * items are counted too.
     */
    fun calculatePageNumberForSectionTab(sectionTabIndex: Int): Int {
        // Iterate over the map entries, taking only the first `sectionTabIndex` entries, and sum the sizes of their subSections lists.

        return _subSectionsMapLiveData.value?.let {
            it.entries.take(sectionTabIndex).sumOf { it.value.sumOf { it.subSections.size } }
        } ?: 0
    }

    // Function to calculate the section and subsection index based on the given subName
    fun findSectionAndSubsectionIndex(subName: String): Pair<Int, Int> {
        // Throws if sectionsList has no value; a section with null data is skipped. It searches the
        // filtered, reordered list, not the subsection map.
        for ((sectionIndex, section) in sectionsList.value!!.withIndex()) {
            for ((subsectionIndex, subsection) in section?.data.orEmpty().withIndex()) {
                if (subsection?.name == subName) {
                    return sectionIndex to subsectionIndex
                }
            }
        }
        // A missing name and a match at the first subsection of the first section both give (0,
        // 0), so callers see no difference between them.
        return 0 to 0  // Default to 0,0 if name is not found
    }

    //checks all sections for our feed guid, counting every subsection passed
    //then checks the subtabs from AppConfig.tabs
    fun findSectionIndexUsingFeedGuid(sectionGuid: String): Int {

        // The index is flat across every data item of the followed sections, in pager order
        // (sectionsList); feed tabs appended after them are left to the sub-tab check below.
        var index = 0
        // Every data item of an earlier section adds one to the index, whether hidden or not.
        // Example: followed sections A [a1, a2] and B [b1] give 2 for the guid of b1. Throws if
        // sectionsList has no value.
        for (section in sectionsList.value!!.filter { it in allSectionsList.value.orEmpty() }) {
            for (subsection in section?.data.orEmpty()) {
                if (subsection?.feedguid == sectionGuid) {
                    return index
                }
                index++
            }
        }

        // Reached only when no followed section has the guid. A sub-tab item with this guid sends
        // a SUBTAB action carrying the guid and returns -1.
        var sectionsWithSubTabsItems = appConfig?.tabs?.filter { (it?.type == "subtabs") }
        for (tab in sectionsWithSubTabsItems ?: listOf()) {
            var firstTabExists = tab?.getObject()?.tabItems?.isNotEmpty() == true
            if (firstTabExists) {
                for (tab in tab?.getObject()?.tabItems ?: listOf()) {
                    //Compare tab feed guid here
                    var guid = tab?.data?.feedguid
                    if (guid == sectionGuid) {
                        ActionEventBus.sendActionEvent(ActionEvent("SUBTAB", hashMapOf("guid" to sectionGuid)))
                        return -1
                    }
                }
            }
        }
        // A guid found nowhere gives 0, the same as the first page.
        return 0

    }

    /** Moves the pager to the page of the section with this feed guid (a sub-tab's feed opens its tab instead). */
    suspend fun scrollToSection(sectionId: String, pager: PagerState?, type: String) {
        // With -1 (a sub-tab feed) there is no scroll. A null pager still runs the lookup, so a
        // sub-tab match still sends its event.
        val index = findSectionIndexUsingFeedGuid(sectionId)
        if (index >= 0) pager?.scrollToPage(index)
    }

    /**
     * Searches every section in sectionsList, including the feed tabs appended from the config,
     * which findSectionIndexUsingFeedGuid does not count.
     */
    fun hasSection(feedGuid: String): Boolean {

        if(sectionsList.value != null){
            for (section in sectionsList.value!!) {
                if(section?.data != null){
                    for (subsection in section.data!!) {
                        if (subsection?.feedguid == feedGuid) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    // Function to calculate the page number for a given section and sub-section index
    fun calculatePageNumberForSubSectionTab(sectionIndex: Int, subsectionIndex: Int): Int {
        // Sums the page counts of the sections before sectionIndex and adds subsectionIndex.
        // Example: counts 2, 3, 1 with (2, 0) give 5, and (1, 2) give 4. return@forEachIndexed
        // only skips that one entry; the loop still visits the rest. Only the first SubSectionItem
        // of each earlier section is counted.
        var pageNumber = 0

        // Iterate over the map, ensuring consistency with LinkedHashMap
        _subSectionsMapLiveData.value?.entries?.forEachIndexed { index, entry ->
            val subSections = entry.value
            // Skip the sections after the requested one
            if (index > sectionIndex) return@forEachIndexed

            pageNumber += if (sectionIndex == index) {
                // Add only the subSections up to the given `subsectionIndex` from the current section
                subsectionIndex
            } else {
                // Add the total size of the subSections list from the current section
                subSections[0].subSections.size
            }
        }

        return pageNumber
    }


    /**
     * The inverse of the page-number helpers. It keeps a running start index over the sections and
     * returns the data item at pageIndex, together with the name of the section that holds it.
     * Example: counts 2, 3, 1 and pageIndex 3 give the second item of the second section. A
     * negative index gives a null item with the first section's name, and an index at or past the
     * total gives (null, null).
     */
    fun getSectionAndSubSectionForPageIndex(pageIndex: Int): Pair<DataItem?, String?> {
        var sectionStartIndex = 0

        // Iterate over the map entries
        _subSectionsMapLiveData.value?.entries?.forEach { entry ->
            val sectionName = entry.key
            val subSections = entry.value

            // Calculate the end index for the current section
            val sectionEndIndex = sectionStartIndex + subSections.sumOf { it.subSections.size  }

            // Check if the pageIndex falls before the end of this section
            if (pageIndex < sectionEndIndex) {
                var subSectionStartIndex = sectionStartIndex

                // Iterate over the sub-sections within the current section
                subSections.forEach { subSection ->
                    val subSectionEndIndex = subSectionStartIndex + subSection.subSections.size

                    // Check if the pageIndex falls before the end of this sub-section
                    if (pageIndex < subSectionEndIndex) {
                        return Pair(subSection.subSections.getOrNull(pageIndex - subSectionStartIndex), sectionName)
                    }

                    // Move the subSectionStartIndex to the next sub-section's start
                    subSectionStartIndex = subSectionEndIndex
                }
            }
            // Move the sectionStartIndex to the next section's start
            sectionStartIndex = sectionEndIndex
        }

        return Pair(null, null) // Return null if no match is found
    }

    /**
     * The predicate tests the SubSectionItem's hidden flag, not each data item, so a hidden
     * section adds none of its items and any other section adds all of them. It sets pageCount, so
     * it must run on the main thread.
     */
    fun getTotalPageCount():Int {

        var pageLength = 0

        //go over the data structure to count our positions
        //goes over our category, the subtab, then its section data which hold our sections
       _subSectionsMapLiveData.value?.let { e ->
            for (pairs in e.values) {
                for(subsection in pairs){
                    //see if we need to exclude the page from our pager
                    pageLength+=subsection.subSections.count { !subsection.hidden }
                }
            }
        }

        _pageCount.value = pageLength
        return pageLength
    }


    /**
     * Position of the section with this name in sectionsList. A null name or an unset list gives
     * 0; a given name that is not found gives -1.
     */
    fun getSelectedItem(sectionName: String?): Int {
        if (sectionName == null) {
            return 0
        } else {
            _sectionList.value?.let { lst ->
                for ((index, item) in lst.withIndex()) {
                    if (item?.name == sectionName) {
                        return index
                    }
                }
                return -1
            } ?: return 0
        }
    }

    /**
     * Resolves the section name as a subsection name to a (section, subsection) position and
     * tracks the click. Then it either stores the article as SollaRioSdk.lastOpenedArticle and
     * sends a MYACCOUNT action, or emits NavigateToArticle.
     */
    fun openArticleExternalPage(uniqueId: String, sectionName: String, itemIndex: Int, sectionGuid: String = "", category: String?, articlesItem: ArticleCardData?) {
        // Trimmed because names are compared exactly. A name that matches nothing resolves to (0,
        // 0), so the first subsection of the first section is used.
        val indices = findSectionAndSubsectionIndex(sectionName.trim())
        val subSection = getSubSectionsItemBasedOnIndex(indices.first)?.let {
            getSubSectionFromItemBasedOnIndex(it, indices.second)
        }
        val subCategory = indices.second
        // With no SDK instance or no security manager, hasAccess is false, so such a user counts
        // as having no access.
        val securityManager = SdkManagerInstance.getInstance()?.readerManager?.securityManager
        val hasAccess = securityManager?.isLoggedIn() == true || securityManager?.hasSubscription() == true
        trackArticleClicked(articlesItem)
        // The paywall applies only when the config flag is exactly true; a null config or a null
        // flag opens the article directly.
        val articlesPaywall = appConfig?.subscriptions?.articlespaywall == true

        if (articlesPaywall && !hasAccess) {
            //paywalled article without access, send the user to the account screen
            SollaRioSdk.lastOpenedArticle = LastArticle(
                uniqueId,
                " ",
                if (sectionGuid.isEmpty()) " " else sectionGuid,
                category ?: "",
                sectionName,
                itemIndex,
                indices.first,
                indices.second
            )
            // %SECTION% holds the resolved DataItem itself, or null, and %SUB_CATEGORY% holds the
            // subsection position.
            val map = hashMapOf(
                "%PURCHASE_ARTICLE_ACCESS_LEVEL%" to "",
                "%PURCHASE_ARTICLE_ID_TRIGGER%" to uniqueId,
                "%CATEGORY%" to category,
                "%SECTION_NAME%" to sectionName,
                "%SECTION%" to subSection,
                "%SUB_CATEGORY%" to subCategory
            )
            ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT", map))
        } else {
            // Launched because emit suspends and this function does not.
            viewModelScope.launch {
                // An empty sectionGuid falls back to the resolved subsection's guid, and then to
                // an empty string. Without a resolved subsection, the given section name is used
                // as the subsection name.
                val feedGuid = if (sectionGuid.isEmpty()) subSection?.feedguid ?: "" else sectionGuid
                val subSectionName = subSection?.name?.trim() ?: sectionName
                val categoryName = (category ?: sectionName).trim()
                _sharedFlow.emit(
                    ScreenEvents.NavigateToArticle(
                        uniqueId,
                        " ",
                        feedGuid,
                        itemIndex,
                        indices.first,
                        indices.second,
                        subSectionName,
                        categoryName,
                        false
                    )
                )
            }
        }
    }

    /**
     * Returns the position of subName within the data of section key, searching each
     * SubSectionItem of that key in turn. A missing key or name gives 0, the same as a match on
     * the first page.
     */
    fun getSelectedPagerLocation(key: String, subName: String): Int {
        var sectionsList : MutableMap<String, List<SubSectionItem>> = mutableMapOf()

        sectionsList.putAll(subSectionsMapLiveData.value ?: mutableMapOf())
        val subSectionsList = sectionsList[key] ?: return 0  // Return 0 if key is not found

        for (vals in subSectionsList) {
            val index = vals.subSections.indexOfFirst { it?.name == subName }
            if (index != -1) {
                return index
            }
        }

        return 0  // Default to 0 if the sub-section is not found in any list
    }


    /**
     * Finds a SubSectionItem named sectionName in any section and returns the position of the item
     * with this guid in its data.
     */
    fun getArrayIndexForSubsection(sectionName: String?, guid: String): Int {

        // An unset map gives -1, while a name or guid that is not found gives 0.
        val subSectionsMap = _subSectionsMapLiveData.value ?: return -1
        subSectionsMap.let {
            for (pairs in it.values) {
                for(subsection in pairs){
                    if(subsection.name == sectionName){
                        var index = subsection.subSections.indexOfFirst { it?.feedguid == guid }
                        if (index != -1)
                        {
                            return index
                        }
                    }
                }
            }
        }
        return 0 // Return 0 if subsection is not found
    }


    /**
     * The launcher from allFeedsConfigMapper is called as a function with the non-null sections,
     * and it receives this call's coroutineScope. A null sectionsList value skips it.
     */
    suspend fun getAllFeedsForConfigurations(isTablet:Boolean){
        coroutineScope {

            _sectionList.value?.filterNotNull()?.let(
                allFeedsConfigMapper(this,this@LiveScreenViewModel,isTablet)
            )
        }

    }


    /**
     * Appends a one-page section with an empty template to allSectionsList only; sectionsList and
     * the map stay unchanged. Each call appends, so the same guid can be added more than once.
     */
    fun addSection(feedGuid: String, sectionName: String, hidden: Boolean){
        var newSection = SectionsItem(
            name = sectionName,
            feedguid = feedGuid,
            isNotification = true
        )
        val dataList = mutableListOf<DataItem>()
        dataList.add(DataItem(template = "", name = sectionName, feedguid = feedGuid))
        newSection.data = dataList

        val currentList = _allSectionList.value?.toMutableList()
        currentList?.add(newSection)
        _allSectionList.value = currentList
    }

    /**
     * Fetches a feed at most once. It returns at once when the cache already holds the guid, or
     * when the cache has no value at all, because the != false test is true for null.
     */
    fun fetchArticlesForSubSection(sectionName: String, feedGuid: String, isTablet: Boolean =false,addToCache: Boolean = false,fromSubSection: Boolean =false){
        //save response to our cache so we don't need to call it again
        if(mPageCacheLiveData.value?.containsKey(feedGuid) != false) {
            return
        }

        // The empty list is stored as an in-flight marker before the flow starts, so a second call
        // made meanwhile returns early.
        val currentState = _mPageCacheLiveData.value?.toMutableMap() ?: mutableMapOf()
        //Set local value for this section
        currentState[feedGuid] = mutableListOf()
        _mPageCacheLiveData.value = currentState

        // catch sits before onEach, so it handles exceptions from the use case's flow, not from
        // the code below. An exception or an Error Resource leaves the empty marker, so this
        // method does not fetch that feed again.
        getArticlesForFeedUseCase.invoke(feedGuid)
            .catch {
                //default case if we encounter and error
                fetchArticlesForSubSectionError(it)
            }
            .onEach {
                when (it) {
                    is Resource.Error -> {

                    }

                    is Resource.Loading -> {

                    }

                    is Resource.Success -> {
                        // Stamped on success, so the time limits in refreshArticles count from
                        // this fetch.
                        timeStampSinceLastRefresh = System.currentTimeMillis()
                        it.data?.let {

                            processArticles(it, sectionName,feedGuid, isTablet)
                            //adds our section
                            if(addToCache){
                                addSection(feedGuid, sectionName,true)
                            }


                        }
                    }
                }
            }
            .launchIn(viewModelScope)
    }



    /**
     * Fetches the feed without caching it. Every emitted Resource goes to the most-read handler,
     * and exceptions from the flow go to its error handler.
     */
    fun fetchMostReadArticles(feedGuid: String){
        getArticlesForFeedUseCase.invoke(feedGuid)
            .catch {
                //default case if we encounter and error
                fetchMostReadArticlesError(it)
            }
            .onEach {
                fetchMostReadArticlesResult(it)

            }
            .launchIn(viewModelScope)
    }

    /**
     * Does nothing while currentFeedGuid is null.
     */
    fun updateArticleList(){

        currentFeedGuid?.let {
            getArticlesForFeedUseCase.invoke(it)
                .catch {
                    //default case if we encounter and error
                    updateArticleListError(it)

                }
                .onEach {
                    // Any emitted Resource that carries non-null data replaces articlesList,
                    // whatever its kind.
                    it.data?.let { articles ->
                        //this will update our articles list
                        _articlesList.value = articles
                    }

                }
                .launchIn(viewModelScope)
        }
    }

    fun setLastPageIndex(index:Int){
        _lastPageIndex.value = index
    }
     /**
      * Maps one article to a card. A missing id, headline or share link becomes an empty string.
      * The image is the first image's thumbnail, else that image's full URL, or imageURL when
      * there are no images. The video id and URL come from the first video and are empty when
      * there is none. category falls back to sectionName when null or empty.
      */
     private fun CreateCardData(articlesItem: ArticlesItem, sectionName: String, feedGuid: String, articleIndex: Int): ArticleCardData{

        return  ArticleCardData(
            articleId = articlesItem.uniqueID ?: "",
            bookmarkType = "",
            articleHeadline =  articlesItem.headline ?: "",
            shareLink = articlesItem.shareLink ?: "",
            sectionName = sectionName,
            articleFeedGuid = feedGuid,
            imageURL =
            if(articlesItem.images.isNullOrEmpty()){
                articlesItem.imageURL
            }else{
               articlesItem.images?.get(0)?.thumbnailImage ?: articlesItem.images?.get(0)?.image
            }
            ,
            videoId = if (articlesItem.videos.isNullOrEmpty()) "" else articlesItem.videos?.get(0)?.videId ?: "",
            videoURL = if (articlesItem.videos.isNullOrEmpty()) "" else articlesItem.videos?.get(0)?.viedeoURL ?: "",
            publishedDate = articlesItem.publishDateTime,
            audio = articlesItem.audioFile,
            audioLength = articlesItem.audioLength,
            isBookmarked = articlesItem.bookmarkStatus == true ,
            cardInfo = articlesItem.cardInfo,
            itemIndex = articleIndex,
            entitlements = articlesItem.entitlements,
            byline = articlesItem.byline,
            author = articlesItem.author,
            authorImage = articlesItem.authorImage,
            showAuthorPicture = articlesItem.cardInfo?.section?.showAuthorName ?: false,
            showAuthorName = articlesItem.cardInfo?.section?.showAuthorName ?: false,
            showReadMore = articlesItem.cardInfo?.section?.showReadMore ?: false,
            category = if (articlesItem.category.isNullOrEmpty()) sectionName else articlesItem.category,
            contentAccessLevel = articlesItem.contentAccessLevel,
            webUrl = articlesItem.cardInfo?.webViewURL ?: "",
            headlineStyle = articlesItem.cardInfo?.headlineStyle,
            sectionNameStyle = articlesItem.cardInfo?.sectionNameStyle,
            authorsNameStyle = articlesItem.cardInfo?.authorsNameStyle,
            storySnippetStyle = articlesItem.cardInfo?.storySnippetStyle
        )
    }

    /**
     * Turns a feed's articles into cards in feed order. The card type is cardTablet on tablets and
     * cardPhone otherwise. A DoubleArticleCard article also takes the next article when that one
     * is DoubleArticleCard too; every other article gets a card of its own. Example: types
     * [Double, Double, Double, Single] give cards [a0+a1], [a2], [a3]. index counts articles, so
     * each card's itemIndex is that article's position in the list.
     */
    private fun populateCards(sectionName: String, feedGuid: String, articles: List<ArticlesItem>,
    isTablet: Boolean): ArrayList<CardsToRender> {
        //create our new working array with our cards
        var index: Int = 0
        var cardArray: ArrayList<CardsToRender> = ArrayList()
        var stackList: Stack<ArticlesItem> = Stack<ArticlesItem>()
        stackList.addAll(articles)
        // After the reverse, the top of the stack is the first article, so pop and peek walk the
        // list from first to last.
        stackList.reverse()

            while(!stackList.isEmpty()){


                val popItem = stackList.pop()

                val cardType =
                    if (isTablet) {
                        popItem?.cardInfo?.cardTablet
                    }else{
                        popItem?.cardInfo?.cardPhone
                    }

                // A null card type is stored as an empty string and takes the single-card path.
                if(cardType == "DoubleArticleCard") {

                        val cardRender =
                            CardsToRender(
                                feedGuid,
                                sectionName,
                                cardType ?: "",
                                popItem.category ?: sectionName,
                                ArrayList()
                            )


                        var cardData = CreateCardData(popItem, sectionName, feedGuid, index)

                        cardRender.articleCards.add(
                            cardData
                        )
                        index+=1

                        // A pair is made only with the very next article. A lone DoubleArticleCard
                        // at the end, or one followed by another type, becomes a single-article
                        // card.
                        if (!stackList.isEmpty()) {
                            val doubleCardType = if (isTablet) {
                                stackList.peek()?.cardInfo?.cardTablet
                            }else{
                                stackList.peek()?.cardInfo?.cardPhone
                            }

                            // The paired card keeps the first article's card type.
                            if(doubleCardType == "DoubleArticleCard") {
                                val data = stackList.pop()

                                var cardData = CreateCardData(data, sectionName, feedGuid, index)

                                cardRender.articleCards.add(
                                    cardData
                                )
                                index+=1
                            }

                        }

                        cardArray.add(cardRender)

                    }else{
                        var cardData = CreateCardData(popItem, sectionName, feedGuid, index)

                        val card = CardsToRender(feedGuid, sectionName, cardType ?: "",popItem.category ?: sectionName, ArrayList())
                        card.articleCards.add(cardData)
                        cardArray.add(card)
                        index+=1
                    }

            }

        return cardArray

    }

    //Function when we need to handle new articles
    private suspend fun processArticles(it: List<ArticlesItem>, sectionName: String,
    feedGuid: String,
    isTablet: Boolean){
        //cache any results
        SollaRioSdk.lastOpenedArticle = null
            // Runs after SollaRioSdk.lastOpenedArticle has been cleared above, so a stored
            // paywalled article is dropped whenever any feed's articles arrive.
            val cardArray = populateCards(sectionName, feedGuid, it,isTablet)

            // A new map is set, so LiveData observers are notified. If the cache has no value, the
            // result stays null and the cards are not stored.
            val currentState = _mPageCacheLiveData.value?.toMutableMap()
            currentState?.put(feedGuid, cardArray)
            _mPageCacheLiveData.value = currentState

    }

    /**
     * Auto refresh is skipped when the last success is newer than autoRefreshArticleInSec seconds,
     * or 10,000 ms without that setting. A refresh that is neither pull nor auto is skipped inside
     * six hours. A pull refresh always fetches.
     */
    fun refreshArticles(sectionName: String, feedGuid: String, isPullRefresh: Boolean = true, isTablet: Boolean, isAutoRefreshing: Boolean = false){



        // Example: with 30 seconds configured and the last success 12 s ago, 12,000 < 30,000 ms,
        // so the refresh is skipped and the spinner stops. At 45 s ago it fetches.
        if(isAutoRefreshing){

            val currentTimeSeconds = System.currentTimeMillis()
            val autoRefreshSeconds  = appConfig?.app?.autoRefreshArticleInSec?.let {
                it * 1000
            } ?: 10000L
            val differenceRefreshLimitReached = (currentTimeSeconds - timeStampSinceLastRefresh) < autoRefreshSeconds
            if(differenceRefreshLimitReached){
                this.setRefreshing(false)
                return
            }

        }else{
            // A skipped refresh still turns refreshing off, so a shown spinner stops.
            if(!isPullRefresh){
                    val currentTimeSeconds = System.currentTimeMillis()
                    val differenceRefreshLimitReached = (currentTimeSeconds - timeStampSinceLastRefresh) < maximumTimeAllowedBetweenRefresh
                    if(differenceRefreshLimitReached){
                        this.setRefreshing(false)
                        return
                    }
            }
        }

            // Unlike fetchArticlesForSubSection there is no cache check here, so the guid's cards
            // are replaced even when they are already cached. Loading leaves the refreshing state
            // as it is.
            getLatestArticlesUseCase.invoke(feedGuid)
                .onEach{
                    when (it) {
                        is Resource.Error -> {
                            // An Error without a message shows the default text.
                            _sharedFlow.emit(
                                ScreenEvents.ShowSnackbar(
                                    it.message ?: "An unexpected Error Happened"
                                )
                            )
                            // The follow-up runs in GlobalScope on the IO dispatcher, outside
                            // viewModelScope; it only sets the refreshing StateFlow value.
                            GlobalScope.launch(Dispatchers.IO) {
                                refreshArticlesFollowUpError(this@LiveScreenViewModel)
                            }
                        }

                        is Resource.Loading -> {
                            //do nothing
                        }
                        is Resource.Success -> {
                            // Stamped before the cards are rebuilt, so the next time check counts
                            // from this success.
                            timeStampSinceLastRefresh = System.currentTimeMillis()
                            it.data?.let {

                                processArticles(it, sectionName,feedGuid, isTablet)

                            }
                            GlobalScope.launch (Dispatchers.IO){
                                refreshArticlesFollowUpSuccess(this@LiveScreenViewModel)
                            }

                        }
                    }

                }.launchIn(viewModelScope)
    }

    /**
     * Returns the card at cardIndex in the guid's cached list. It gives null when the index is out
     * of range or the guid is not cached, and null with the default cardIndex of -1.
     */
    fun getPageCacheItem(feedGuid: String, cardIndex: Int = -1, articleId: String? = null): CardsToRender? {

       if(cardIndex > -1){
           return _mPageCacheLiveData.value?.get(feedGuid)?.let {
               if(it.size > cardIndex){
                   return@let it[cardIndex]
               }

               return@let null
           }
       } else if((articleId?.length ?: 0) > 0){
       }

        return null
    }


    /**
     * Forwards to openArticleExternalPage, with feedGuid as the section guid. A null section name
     * becomes an empty string; a name that matches no subsection then resolves to (0, 0).
     */
    fun selectArticle(uniqueId: String, articleId: String, feedGuid: String, index: Int, sectionName: String?, category: String?, articlesItem: ArticleCardData?) {
        openArticleExternalPage(uniqueId, sectionName ?: "", index, feedGuid,category, articlesItem)
    }

    /**
     * The helper calls bookmarkArticle, which starts its own flow in viewModelScope.
     */
    fun changeArticleBookmarkStatus(article: ArticleCardData,bookmarkType:String){
        viewModelScope.launch {
            changeArticleBookmarkStatusSuspend(article,this@LiveScreenViewModel,bookmarkType)
        }

    }

    /**
     * Loads the full article by its id and hands each Resource, together with the card, to
     * PressedAudioResourceHandler. A null card or a null id does nothing.
     */
    fun pressedAudio(getArticle: ArticleCardData?){
        getArticle?.apply {
            articleId?.let {

                getArticleByIdUseCase.invoke(it)
                    .catch {
                        pressedAudioError(it)
                    }
                    .onEach {

                        pressedAudioResult(it,getArticle)
                    }
                    .launchIn(viewModelScope)
            }
        }

    }




    /**
     * The bookmark state is flipped before the request starts. bookmarkArticleResult flips it back
     * on an Error Resource, while an exception thrown by the flow is only logged and leaves the
     * flipped value.
     */
    private fun bookmarkArticle(article: ArticleCardData,bookmarkType:String){
        article.isBookmarked = !article.isBookmarked
        bookmarkArticleUsecase.invoke(article.articleId,bookmarkType)
            .catch {
                //default case if we encounter and error
                bookmarkArticleError(it)

            }
            .onEach {
                bookmarkArticleResult(article,it)

            }
            .launchIn(viewModelScope)
    }




     /**
      * Returns up to quantity non-Advert cards of the guid, in cache order, or null when the guid
      * is not cached. Example: 5 cards with one Advert and quantity 3 give the first 3 of the
      * other 4. The result is a view of a filtered copy, not of the cache. A negative quantity
      * throws when any cards exist.
      */
     fun getCardsForFeed(feedGuid: String, quantity: Int): List<CardsToRender>? {
        val listOfArticles = _mPageCacheLiveData.value?.get(feedGuid)?.filter {
            it.cardType != "Advert"
        }?.toMutableList()
        val totalSize =  listOfArticles?.size ?: 0
        return if(totalSize > quantity){
            listOfArticles?.subList(0,quantity)
        }else{
            listOfArticles
        }
    }

    /**
     * Splits each selected card into one card per article, each keeping the card's type, so a
     * DoubleArticleCard pair becomes two single-article rows. quantity limits cards, not articles:
     * quantity 2 over a pair and a single gives three rows.
     */
    fun getArticlesForSectionRow(feedGuid: String, quantity: Int): ArrayList<CardsToRender> {
        val cardArray = ArrayList<CardsToRender>()
         getCardsForFeed(feedGuid,quantity)?.forEach { render ->
            render.articleCards.forEach {

                val sectionName = it.sectionName
                val cardType = render.cardType
                val category = it.category ?: ""
                val articleCardList = mutableListOf(it)

                // A null category on the article card becomes an empty string here.
                cardArray.add(CardsToRender(feedGuid, sectionName, cardType, category,  ArrayList<ArticleCardData>(articleCardList)))

            }


        }

        return cardArray
    }

    /**
     * Reads assets/feed.json as UTF-8 text. On an IOException it logs and returns an empty string.
     */
    private fun readJsonFromAssets(application: Application):String {

        // Code to read JSON from file
        // Read from assets
        try {
            val json = application.assets.open("feed.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
            return json
        } catch (ex: IOException) {
            Log.e("AppCodViewModel","Failed to load AppConfig.json from assets");
        }

        return ""
    }


    /**
     * Asks the player for its current position, and trackingEventListener logs that position with
     * the card's videoId. A null player does nothing.
     */
    fun trackingEvent(cardData: ArticleCardData?, player: ElementsPlayer?) {
        player?.run {

            getVideoCurrentPosition(cardData.trackingEventListener(player, cardData))

        }


    }

    /**
     * Throws NullPointerException if called before a config has loaded, because appConfig is
     * asserted non-null.
     */
    override fun pressedShare(shared: Shareable, context: Context){
        ShareSingleton.instance.share(context,appConfig!!,shared.toArticleShare())
    }

    /**
     * One player exists per videoId and is reused on its screen. A reused player is first detached
     * from its current parent, because an Android View can only have one parent. A player of another
     * screen (one rotated or left) is replaced, so that screen is not held. Returns null when there
     * is no videoId.
     */
    override fun createPlayer(context: Context, cardData: ArticleCardData?,
                              pair: Pair<Int, Int>): ElementsPlayer? {
        //sets the tag of the player
        //Saves the player in this viewmodels playermap, along with the videoid
        // creates a listener and a player, setting it up to be viewed
        //this function also prepares the player to be used, so it will be stored and ready
        //to render video when  updateplayer is called
        Log.v("VIDEO DEBUG",cardData?.videoId ?: "didnt got an id")
        var elemenetPlayer: ElementsPlayer? = null
        if(cardData?.videoId?.isNotEmpty() == true){
            // A stored player made with this same context is reused. A missing entry, or a player
            // made with another context, leads to a new player that replaces the map entry.
            if(playerMap[cardData?.videoId]?.first?.context != context){
                // The id leaves setVideos so that updatePlayer loads the video again into the new
                // player.
                setVideos.remove(cardData.videoId!!)
                val listener = cardData.createPlayerListener()
                var connatixPlayer = c.setupPlayer(context,
                    listener,
                    pair.first,
                    pair.second)
                connatixPlayer.tag = cardData.videoId
                playerMap[cardData.videoId!!] = Pair(connatixPlayer,listener)
                elemenetPlayer = connatixPlayer
            }else{
                val foundItem = playerMap[cardData?.videoId]?.first
                (foundItem?.parent as? ViewGroup)?.run {
                    removeView(foundItem as View)
                }
                elemenetPlayer = foundItem
            }
        }

        return elemenetPlayer
    }

    /**
     * Loads the video at most once per videoId while that id stays in setVideos, and then calls
     * function. When no config is loaded, the id is null or the video is already loaded, function
     * is not called.
     */
    override fun updatePlayer(
        connatixPlayer: ElementsPlayer,
        cardData: ArticleCardData,
        function: () -> Unit
    ) {
        //see if we have it loaded or not, if we don't load it, and then make a function call
        if (appConfig != null) {
            // Example: the first call for id v loads it and records v; a second call for v with
            // the same or another player skips, until createPlayer removes v again.
            if (cardData.videoId != null && !setVideos.containsKey(cardData.videoId)) {
                c.setVideo(connatixPlayer, appConfig!!, cardData)
                setVideos[cardData.videoId!!] = true
                function.invoke()
            } else {
                //pass is already loaded
            }

        }

    }


    /**
     * Sends newsTab with the section name, the parent section name when one resolves, and the
     * navigation type. Without a reader tracking manager nothing is sent.
     */
    fun trackNewsTabEvent(sectionName:DataItem?,navigationType:String){
        val map = hashMapOf<String, Any?>().apply {
            put("%SECTION%", sectionName?.name)
        }
        var subNameFinal =  sectionName?.name?.trim() ?: ""
        // A name that matches no subsection resolves to position 0, so the first section's name is
        // sent as the parent.
        getSubSectionsItemBasedOnIndex(findSectionAndSubsectionIndex(subNameFinal).first)?.let {
            map["%PARENT_SECTION_NAME%"] = it.name
        }
        map["%NAVIGATIONTYPE%"] = navigationType

        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager).let {
            it?.trackEvent("com.sollario.feedEdition.newsTab",map)
        }

    }

    /**
     * The parameters are built by the SDK manager's LiveAppTrackingManager, while the event goes
     * to the reader manager's tracking manager.
     */
    fun trackArticleShareEvent(article:ArticleCardData?){
        article?.let {
            // When that manager is missing or has another type, map is null and the event is still
            // sent with null parameters.
            val map = (SdkManagerInstance.getInstance()?.readerManager?.trackingManager as? LiveAppTrackingManager)?.prepareArticleEventParameters(article)
            (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager).let {
                it?.trackEvent("com.sollario.articleSDK.share",map)
            }
        }

    }


    /**
     * Sends sectionView with the data item's name as both section and section name, the parent
     * section name, and the current epoch milliseconds as text.
     */
    fun trackSectionView(pagedata:Pair<DataItem?,String?>){
        val map = hashMapOf<String, Any?>().apply {
            put("%SECTION%", pagedata.first?.name)
            put("%SECTION_NAME%", pagedata.first?.name)
            put("%DATE%",System.currentTimeMillis().toString())
            put("%PARENT_SECTION_NAME%",pagedata.second)
        }


        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager).let {
            it?.trackEvent("com.sollario.article.sectionView",map)
        }

    }

    /**
     * Sent only when both the data item and the section name are present; the section name fills
     * all three keys.
     */
    fun trackCoreSectionUpdated(pagedata:Pair<DataItem?,String?>){
        pagedata.takeIf { it.first != null && it.second != null }?.let {

            val map = hashMapOf<String, Any?>().apply {
                put("%ITEM%",it.second)
                put("%SECTION%",it.second)
                put("%SECTION_NAME%",it.second)
            }

            (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager).let {
                it?.trackEvent("com.sollario.articleSDK.topicOrPublicationMenuItemSelected",map)
            }

        }

    }


    /**
     * openArticleExternalPage calls this before its paywall check, so clicks that lead to the
     * account screen are tracked as well.
     */
    fun trackArticleClicked(articlesItem: ArticleCardData?){

        articlesItem?.let {
            val map = (SdkManagerInstance.getInstance()?.readerManager?.trackingManager as? LiveAppTrackingManager)?.prepareArticleEventParameters(articlesItem)
            (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager).let {
                it?.trackEvent("com.sollario.feedEdition.articleClick",map)
            }
        }


    }


    /**
     * Turns the page index into its section name. %HEADLINE% carries the page index itself.
     */
    fun trackMoreArticlesClicked(nextPageIndex: Int?){
        nextPageIndex?.let {
            val sectionData = getSectionAndSubSectionForPageIndex(it)
            val map = hashMapOf<String, Any?>().apply {
                put("%SECTION%",sectionData.second)
                put("%SECTION_NAME%",sectionData.second)
                // The value here is the page index (an Int), not a headline text.
                put("%HEADLINE%",it)
            }

            (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager).let {
                it?.trackEvent("screen.MoreArticles",map)
            }
        }


    }


    /**
     * Sends homeScreen with no parameters, and only when the first config tab's type is news.
     */
    fun trackArchiveScreenEvent(){
        // get(0) throws if tabs is an empty list; a null config or null tabs gives false.
        val isTabletNews = appConfig?.tabs?.get(0)?.type  == "news"

        if(isTabletNews){
            val map = hashMapOf<String, Any?>()

            (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager).let {
                it?.trackEvent("com.sollario.feedEdition.homeScreen",map)
            }
        }

    }


    /**
     * Builds the launcher that getAllFeedsForConfigurations applies to the section list, bound to
     * that call's coroutineScope and to this view model.
     */
    private fun allFeedsConfigMapper(scope: CoroutineScope, viewModel: LiveScreenViewModel, isTablet: Boolean) =
        FeedConfigLauncher(scope, viewModel, isTablet)

    /**
     * Serves as the catch block of fetchArticlesForSubSection. The FlowCollector receiver is the
     * one catch provides, so the handler can emit values downstream.
     */
    private suspend fun FlowCollector<Resource<List<ArticlesItem>>>.fetchArticlesForSubSectionError(e: Throwable) =
        ArticlesSubSectionErrorHandler().invoke(this, e)

    private suspend fun FlowCollector<Resource<List<ArticlesItem>>>.fetchMostReadArticlesError(e: Throwable) =
        MostReadErrorHandler().invoke(this, e)

    /**
     * Receives every Resource of the most-read flow, including Loading and Error.
     */
    private suspend fun fetchMostReadArticlesResult(resource: Resource<List<ArticlesItem>>) =
        MostReadResourceHandler().invoke(resource)

    /**
     * Serves as the catch block of updateArticleList, with the same collector receiver as the
     * handlers above.
     */
    private suspend fun FlowCollector<Resource<List<ArticlesItem>>>.updateArticleListError(e: Throwable) =
        UpdateArticleListErrorHandler().invoke(this, e)

    /** A refresh has ended (with or without new articles): the pull-to-refresh spinner stops. */
    private fun refreshArticlesFollowUpSuccess(viewModel: LiveScreenViewModel) = viewModel.setRefreshing(false)

    /**
     * Called after an Error Resource, so the spinner stops on failure as well.
     */
    private fun refreshArticlesFollowUpError(viewModel: LiveScreenViewModel) = viewModel.setRefreshing(false)

    /**
     * Starts bookmarkArticle on the given view model, which launches its own flow.
     */
    private fun changeArticleBookmarkStatusSuspend(article: ArticleCardData, viewModel: LiveScreenViewModel, bookmarkType: String) =
        viewModel.bookmarkArticle(article, bookmarkType)

    /**
     * The resource handler is not called, so a load failure produces only this log line.
     */
    private fun pressedAudioError(e: Throwable) {
        Log.e("LiveScreenViewModel", "Article for audio not loaded", e)
    }

    /**
     * Receives each Resource of the article load together with the card that was pressed.
     */
    private suspend fun pressedAudioResult(resource: Resource<ArticlesItem?>, card: ArticleCardData) =
        PressedAudioResourceHandler(card.articleId, card).invoke(resource)

    /**
     * A thrown failure leaves the flag as it was flipped, unlike an Error Resource, which flips it
     * back.
     */
    private fun bookmarkArticleError(e: Throwable) {
        Log.e("LiveScreenViewModel", "Bookmark not saved", e)
    }

    /** The flag was flipped before the request; a failed request flips it back. */
    private fun bookmarkArticleResult(article: ArticleCardData, resource: Resource<Boolean>) {
        if (resource is Resource.Error) {
            article.isBookmarked = !article.isBookmarked
        }
    }

    /** Each card's player reports its events to this view model. */
    private fun ArticleCardData.createPlayerListener(): ConnatixPlayerListener = this@LiveScreenViewModel

    /** Receives the player's current position (seconds) for the card. */
    private fun ArticleCardData?.trackingEventListener(player: ElementsPlayer, cardData: ArticleCardData?): (Double) -> Unit = { position ->
        Log.v("VIDEO DEBUG", "${cardData?.videoId} at $position")
    }
}
