/*
 * Holds the app configuration as a parcelable data class whose fields map to JSON keys, with the
 * id key read into configId, and answers lookups over it. The section lookups walk the two-level
 * sections list: each section holds subsections in data, and each subsection holds widgets. Null
 * lists at any level are treated as empty, so every query works on a partly filled config.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.sollario.configlib.model.Archive
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.data.model.ArticleCardData
import kotlinx.parcelize.Parcelize

/**
 * Every field has a default, so Gson builds it through the no-argument constructor and a fetched
 * config keeps dbId 1 (the one stored row) unless given.
 */
@Parcelize
data class AppConfig(
    val dbId: Long? = 1L,
    @SerializedName("id")
    val configId: String? = null,
    val name: String? = null,
    val app: App? = null,
    val settings: Settings? = null,
    val subscriptions: Subscriptions? = null,
    val puzzles: Puzzles? = null,
    val replica: Replica? = null,
    val footer: Footer? = null,
    val tabs: List<TabsItem?>? = null,
    val archive: List<Archive>? = null,
    val language: Language? = null,
    val media: List<MediaItem?>? = null,
    val video: Video? = null,
    val advertising: Advertising? = null,
    val menu: Menu? = null,
    val sections: List<SectionsItem?>? = null,
    val tabspwa: List<TabspwaItem?>? = null,
    val podcasts: Podcasts? = null,
    val fonts: Fonts? = null,
    val editionrules: Editionrules? = null,
    val masthead: Masthead? = null,
    val header: Header? = null,
    val kiosk: Kiosk? = null,
    val apprating: Apprating? = null,
    val mycontent: List<Mycontent>? = null,
    val localisation: Localisation? = null,
    @SerializedName("searchOptionsOverride")
    val searchOptionsOverride: List<String>? = null,
    val meterfreearticles: Boolean = false
) : Parcelable {

    fun getAllPublications(): List<Archive>? = archive

    /**
     * Returns null both when archive is null and when it is empty.
     */
    val firstPublication: Archive? get() = archive?.firstOrNull()

    /**
     * This function gets the details of the section the article belongs to in the app config
     * Also gives you access to the SectionConfig
     *
     * @param articleItem: This is the article data you get from tracker
     * @param articleCardData: This is the article data you get from the source where you are getting data for rendering this article in a list
     * both params are nullable but you either need to pass one of them
     */
    fun sectionInfo(articleItem: ArticlesItem? = null, articleCardData: ArticleCardData? = null)
            : PSArticleSectionInfo? {
        // The tracker article wins; the card data is read only when articleItem is null or its
        // guid is null.
        val feedGuid = articleItem?.articleFeedGuid ?: articleCardData?.articleFeedGuid
        // A null or empty guid ends the lookup with null, so subsections whose feedguid is null or
        // empty are never matched.
        return if (!TextUtils.isEmpty(feedGuid)) {
            sections?.forEachIndexed { sectionPosition, section ->
                section?.data?.forEachIndexed { subSectionPosition, subSection ->
                    if (subSection?.feedguid == feedGuid) {
                        // This return leaves sectionInfo itself, not just the lambda, so the first
                        // match in list order wins; a match at sections[1].data[2] yields
                        // positions 1 and 2, with null entries still counted in the indices.
                        return PSArticleSectionInfo(section, sectionPosition, subSection, subSectionPosition)
                    }
                }
            }
            // Reached only when no subsection of any section carried the guid.
            null
        } else null
    }

    /**
     * This function gets boolean value if IN THIS SECTION exist in list of sections
     */
    fun shouldDisplayInThisSection() :Boolean {
        // Titles are compared exactly and case-sensitively against widgets from every subsection
        // of every section.
        val sectionsWidgetList = sections?.flatMap { it?.data?.flatMap { it?.widgets ?: emptyList() } ?: emptyList() } ?: emptyList()
        return sectionsWidgetList.any { it.title == "IN THIS SECTION" }
    }

    fun shouldDisplayMostReadSection(): Boolean{
        val sectionsWidgetList = sections?.flatMap { it?.data?.flatMap { it?.widgets ?: emptyList() } ?: emptyList() } ?: emptyList()
        return sectionsWidgetList.any { it.title == "MOST READ" }
    }

    fun quickCheck(feedGuid: String): Int{
        val sectionsWidgetList = sections?.flatMap { it?.data?.flatMap { it?.widgets ?: emptyList() } ?: emptyList() } ?: emptyList()
        val listItem = sectionsWidgetList.firstOrNull { it.title == "IN THIS SECTION" }
        // Falls back to 5 when no such widget exists or its count is null.
        return listItem?.count ?: 5
    }

    fun getInThisSectionWidget(): SectionWidgetItem? {
        val sectionsWidgetList = sections?.flatMap { it?.data?.flatMap { it?.widgets ?: emptyList() } ?: emptyList() } ?: emptyList()
        return sectionsWidgetList.firstOrNull { it.title == "IN THIS SECTION" }
    }

    /**
     * The first MOST READ widget in section order is returned, or null when none exists.
     */
    val mostReadSectionWidget: SectionWidgetItem? get() {
        val sectionsWidgetList = sections?.flatMap { it?.data?.flatMap { it?.widgets ?: emptyList() } ?: emptyList() } ?: emptyList()
        return sectionsWidgetList.firstOrNull { it.title == "MOST READ" }
    }
}
