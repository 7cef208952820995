/*
 * Holds the user's bookmarked pages in a StateFlow and supplies the image, title, subtitle and
 * date shown for each page. getBookmarkedPages reads the app config, resets the list and the
 * edition map, and hands BookmarkedPagesListener to the bookmark manager, which starts the load.
 * hashedEditions maps edition guids to editions. addBookmark and removeBookmark act only when it
 * holds the page's edition, and the title and date lookups use it when it does. An action observer
 * registered in init prunes pages from the flow and is removed in onCleared. loadBookmark opens
 * template pages in BookmarkedEditionReaderActivity and other pages through the reader.
 */
package com.sollario.livesdk.viewmodels

import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cnx.connatixplayersdk.external.ElementsPlayer
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.activity.BookmarkedEditionReaderActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

open class BookmarkedPagesViewModel(private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase) :
    ViewModel(), AbstractViewModel {

    /**
     * Set from the app config in getBookmarkedPages, defaulting to false; when true,
     * getBookmarkDate prefers the edition's displayName over its name.
     */
    private var archiveDateAsEditionName = false

    /**
     * Stays null until getBookmarkedPages runs and is keyed by edition guid. While it is null or
     * lacks a page's guid, add and remove requests are not sent and title and date skip the
     * edition lookup.
     */
    var hashedEditions: HashMap<String, PageCollection>? = null

    private val _bookmarkedPagesFlow = MutableStateFlow(emptyList<BaseReaderPage>())
    val bookmarkedPagesFlow: StateFlow<List<BaseReaderPage>> = _bookmarkedPagesFlow

    /**
     * For either bookmark action carrying a page guid, the first page in the flow whose pageId
     * equals it is dropped; an unknown guid leaves the list as is. Errors are printed and
     * swallowed, and the result is always false.
     */
    protected open val actionListener = IActionListener { action ->
        var isAction = false

        try {
            when(action?.name){
                Action.ActionName.BOOKMARK_ADDED, Action.ActionName.BOOKMARK_REMOVED -> {
                    action.params?.let {bundle ->
                        if(bundle.containsKey(Action.ActionParam.PAGE_GUID)){
                            val pageId = bundle[Action.ActionParam.PAGE_GUID]
                            pageId?.let { pageID ->
                                val page = _bookmarkedPagesFlow.value.firstOrNull{ it.pageId ==  pageID }
                                page?.let {
                                    removeItem(it)
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
        catch (error:Throwable){
            error.printStackTrace()
        }

        return@IActionListener isAction
    }

    /**
     * Registered and enabled at construction and removed in onCleared, so the observer lasts as
     * long as the view model.
     */
    init {
        SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addObserver(actionListener)
        SdkManagerInstance.getInstance()?.readerManager?.actionManager?.enableObserver(actionListener)
    }

    override fun onCleared() {
        SdkManagerInstance.getInstance()?.readerManager?.actionManager?.removeObserver(actionListener)
        super.onCleared()
    }

    override fun pressedShare(shared: Shareable, context: Context) {
        //Do Nothing
    }

    override fun createPlayer(context: Context, videoId: ArticleCardData?, pair: Pair<Int, Int>): ElementsPlayer? {
        //Do Nothing
        return null
    }

    /**
     * Runs in viewModelScope. The config is read before the list is cleared and a fresh empty
     * edition map is set, so the bookmark request starts from an empty state. A throwing use case
     * is printed and leaves the previous list and map in place.
     */
    fun getBookmarkedPages() {

        viewModelScope.launch {
            try {
                val response = getAppConfigResponseUseCase()
                archiveDateAsEditionName = response?.app?.archiveDateAsEditionName ?: false

                _bookmarkedPagesFlow.value = listOf()
                hashedEditions = HashMap()
                val listener = BookmarkedPagesListener(this@BookmarkedPagesViewModel)
                ReaderManagerInstance.getInstance().bookmarkManager.getAllBookmarks(listener)
            } catch (error: Throwable) {
                error.printStackTrace()
            }
        }
    }

    /**
     * `+=` builds a new list and assigns it, which is what makes the StateFlow emit.
     */
    open fun addBookmarkedContent(content: BaseReaderPage) {
        _bookmarkedPagesFlow.value += content
    }

    /**
     * Works on a copy and publishes a new list. removeIf drops every element equal to content, not
     * just the first.
     */
    protected open fun removeItem(content: BaseReaderPage) {
        val bookmarks = ArrayList<BaseReaderPage>().also {
            it.addAll(_bookmarkedPagesFlow.value)
        }
        bookmarks.removeIf { it == content }

        _bookmarkedPagesFlow.value = bookmarks.toList()
    }

    protected open fun bookmarkAdded(content: BaseReaderPage?) {
        content?.let {
            addItem(it)
        }
    }

    /**
     * Appends without a duplicate check, so the same page can appear twice.
     */
    protected open fun addItem(content: BaseReaderPage) {
        val bookmarks = ArrayList<BaseReaderPage>().also {
            it.addAll(_bookmarkedPagesFlow.value)
        }
        bookmarks.add(content)

        _bookmarkedPagesFlow.value = bookmarks.toList()
    }

    /**
     * The request is sent only when the page's edition is in hashedEditions. A delivered page is
     * appended through bookmarkAdded, and failures are ignored.
     */
    fun addBookmark(content: BaseReaderPage) {
        val contentListener = object : IContentManager.IContentListener<BaseReaderPage> {
            override fun deliverContent(content: BaseReaderPage?) {
                bookmarkAdded(content)
            }

            override fun failed(ex: ContentException?) {
                //Nothing
            }
        }

        hashedEditions?.let { editions ->
            if (editions.containsKey(content.editionGuid)) {
                editions[content.editionGuid]?.let { edition ->
                    ReaderManagerInstance.getInstance().bookmarkManager.addBookmark(content, edition, true, true, contentListener)
                }
            }
        }
    }

    /**
     * Sends nothing unless the page's edition is in hashedEditions. The page returned by the
     * bookmark manager, not the argument, is removed from the list, and failures are ignored.
     */
    fun removeBookmark(context: Context, content: BaseReaderPage) {

        val contentListener = object : IContentManager.IContentListener<BaseReaderPage> {
            override fun deliverContent(page: BaseReaderPage?) {
                bookmarkRemoved(context, page)
            }

            override fun failed(ex: ContentException?) {
                //Nothing
            }
        }

        hashedEditions?.let { editions ->
            if (editions.containsKey(content.editionGuid)) {
                editions[content.editionGuid]?.let { edition ->
                    ReaderManagerInstance.getInstance().bookmarkManager.removeBookmark(content, edition, true, true,contentListener)
                }
            }
        }
    }

    protected open fun bookmarkRemoved(context: Context, content: BaseReaderPage?) {
        content?.let {
            removeItem(it)
        }
    }

    /**
     * A template page's own image wins only when getImageForTemplatePage returns non-null. Because
     * that method returns "" rather than null when it finds nothing, a template page can yield ""
     * here. Otherwise the URL comes from the endpoint manager using the edition guid, page number,
     * publication guid, size and lastModified.
     */
    fun getImageUrl(content: BaseReaderPage, size: String): String {
        if (content is TemplatePage) {
            val urlForTemplatePage = getImageForTemplatePage(content)
            if (urlForTemplatePage != null) {
                return urlForTemplatePage
            }
        }

        val imageEndpoint = ReaderManagerInstance.getInstance().endpointManager.getImageEndpoint(
                content.editionGuid,
                content.pageNum.toString(),
                content.pubGuid,
                size,
                content.lastModified)

        return imageEndpoint.toString()
    }

    /**
     * Tries, in order, the headline of a template page's first full article, then a popup page's
     * displayName or name, then the publicationName of a ReaderEdition found in hashedEditions. It
     * falls back to "".
     */
    fun getBookmarkTitle(content: BaseReaderPage): String {
        if (content is TemplatePage) {
            val article: TemplateArticle? = content.fullArticles?.getOrNull(0)

            article?.headline?.let {
                return it
            }
        } else if (content is PopupPage) {
            val title: String? = content.displayName ?: content.name

            title?.let {
                // Decodes twice so doubly escaped titles come out plain: "&amp;amp;" becomes
                // "&amp;" and then "&". Tags are dropped on each pass.
                return Html.fromHtml(Html.fromHtml(it, 0).toString(), 0).toString()
            }
        }

        hashedEditions?.let { editions ->
            if (editions.containsKey(content.editionGuid)) {
                editions[content.editionGuid]?.let { edition ->
                    if (edition is ReaderEdition) {
                        return edition.publicationName
                    }
                }
            }
        }

        return ""
    }

    /**
     * A template page with a non-empty date gets the SDK's short date, or the raw date if there is
     * no SDK instance or it returns null. Other pages get, for example, "Page 4" when pageNum is
     * 4.
     */
    fun getBookmarkSubTitle(content: BaseReaderPage): String {
        if (content is TemplatePage) {
            if (!TextUtils.isEmpty(content.date)) {
                val date: String = SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(content.date) ?: content.date ?: ""

                date.let {
                    return it
                }
            }
        }

        return "Page ${content.pageNum}"
    }

    /**
     * Order: the edition's displayName (only when archiveDateAsEditionName is set), then the
     * edition's name, then the page's non-empty displayName, then its name, then its page number.
     * For example, a page absent from hashedEditions, with displayName "" and name null, on page
     * 7, gives "7".
     */
    fun getBookmarkDate(content: BaseReaderPage): String {

        hashedEditions?.let { editions ->
            if (editions.containsKey(content.editionGuid)) {
                if (archiveDateAsEditionName) {
                    editions[content.editionGuid]?.displayName?.let {
                        return it
                    }
                }
                editions[content.editionGuid]?.name?.let {
                    return it
                }
            }
        }

        content.displayName?.let {
            if(it.isNotEmpty())
            return it
        }

        // At this point displayName is null or empty, so name is used, then the page number.
        return content.name ?: content.pageNum.toString()
    }

    /**
     * The options target R.id.reader_fragment_target at the page's number. A template page goes
     * through an explicit intent, and nothing starts if the reader manager has no activity. Other
     * pages are opened by loadReader with the edition guid.
     */
    fun loadBookmark(context: Context, pageContent: BaseReaderPage) {
        val contentOptions = ContentOptions().also {
            it.layoutId = R.id.reader_fragment_target
            it.pageNum = pageContent.pageNum
        }

        if (pageContent is TemplatePage) {
            contentOptions.pageType = "template"

            SdkManagerInstance.getInstance()?.readerManager?.activity?.apply {
                val activityIntent = Intent(this, BookmarkedEditionReaderActivity::class.java)

                pageContent.apply {
                    // Inside these apply blocks, `this` is first the activity, then the page, then
                    // the guid.
                    activityIntent.putExtra("currentpageid", pageId)

                    editionGuid?.apply {
                        // Only editionGuid is set on this edition before it is attached to the
                        // intent through the courier manager.
                        val fauxEditionObject = ReaderEdition().also {
                            it.editionGuid = this
                        }

                        ReaderManagerInstance.getInstance().courierManager
                                .passObjectViaIntent(activityIntent, fauxEditionObject, context)
                    }
                }

                startActivity(activityIntent)
            }
        } else {

            ReaderManagerInstance.getInstance().loadReader(context, pageContent.editionGuid, contentOptions, null)
        }
    }

    /**
     * The callback runs at once so the caller's flow continues without a player.
     */
    override fun updatePlayer(connatixPlayer: ElementsPlayer, cardData: ArticleCardData, function: () -> Unit) {
        //Do Nothing
        function.invoke()
    }

    /**
     * Pages with an article template take the first full article's lead image or video, then its
     * first video, then its first image, each through checkAsset with the low-res flag. A webview
     * template uses thumbnailUrl. Any other case, or an empty result, falls back to the page JPG
     * endpoint when iosPid is non-empty, or else to "".
     */
    protected open fun getImageForTemplatePage(page: TemplatePage?): String? {
        val shouldUseLowResImages = SdkManagerInstance.getInstance()?.shouldUseLowResImages(page?.editionGuid) ?: false
        var imageUrl: String? = null

        when (page?.originalTemplateName) {
            "templateArticle", "page_pdf", "replica_pdf_page" -> {
                val fullArticles = page?.fullArticles

                if (!fullArticles.isNullOrEmpty()) {
                    val templateArticle: TemplateArticle? = fullArticles[0]

                    templateArticle?.let {

                        // Check the leadAsset
                        if (TextUtils.isEmpty(imageUrl)) {

                            when (templateArticle.leadAsset) {
                                is TemplateImage -> {
                                    imageUrl = SdkManagerInstance.getInstance()?.checkAsset(shouldUseLowResImages, (templateArticle.leadAsset as TemplateImage).image, (templateArticle.leadAsset as TemplateImage).imageSmall, page?.editionGuid)
                                }
                                is TemplateVideo -> {
                                    imageUrl = SdkManagerInstance.getInstance()?.checkAsset(shouldUseLowResImages, (templateArticle.leadAsset as TemplateVideo).videoImageUrl, (templateArticle.leadAsset as TemplateVideo).videoImageUrlSmall, page?.editionGuid)
                                }
                                else -> {
                                }
                            }

                            // Check the attached videos or images
                            if (TextUtils.isEmpty(imageUrl)) {

                                // Videos are checked before images, so an article with both uses
                                // its first video's thumbnail.
                                if (templateArticle.videos != null && templateArticle.videos!!.size > 0) {
                                    imageUrl = SdkManagerInstance.getInstance()?.checkAsset(shouldUseLowResImages, templateArticle.videos!![0].videoImageUrl, templateArticle.videos!![0].videoImageUrlSmall, page?.editionGuid)
                                } else if (templateArticle.images != null && templateArticle.images!!.size > 0) {
                                    imageUrl = SdkManagerInstance.getInstance()?.checkAsset(shouldUseLowResImages, templateArticle.images!![0].image, templateArticle.images!![0].imageSmall, page?.editionGuid)
                                }
                            }
                        }

                        if (TextUtils.isEmpty(templateArticle.headline) && TextUtils.isEmpty(templateArticle.shortHeadline)) {
                            return@let
                        }
                    }
                }
            }
            "templateWebview" -> {
                imageUrl = page?.thumbnailUrl
            }
        }

        // Reached even for unknown template names, so every template page with an iosPid gets at
        // least the page JPG endpoint.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = if (!TextUtils.isEmpty(page?.iosPid)) {
                SdkManagerInstance.getInstance()?.readerManager?.endpointManager?.getPageJpgEndpoint(page?.iosPid, page?.isEncrypted == true, 0).toString()
            } else ""
        }

        return imageUrl
    }
}
