/*
 * Builds an AppConfig with two my-content tabs, Saved with two items and Downloads with one, and
 * checks how MyContentScreenViewModel lays them out once countPages has run. Each page carries its
 * tab index, its item and whether its tab has sub-sections.
 */
package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.MyContentItem
import com.sollario.livesdk.appconfig.Mycontent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My content's pages: one per single-item tab, one per item of a tab with sub-sections. */
@RunWith(RobolectricTestRunner::class)
class MyContentScreenViewModelTest {

    private val config = AppConfig(
        mycontent = listOf(
            Mycontent("Saved", listOf(MyContentItem("Articles", "liveBookmarks"), MyContentItem("Videos", "videos"))),
            Mycontent("Downloads", listOf(MyContentItem("Podcasts", "podcasts")))
        ),
        searchOptionsOverride = null
    )

    @Test
    fun tabsAreLaidOutAsPages() {
        val model = MyContentScreenViewModel()
        model.countPages(config)

        // Saved's two items and Downloads' one make three pages; both Saved items share tab index
        // 0 and are sub-sections, while Podcasts has index 1 and is not.
        assertEquals(3, model.pageCount.value)
        assertEquals(
            listOf(Triple(0, "Articles", true), Triple(0, "Videos", true), Triple(1, "Podcasts", false)),
            model.pages.value!!.map { Triple(it.index, it.item.name, it.isSubSection) }
        )
        assertEquals(2, model.contentsTabState.value!!.tabs!!.items!!.size)
        assertTrue(model.shouldShowSubsections("Saved", config))
        assertFalse(model.shouldShowSubsections("Downloads", config))
        // Videos is Saved's second item, so its index is 1.
        assertEquals(1, model.findSubSectionIndex("Videos", config))
        assertEquals(listOf("Articles", "Videos"), model.getSubSectionItems("Saved", config).map { it.name })
    }
}
