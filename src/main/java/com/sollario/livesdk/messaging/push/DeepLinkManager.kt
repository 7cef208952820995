/*
 * Turns push-notification payloads into a stored deep-link record and, once the app config has
 * loaded, routes that record to a single article, a reader edition, a web view or the
 * content-cards screen. The companion reads payload fields from a Bundle or a JSONObject, saves
 * them as JSON in LiveSDKPreferences under DEEPLINK_MODEL, and loads them back. Each instance
 * loads the config sections in init, then observeForDeepLink calls handleDeepLink now and on every
 * emission of that preference key. A link that carries only a share URL triggers a search of the
 * section feeds through a stack of feeds processed one at a time, which shares deepLinkArticle,
 * deepLinkIndex, deepLinkSection and feedSearchInProgress. Every route that opens something ends
 * with resetDeepLink and clearDeepLinkData, so the same link is not handled twice.
 */
package com.sollario.livesdk.messaging.push

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.braze.models.cards.Card
import com.google.gson.Gson
import com.sollario.livesdk.activity.ContentCardsActivity
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.appconfig.TabsItem
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetLatestArticlesUseCase
import com.sollario.livesdk.usecases.GetReplicaArticleUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.util.LiveSDKPreferences
import com.sollario.livesdk.util.getAnyCaseString
import com.sollario.livesdk.util.shared.observeChanges
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment
import com.sollario.readerui.R
import com.sollario.timessdk.SdkManagerInstance
import java.util.Stack
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import org.json.JSONObject

/**
 * The use cases supply the config, the feed article lists, lookup of a single article by headline
 * and lookup of replica articles; construction starts the config load in init.
 */
class DeepLinkManager(
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val getLatestArticlesUseCase: GetLatestArticlesUseCase,
    private val getSingleArticleUseCase: GetSingleArticleUseCase,
    private val getReplicaArticleUseCase: GetReplicaArticleUseCase
    ) {
    /**
     * Holds the model being handled. handleDeepLink compares the stored model against it to skip
     * repeats, processQueue and processBatch read the headline, url and feedGuid to match from it,
     * and resetDeepLink posts null.
     */
    private val _deepLink = MutableLiveData<DeepLinkModel?>()
    val deepLink: LiveData<DeepLinkModel?> = _deepLink
    /**
     * Every field is nullable with a null default, so a partly filled payload still builds a
     * model; data-class equality is what handleDeepLink uses to detect an unchanged link.
     */
    data class DeepLinkModel(
        val editionGuid: String? = null,
        val pageNum: Int? = null,
        val articleGuid: String? = null,
        val feedGuid: String? = null,
        val headline: String? = null,
        val url: String? = null,
        val showContentCards: Boolean? = null
    )

    /**
     * Stays null until init has read the config; isUnhandledLink treats null as "config not loaded
     * yet". Feed sub-tabs are appended as extra sections.
     */
    private var sectionList: ArrayList<SectionsItem?>? = null
    /**
     * Pairs of section name and feed guid still to search; pop takes the most recently pushed feed
     * first.
     */
    private var mDownloadQueue: Stack<Pair<String, String>>? = null
    private var appConfig: AppConfig? = null
    /**
     * Feed guids whose result is still awaited; only the all-sections search fills it, and when it
     * is empty with no match processQueue opens the link directly.
     */
    private var mWaitList: MutableList<String> = ArrayList()
    /**
     * Starts true and is set true again before each URL search; set false once processQueue opens
     * a result, after which the search functions return at once.
     */
    private val feedSearchInProgress: AtomicBoolean = AtomicBoolean(true)
    private var deepLinkArticle: ArticlesItem? = null
    private var deepLinkSection: String? = null
    /**
     * -1 means no match; handleDeepLink starts a new search only while it is -1, and the value
     * becomes the article's position without advert and section cards.
     */
    private var deepLinkIndex: Int = -1
    /**
     * Four-thread dispatcher on which the routing in handleDeepLink(DeepLinkModel) runs.
     */
    private val deepLinkContext = newFixedThreadPoolContext(4, "deepLinkThread")


    companion object {
        // Preference key under which the model JSON is stored and whose changes observeForDeepLink
        // watches.
        const val DEEPLINK_MODEL = "deeplink_model"
        const val BATCH_SIZE = 4
        // Shared by all instances. A non-empty list makes later saved models carry
        // showContentCards = true, and that alone is enough for the model to count as valid.
        private var contentCards: MutableList<Card> = ArrayList()

        /** Convert the data Bundle into a JSON string and save to SharedPreferences*/
        fun saveDeepLinkData(extras: Bundle): DeepLinkModel? {
            // Any exception while reading the extras returns null and leaves the stored link
            // unchanged.
            return try {
                //get Reader required deeplink parameters
                var pubCode: String? = extras.getAnyCaseString("editionGuid", "edid")
                var pageNum: String? = extras.getAnyCaseString("pnum")
                var articleId: String? = extras.getAnyCaseString("articleGuid", "artguid")
                val feedId: String? = extras.getAnyCaseString("feedGuid")
                val headline: String? = extras.getAnyCaseString("headline")
                var url: String? = extras.getAnyCaseString("url", "uri")

                // The URL is used only to fill gaps. Its edid sets pubCode only when the payload
                // has none, and in that case its pnum fills an empty pageNum; artguid is read only
                // when the URL has no edid. Example: no editionGuid and url "...?edid=E&pnum=3"
                // gives edition E, page 3.
                if (url != null && !TextUtils.isEmpty(url)) {
                    val uri: Uri? = Uri.parse(url)
                    if (uri != null) {
                        val pubCodeFromUri: String? = uri.getQueryParameter("edid")
                        if (pubCodeFromUri != null) {
                            if (TextUtils.isEmpty(pubCode)) {
                                val pageNumFromUri: String? = uri.getQueryParameter("pnum")
                                if (pageNumFromUri != null) {
                                    if (TextUtils.isEmpty(pageNum)) {
                                        pageNum = pageNumFromUri
                                    }
                                }
                                pubCode = pubCodeFromUri
                            }
                        } else {

                            val articleIdFromUri: String? = uri.getQueryParameter("artguid")
                            if (articleIdFromUri != null) {
                                if (TextUtils.isEmpty(articleId)) {
                                    articleId = articleIdFromUri
                                }
                            }
                        }
                    }
                }

                // Trimming comes after the query parse, so only the stored url is trimmed.
                if(!url.isNullOrEmpty()) url = url.trim()
                val deeplinkData = DeepLinkModel(
                        pubCode,
                        pageNum?.toIntOrNull(),
                        articleId,
                        feedId,
                        headline,
                        url,
                        contentCards.isNotEmpty()
                )
                // Returns the model only after it has been stored; an empty model gives null and
                // nothing is written.
                modelToJson(deeplinkData)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        /** Convert the data JSONObject into a JSON string and save to SharedPreferences*/
        fun saveDeepLinkData(extras: JSONObject): DeepLinkModel? {
            return try {
                //get Reader required deeplink parameters
                var pubCode = extras.optString("editionGuid", extras.optString("editionguid", extras.optString("edid")))
                var pageNum = extras.optString("pnum", "")
                var articleId = extras.optString("articleGuid", extras.optString("articleguid", extras.optString("artguid")))
                val feedId = extras.optString("feedGuid", extras.optString("feedguid"))
                val headline = extras.optString("headline", "")
                var url: String =
                    extras.optString("url", extras.optString("URL", extras.optString("uri")))

                // Same URL gap-filling rules as the Bundle overload.
                if (!TextUtils.isEmpty(url)) {
                    val uri: Uri? = Uri.parse(url)
                    if (uri != null) {
                        val pubCodeFromUri: String? = uri.getQueryParameter("edid")
                        if (pubCodeFromUri != null) {
                            if (TextUtils.isEmpty(pubCode)) {
                                val pageNumFromUri: String? = uri.getQueryParameter("pnum")
                                if (pageNumFromUri != null) {
                                    if (TextUtils.isEmpty(pageNum)) {
                                        pageNum = pageNumFromUri
                                    }
                                }
                                pubCode = pubCodeFromUri
                            }
                        } else {

                            val articleIdFromUri: String? = uri.getQueryParameter("artguid")
                            if (articleIdFromUri != null) {
                                if (TextUtils.isEmpty(articleId)) {
                                    articleId = articleIdFromUri
                                }
                            }
                        }
                    }
                }

                if(!url.isNullOrEmpty()) url = url.trim()
                // optString gives "" for an absent key: those fields are left null.
                val deeplinkData = DeepLinkModel(
                    pubCode.ifEmpty { null },
                    pageNum.toIntOrNull(),
                    articleId.ifEmpty { null },
                    feedId.ifEmpty { null },
                    headline.ifEmpty { null },
                    url.ifEmpty { null },
                    contentCards.isNotEmpty()
                )
                modelToJson(deeplinkData)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        // Keeps the given list object itself, so the clear() in clearDeepLinkData also empties the
        // caller's list.
        fun saveShowContentCards(cards: MutableList<Card>) {
            contentCards = cards
        }

        /** Converts a JSON string to DeepLinkModel object */
        fun loadDeepLinkData(): DeepLinkModel? {
            return try {
                // A missing or empty preference means no pending link.
                val jsonString = LiveSDKPreferences.getString(DEEPLINK_MODEL, "") ?: ""
                if (TextUtils.isEmpty(jsonString)) {
                    return null
                }
                val gson = Gson()
                // Malformed JSON throws inside the try and yields null.
                gson.fromJson(jsonString, DeepLinkModel::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Clear the deep link content
         */
        fun clearDeepLinkData() {
            // Drops the cards as well, so the next saved payload has showContentCards false unless
            // cards are saved again.
            contentCards.clear()
            LiveSDKPreferences.removeString(DEEPLINK_MODEL)
        }

        fun modelToJson(model: DeepLinkModel): DeepLinkModel? {
            // An empty model is never persisted, so observers of the key see no write for it.
            if (isDeepLinkModelValid(model)) {
                val gson = Gson()
                val jsonString = gson.toJson(model)
                LiveSDKPreferences.putString(DEEPLINK_MODEL, jsonString)
                return model
            }
            return null
        }

        fun isDeepLinkModelValid(deepLinkModel: DeepLinkModel?): Boolean {
            // Valid when at least one text or page field is non-null or showContentCards is true.
            // Example: a model whose only value is showContentCards = false is invalid.
            return deepLinkModel != null && !(deepLinkModel.editionGuid == null &&
                    deepLinkModel.pageNum == null &&
                    deepLinkModel.articleGuid == null &&
                    deepLinkModel.feedGuid == null &&
                    deepLinkModel.headline == null &&
                    deepLinkModel.url == null &&
                    (deepLinkModel.showContentCards == null || deepLinkModel.showContentCards == false)
                    )
        }
    }

    init {
        // Runs off the main thread: reads the config, builds sectionList, then hands over to
        // observeForDeepLink, which keeps collecting and does not return.
        GlobalScope.launch(Dispatchers.Default) {
            // Logic to trigger the async operation to load the sections asynchronously
            appConfig = getAppConfigResponseUseCase.invoke()
            // If the config has no sections, or they are not an ArrayList, sectionList stays null
            // and handleDeepLink never routes a link.
            sectionList = appConfig?.sections as? ArrayList<SectionsItem?>
            // Add the feeds of sub tabs as sections
            try {
                // Errors while adding sub-tab feeds are only logged; sections added before the
                // error remain, and observation still starts.
                val tabs : MutableList<TabsItem> = appConfig?.tabs?.filterNotNull()?.toMutableList() ?: ArrayList()
                for(tab in tabs) {
                    if(tab.type == "subtabs") {
                        // Tabs without an object or tabItems are skipped through continue.
                        for (tabItem in tab.`object`?.tabItems ?: continue) {
                            if (tabItem.type == "feed") {
                                // Feed sub-tab items become sections made of a name and a
                                // feedguid, so the URL search also covers them.
                                sectionList?.add(SectionsItem(name = tabItem.data.sectionname, feedguid = tabItem.data.feedguid))
                            }
                        }
                    }
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }

            // Called only after sectionList is assigned, so the first handleDeepLink can see the
            // loaded sections.
            observeForDeepLink()
        }
    }

    private fun isUnhandledLink(): Boolean {
        //If sectionList is loaded from config then we have tried to handle the deep link. Does not need to handled again.
        return sectionList == null
    }

    /**
     * Returns true when a new stored link was routed, false when it equals the link already being
     * handled, and null when nothing valid is stored or the config is not loaded. It runs on Main
     * because _deepLink.value is set and read synchronously here.
     */
    suspend fun handleDeepLink(): Boolean? {
        //Make first launches through UI using DeepLinkManager
        return withContext(Dispatchers.Main) { // Ensure that this runs on the main thread
            val deepLinkModel: DeepLinkModel? = loadDeepLinkData()
            if (deepLinkModel != null && isDeepLinkModelValid(deepLinkModel) && !isUnhandledLink()) {
                // Data-class equality means a re-emitted, unchanged link is not routed a second
                // time while it is still current.
                if (_deepLink.value != deepLinkModel) {
                    _deepLink.value = deepLinkModel
                    handleDeepLink(deepLinkModel)
                    return@withContext true
                }
                return@withContext false
            }else{
                // Before the config loads, the stored data is kept so it can be handled once
                // observation starts; afterwards, invalid data is cleared.
                if (!isUnhandledLink()) {
                    resetDeepLink()
                    clearDeepLinkData()
                }
            }
            return@withContext null
        }
    }

    /**
     * Handle the given deep link
     * If the deep link contains a feedId and headline, try to find the article in that feed
     * If it contains neither an editionGuid nor an articleGuid but a url, try to find the article in all feeds
     * Else, open the deep link directly
     */
     suspend fun handleDeepLink(deepLink: DeepLinkModel) {
        withContext(deepLinkContext) {
            //Make first launches through UI using DeepLinkManager
            if(deepLinkIndex == -1) {
                // With feedGuid and headline, only that feed is fetched and searched. The link is
                // opened on each Success emission, even without a match, and an Error opens it
                // directly.
                if (!deepLink.feedGuid.isNullOrEmpty() && !deepLink.headline.isNullOrEmpty()) {
                    getLatestArticlesUseCase.invoke(deepLink.feedGuid).onEach {
                        when (it) {
                            is Resource.Success -> {
                                var articleFeedId: String? = deepLink.feedGuid
                                val articles = it.data
                                if (!articles.isNullOrEmpty()) {
                                    val result = findArticleItemInList(articles, deepLink.feedGuid, deepLink.headline, deepLink.url)
                                    deepLinkArticle = result?.second
                                    deepLinkIndex = result?.first ?: -1
                                    deepLinkSection = null
                                    // Prefer the matched article's own feed guid; without a match
                                    // the link's feedGuid is kept.
                                    articleFeedId = result?.second?.articleFeedGuid ?: deepLink.feedGuid
                                }
                                openDeepLink(deepLink, articleFeedId, deepLinkSection, deepLinkIndex)
                            }
                            is Resource.Error -> {
                                openDeepLink(deepLink, deepLink.feedGuid, null, deepLinkIndex)
                            }
                            is Resource.Loading -> {}
                        }
                    }.collect()
                } else if (deepLink.editionGuid.isNullOrEmpty() && deepLink.articleGuid.isNullOrEmpty()) {
                    if (!deepLink.url.isNullOrEmpty()) {
                        // Re-arm the flag, because a finished earlier search leaves it false and
                        // would block this one.
                        feedSearchInProgress.set(true)
                        findArticleItemInFeeds(deepLink.feedGuid)
                    } else openDeepLink(deepLink, deepLink.feedGuid, null, deepLinkIndex)
                } else {
                    openDeepLink(deepLink, deepLink.feedGuid, null, deepLinkIndex)
                }
            }else{
                openDeepLink(deepLink, deepLink.feedGuid, null, deepLinkIndex)
            }
        }
    }

    /**
     * Queue the section feeds in which the deep linked article is searched
     * If the given feedId belongs to a section, only that feed is queued, otherwise the feeds of all sections
     * Uses AtomicBoolean to control the feed extraction, to prevent multiple instances from running
     */
    private suspend fun findArticleItemInFeeds(feedId: String? = null) {
        if(!feedSearchInProgress.get()) return

        // The stack and the wait list are reused between searches and emptied first.
        if(mDownloadQueue == null) mDownloadQueue = Stack()
        else mDownloadQueue?.clear()
        mWaitList.clear()
        mDownloadQueue?.apply {
            val sections: List<SectionsItem?>? = sectionList
            // A feedId that matches a section queues only that feed, and mWaitList stays empty, so
            // a miss there leads straight to a direct open.
            if (!feedId.isNullOrEmpty() && sections != null) {
                val section: SectionsItem? = sections.find { it?.feedguid == feedId }
                section?.name?.let { this.add(Pair(it, feedId)) }
            }
            // Loop the sections and store sections | id
            if (this.isEmpty() && sections != null) {
                for (section in sections) {
                    // Takes the feed guid from the section or from its first data item; a section
                    // with a blank guid or no name is skipped.
                    val feedId = section?.feedguid ?: section?.data?.firstOrNull()?.feedguid ?: ""
                    val sectionName = section?.name
                    if (sectionName != null && feedId.isNotBlank()) {
                        this.add(Pair(sectionName, feedId))
                        mWaitList.add(feedId)
                    }
                }
            }
            // Starts the chain in which processQueue and processBatch call each other, one feed
            // per step.
            processQueue()
        }
    }

    private suspend fun processQueue() {
        if(!feedSearchInProgress.get()) {
            return
        }

        val deepLinkModel = _deepLink.value
        // Once the queue is empty, a found article is opened; with no article and no feed still
        // awaited, the link is opened directly; otherwise nothing happens yet.
        if (mDownloadQueue?.isEmpty() == true) {
            if (deepLinkModel != null) {
                val article = deepLinkArticle
                if (article != null) {
                    // Article found, stop further processing
                    feedSearchInProgress.set(false)
                    openDeepLink(deepLinkModel, article.articleFeedGuid, deepLinkSection,deepLinkIndex)
                } else if (mWaitList.isEmpty()) {
                    // No more articles to process
                    feedSearchInProgress.set(false)
                    // Index -1 with no section, so openDeepLink falls through to the model's own
                    // fields.
                    openDeepLink(deepLinkModel, deepLinkModel.feedGuid,null,deepLinkIndex) // Try to open the deep link directly
                }
            }
            return
        }
        processBatch()
    }

    private suspend fun processBatch() {
        if(!feedSearchInProgress.get()) {
            return
        }

        // Pops one feed per call. Example: sections A, B, C pushed in that order are searched C,
        // B, A.
        val pair: Pair<String, String>? = if (mDownloadQueue?.isEmpty() == false) mDownloadQueue?.pop() else null
        if(pair != null) {
            getLatestArticlesUseCase.invoke(pair.second).onEach {
                when (it) {
                    is Resource.Success -> {
                        val result: Pair<Int, ArticlesItem>?
                        val articles = it.data
                        // Skipped once an article is already found or the search has stopped, so
                        // an emission that arrives late cannot overwrite the match.
                        if (!articles.isNullOrEmpty() && (deepLinkArticle == null) && feedSearchInProgress.get()) {
                            val deepLinkModel = _deepLink.value
                            result = findArticleItemInList(
                                articles,
                                deepLinkModel?.feedGuid,
                                deepLinkModel?.headline,
                                deepLinkModel?.url
                            )
                            if (result != null) {
                                // Emptying the queue and the wait list makes the following
                                // processQueue open the match right away.
                                mDownloadQueue?.clear()
                                mWaitList.clear()
                                if (deepLinkArticle == null) {
                                    deepLinkArticle = result.second
                                    deepLinkIndex = result.first
                                    // The section name comes from the queued pair and is passed
                                    // along to openArticle.
                                    deepLinkSection = pair.first
                                }
                            } else mWaitList.remove(pair.second)
                        }
                        processQueue()
                    }
                    is Resource.Error -> {
                        mWaitList.remove(pair.second)
                        processQueue()
                    }
                    is Resource.Loading -> {}
                }
            }.catch {
                Log.e("DeepLinkManager", "processBatch: ",it)
            }.collect()
        }
    }


    /**
     * Check if the article with the given feedId and headline, or with the given URL, is available in the provided list of articles.
     * @param list The list of articles to be checked.
     * @param feedId The feedId of the article to be found.
     * @param headline The headline of the article to be found.
     * @param url The URL of the article to be found.
     * @return The index (not counting advert and section cards) and ArticlesItem of the article in the list, or null if not found.
     */
    private fun findArticleItemInList(list: List<ArticlesItem>?, feedId: String? = null, headline: String? = null, url: String? = null): Pair<Int, ArticlesItem>? {
        // Positions leave out headline-less cards whose phone or tablet type is Advert,
        // SectionGrid or SectionColumn, counted only up to the match. Example: [Advert, X,
        // SectionGrid, Y] looking for Y at index 3 gives offset 3 - 2 = 1.
        if (!list.isNullOrEmpty()){
            // Counter for advert cards and section cards
            var advertOrSectionCount = 0
            list.forEachIndexed { index, articlesItem ->
                if(articlesItem.headline.isNullOrEmpty()){
                    val cardPhone = articlesItem.cardInfo?.cardPhone.orEmpty()
                    val cardTablet = articlesItem.cardInfo?.cardTablet.orEmpty()

                    if(cardPhone == "Advert" || cardTablet == "Advert" || cardPhone == "SectionGrid" || cardTablet == "SectionGrid" || cardPhone == "SectionColumn" || cardTablet =="SectionColumn") {
                        advertOrSectionCount++
                    }
                }

                // A feed-and-headline match is checked first, then a share-link match; each needs
                // non-empty search values, and the first list hit wins.
                if (!feedId.isNullOrEmpty() && articlesItem.articleFeedGuid == feedId && !headline.isNullOrEmpty() && articlesItem.headline == headline) {
                    val offset = index - advertOrSectionCount
                    return Pair(offset, articlesItem)
                } else if (!url.isNullOrEmpty() && articlesItem.shareLink == url) {
                    val offset = index - advertOrSectionCount
                    return Pair(offset, articlesItem)
                }
            }
        }
        return null
    }


    /**
     * Sends an OpenSingleArticle action with the article and section name; opening it is left to
     * whoever receives ActionEventBus events.
     */
    suspend fun openArticle(article: ArticlesItem, sectionName: String?) {
        val params = HashMap<String, Any?>()
        params["article"] = article
        params["sectionName"] = sectionName
        ActionEventBus.sendActionEvent(ActionEvent("OpenSingleArticle", params))
    }

    /**
     * Priority: the searched article (index at least 0 and a feedId), then lookup by headline in
     * the feed, then the reader edition at pageNum, then the replica article, then the url in a
     * web view, then content cards. Every path clears the link afterwards.
     */
    internal suspend fun openDeepLink(deepLinkModel: DeepLinkModel?, feedId: String?, sectionName: String?, deepLinkIndex: Int) {
        deepLinkModel?.let { model ->
                //Launch Single Article Activity
            if(deepLinkArticle != null && deepLinkIndex >= 0 && !feedId.isNullOrEmpty()) {

                openArticle(deepLinkArticle!!, sectionName)
            }else {
                if (!model.headline.isNullOrEmpty() && !model.feedGuid.isNullOrEmpty()) {

                    // Fetches the article by feed and headline; an Error is only logged, but the
                    // link is still cleared below.
                    getSingleArticleUseCase.invoke(model.feedGuid, model.headline)
                        .onEach {
                            when (it) {
                                is Resource.Success -> {
                                    val article = it.data
                                    if (article != null) {
                                        openArticle(article, null)
                                    }
                                }
                                is Resource.Error -> {
                                    Log.e(
                                        javaClass.simpleName,
                                        "Article not found ${model.headline}"
                                    )
                                }
                                is Resource.Loading -> {}
                            }
                        }.collect()

                    //Prevent loop after deep link clicked
                    resetDeepLink()
                    // Returns here so the shared reset at the end does not run a second time.
                    clearDeepLinkData()
                    return
                } else if (!model.editionGuid.isNullOrEmpty()) {
                    val options = ContentOptions().apply {
                        layoutId = R.id.reader_fragment_target
                        // A missing page number opens page 0.
                        pageNum = model.pageNum ?: 0
                    }

                    ReaderManagerInstance.getInstance().loadReader(
                        ReaderManagerInstance.getInstance().activity,
                        model.editionGuid,
                        options,
                        null
                    )
                    //Edition
                } else if (!model.articleGuid.isNullOrEmpty()) {
                    // Search for a replica guid
                    val manager = SdkManagerInstance.getInstance()?.readerManager
                    // Looks up a replica article with the reader manager, which may be null, and
                    // shows its body as HTML.
                    getReplicaArticleUseCase.invoke(model.articleGuid, manager).onEach {
                        when (it) {
                            is Resource.Success -> {
                                val replicaArticle = it.data
                                if (replicaArticle != null) {
                                    if (TextUtils.isEmpty(replicaArticle.url)) {
                                        // An empty replica URL falls back to the link's url.
                                        replicaArticle.url = model.url
                                    }
                                    openArticleInWebView(replicaArticle.url, replicaArticle.body)
                                }
                            }
                            is Resource.Error -> {
                                Log.e(
                                    javaClass.simpleName,
                                    "Replica article not found ${model.articleGuid}"
                                )
                            }
                            is Resource.Loading -> {}
                        }
                    }.collect()

                    //Prevent loop after deep link clicked
                    resetDeepLink()
                    clearDeepLinkData()
                    return
                } else if (!model.url.isNullOrEmpty()) {
                    openArticleInWebView(model.url)
                } else if (model.showContentCards == true) showContentCards()
            }
            //Prevent loop after deep link clicked
            resetDeepLink()
            clearDeepLinkData()
        }
    }

    /**
     * postValue applies on the main thread later, so _deepLink.value can still hold the old model
     * for a short time after this call.
     */
    private fun resetDeepLink() {
        deepLinkArticle = null
        deepLinkSection = null
        deepLinkIndex = -1
        _deepLink.postValue(null)
    }

    /**
     * With html null the intent asks the popup fragment to load the url as a web view, otherwise
     * to show the html. Without a current activity nothing opens.
     */
    internal fun openArticleInWebView(url: String?, html: String? = null) {
        val activity: Activity? = ReaderManagerInstance.getInstance().activity
        activity?.let{
            val mIntent  = Intent(activity, FragmentHolderActivity::class.java)
            mIntent.putExtra("fragment_class", PopupWebViewFragment::class.qualifiedName)
            mIntent.putExtra("url", url)
            if (html == null)
                mIntent.putExtra("arg_contentType", "webview")
            else{
                mIntent.putExtra("htmlContent", html)
                mIntent.putExtra("arg_contentType", "html")
            }
            mIntent.putExtra("add_back_btn", true)
            activity.startActivity(mIntent)
        }
    }

    /**
     * Handles any stored link right away if sections exist, then suspends for good, collecting the
     * preference key changes.
     */
    suspend fun observeForDeepLink() {
        if (!sectionList.isNullOrEmpty()) {
            handleDeepLink()
        }

        LiveSDKPreferences.getInstance().observeChanges(DEEPLINK_MODEL)
            .collect {
                handleDeepLink()
            }
    }

    /**
     * Opens the content-cards screen with a back button; without a current activity nothing
     * happens.
     */
    private fun showContentCards() {
        val activity: Activity? = ReaderManagerInstance.getInstance().activity
        activity?.let {
            val mIntent = Intent(activity, ContentCardsActivity::class.java)
            mIntent.putExtra("add_back_btn", true)
            activity.startActivity(mIntent)
        }
    }

}
