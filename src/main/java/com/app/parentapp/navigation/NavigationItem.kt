/*
 * Defines the fixed set of app navigation tabs and a Custom data class for items built at runtime
 * through createCustomItem. Each fixed tab is a singleton pairing a route with a string resource,
 * a drawable, a display title, a type tag and an icon URL. Route, title, iconUrl and arguments are
 * vars, so the singletons are shared mutable state. The extension functions in NavigationItemKt.kt
 * rewrite them in place, so a change made on one screen is seen everywhere that object is used.
 * Type tags need not be unique: Play and WebviewPuzzle both use "puzzles".
 */
package com.app.parentapp.navigation

import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.app.parentapp.R

/**
 * Properties are open so Custom can redeclare them as its own constructor parameters. The vars let
 * callers overwrite the route, title, icon URL and arguments after construction, and arguments
 * stays null for every singleton because none of them passes it.
 */
sealed class NavigationItem(
    open var route: String,
    @StringRes open val titleResId: Int,
    @DrawableRes open val icon: Int,
    open var title: String,
    open val type: String,
    open var iconUrl: String,
    open var arguments : Bundle? = null
) {

    /**
     * Feed, TopicSelector and WebView take their routes from the SDK's Screens class, while the
     * unqualified Screens used by the other items resolves within this package.
     */
    object Feed : NavigationItem(
        route = com.sollario.livesdk.navigation.Screens.FeedScreen.route,
        titleResId = R.string.search_tab,
        icon = R.drawable.search_icon,
        type = "feed",
        title = "Best Of",
        iconUrl = ""
    )

    /**
     * Search shares the search_tab resource with Feed; getTitle reads that resource only when
     * title is blank, so the literal title shown here normally wins.
     */
    object Search : NavigationItem(
        route = Screens.SearchScreen.route,
        titleResId = R.string.search_tab,
        icon = R.drawable.search_icon,
        type = "search",
        title = "Search",
        iconUrl = ""
    )

    /**
     * Podcast also points at search_tab, so only its literal title and play_tab icon set it apart
     * from Search.
     */
    object Podcast : NavigationItem(
        route = Screens.PodcastScreen.route,
        titleResId = R.string.search_tab,
        icon = R.drawable.play_tab,
        type = "podcast",
        title = "Podcast",
        iconUrl = ""
    )

    // Puzzles section
    object Play : NavigationItem(
        route = Screens.PlayTab.route,
        titleResId = R.string.puzzle_tab,
        icon = R.drawable.puzzles_tab,
        type = "puzzles",
        title = "Puzzles",
        iconUrl = ""
    )

    // Video section
    object Watch : NavigationItem(
        route = Screens.PlayTab.route,
        titleResId = R.string.puzzle_tab,
        icon = R.drawable.play_tab,
        type = "watch",
        title = "Puzzles",
        iconUrl = ""
    )

    // Puzzles section
    object WebviewPuzzle : NavigationItem(
        route = Screens.WebviewPuzzle.route,
        titleResId = R.string.puzzle_tab,
        icon = R.drawable.puzzles_tab,
        type = "puzzles",
        title = "Puzzles",
        iconUrl = ""
    )

    // Live section
    object Live : NavigationItem(
        route = Screens.LiveTab.route,
        titleResId = R.string.live_tab,
        icon = R.drawable.live_tab,
        type = "news",
        title = "Live",
        iconUrl = ""
    )

    // Editions section
    object Editions : NavigationItem(
        route = Screens.EditionsTab.route,
        titleResId = R.string.editions_tab,
        icon = R.drawable.edition_tab,
        type = "reader",
        title = "Editions",
        iconUrl = ""
    )
    // Topic Selector section
    object TopicSelector : NavigationItem(
        route = com.sollario.livesdk.navigation.Screens.TopicSelectorScreen.route,
        titleResId = R.string.topic_selector_tab,
        icon = R.drawable.topics_icon,
        type = "topic",
        title = "Topic Selector",
        iconUrl = ""

    )
    // Webview section
    object WebView : NavigationItem(
        route = com.sollario.livesdk.navigation.Screens.Webview.route + "/{url}",
        titleResId = R.string.search_tab,
        icon = R.drawable.play_tab,
        type = "webview",
        title = "Webview",
        iconUrl = ""
    )

    // My Content section
    object MyContent : NavigationItem(
        route = Screens.MyContentTab.route,
        titleResId = R.string.mycontent_tab,
        icon = R.drawable.mycontent_tab,
        type = "mycontent",
        title = "My Content",
        iconUrl = ""
    )

    // Settings section
    object Settings : NavigationItem(
        route = Screens.SettingsTab.route + "/false/false/ / /false",
        titleResId = R.string.settings_tab,
        icon = R.drawable.settings_tab,
        type = "settings",
        title = "Settings",
        iconUrl = ""

    )

    // Custom section
    object Subtabs : NavigationItem(
        route = "",
        titleResId = R.string.search_tab,
        icon = R.drawable.search_icon,
        type = "subtabs",
        title = "Custom",
        iconUrl = ""
    )

    /**
     * createCustomItem is the only factory for items outside the fixed set; it forwards every
     * argument unchanged, including a null arguments default, to Custom.
     */
    companion object {
        fun createCustomItem(
            route: String,
            @StringRes titleResId: Int,
            @DrawableRes icon: Int,
            title: String,
            type: String,
            iconUrl: String,
            arguments: Bundle? = null
        ): NavigationItem {
            // The result is typed as the sealed base, so callers branching on NavigationItem must
            // handle Custom alongside the singletons.
            return Custom(
                route = route,
                titleResId = titleResId,
                icon = icon,
                title = title,
                type = type,
                iconUrl = iconUrl,
                arguments = arguments
            )
        }
    }

    /**
     * As a data class, two Custom items compare equal when all seven fields are equal, whereas
     * each singleton is equal only to itself. copy() yields a separate item whose route or title
     * can be changed without touching the original.
     */
    data class Custom(
        override var route: String,
        @StringRes override val titleResId: Int,
        @DrawableRes override val icon: Int,
        override var title: String,
        override val type: String,
        override var iconUrl: String,
        override var arguments:  Bundle? = null
    ) : NavigationItem(route, titleResId, icon, title, type, iconUrl, arguments)

}
