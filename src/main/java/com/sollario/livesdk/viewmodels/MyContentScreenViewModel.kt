package com.sollario.livesdk.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.MyContentItem
import com.sollario.livesdk.appconfig.Mycontent
import com.sollario.livesdk.screens.mycontent.MyContentScreenState
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager

/**
 * Backs My content: the config's tabs (mycontent), laid out as pager pages. A tab with one item
 * is one page; a tab with several items has a page per item, shown as sub-section tabs.
 */
class MyContentScreenViewModel : ViewModel() {

    private val _contentsTabState = MutableLiveData(MyContentScreenState())
    val contentsTabState: LiveData<MyContentScreenState> = _contentsTabState

    private val _pages = MutableLiveData<List<ContentPage>>(emptyList())
    val pages: LiveData<List<ContentPage>> = _pages

    private val _pageCount = MutableLiveData(0)
    val pageCount: LiveData<Int> = _pageCount

    private val _lastPageIndex = MutableLiveData(0)
    val lastPageIndex: LiveData<Int> = _lastPageIndex

    /** Lays the config's tabs out as pages. */
    fun countPages(appConfig: AppConfig) {
        val tabs = appConfig.mycontent ?: emptyList()
        val pages = ArrayList<ContentPage>()
        tabs.forEachIndexed { index, tab ->
            val items = tab?.items ?: emptyList()
            val isSubSection = items.size > 1
            items.forEach { pages.add(ContentPage(index, tab?.name ?: "", it, isSubSection)) }
        }
        _contentsTabState.value = MyContentScreenState(
            tabs = Mycontent(items = tabs.map { MyContentItem(it?.name ?: "", it?.items?.firstOrNull()?.type) })
        )
        _pages.value = pages
        _pageCount.value = pages.size
    }

    fun setLastPageIndex(index: Int) {
        _lastPageIndex.value = index
    }

    /** Where the item with this name sits among its tab's sub-sections (0 when not found). */
    fun findSubSectionIndex(itemName: String, appConfig: AppConfig): Int =
        appConfig.mycontent?.firstNotNullOfOrNull { tab ->
            tab?.items?.indexOfFirst { it.name == itemName }?.takeIf { it >= 0 }
        } ?: 0

    /** Whether the tab with this name has sub-sections (more than one item). */
    fun shouldShowSubsections(tabName: String, appConfig: AppConfig): Boolean =
        getSubSectionItems(tabName, appConfig).size > 1

    /** The items of the tab with this name. */
    fun getSubSectionItems(tabName: String, appConfig: AppConfig): List<MyContentItem> =
        appConfig.mycontent?.firstOrNull { it?.name == tabName }?.items ?: emptyList()

    fun trackMyContentScreenEvent() {
        trackEvent("com.sollario.feedEdition.myContentScreen", hashMapOf())
    }

    fun trackMyContentTabEvent(item: MyContentItem) {
        trackEvent(
            "com.sollario.feedEdition.myContentTab",
            hashMapOf("%SECTION_NAME%" to item.name, "%CATEGORY%" to item.type)
        )
    }

    private fun trackEvent(name: String, params: HashMap<String, Any?>) {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(name, params)
    }
}
