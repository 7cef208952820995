/*
 * Defines the closed set of one-off events a view model sends and a screen handles, so a when over
 * ScreenEvents can cover every case without an else branch. The data classes carry what the target
 * needs: ids, indexes, section positions and JSON payloads. The three objects carry nothing, and
 * one instance of each serves every emission.
 */
package com.sollario.livesdk.presentation

import com.sollario.livesdk.appconfig.AppConfig

/** One-off events a view model sends its screen (navigation, snackbars, action-bar changes). */
sealed class ScreenEvents {
    data class ConfigDownloaded(val appConfig: AppConfig) : ScreenEvents()
    data class ShowSnackbar(val message: String) : ScreenEvents()
    data class Navigate(val route: String) : ScreenEvents()
    data class DataCaptureError(val message: String) : ScreenEvents()
    /**
     * Opens an article by its place in a feed (index, section, subsection) and carries a flag
     * telling the screen whether to show the paywall.
     */
    data class NavigateToArticle(
        val uniqueId: String,
        val articleId: String,
        val feedGuid: String,
        val index: Int,
        val section: Int,
        val subsection: Int,
        val sectionName: String,
        val category: String,
        val showPaywall: Boolean
    ) : ScreenEvents()
    /**
     * Carries the article itself as a JSON string rather than its position in a feed.
     */
    data class NavigateToSingleArticle(
        val articleId: String,
        val json: String,
        val sectionName: String,
        val category: String
    ) : ScreenEvents()
    data class NavigateToMostReadArticle(
        val articleId: String,
        val feedGuid: String,
        val index: Int,
        val section: Int,
        val subsection: Int,
        val sectionName: String,
        val category: String,
        val uniqueId: String
    ) : ScreenEvents()
    data class NavigateToInSectionArticle(val index: Int) : ScreenEvents()
    /**
     * imageIndex is a String here, unlike the Int indexes that the other events carry.
     */
    data class NavigateToGallery(val imageJson: String, val imageIndex: String) : ScreenEvents()
    data class OpenGallery(val uniqueID: String, val category: String) : ScreenEvents()
    data class NavigateToPodcastEpisodeViewer(
        val episodeId: Long,
        val podcastTitle: String,
        val podcastImage: String
    ) : ScreenEvents()
    data class LoadNextPage(val pageIndex: Int) : ScreenEvents()
    data class LoadPrevPage(val pageIndex: Int) : ScreenEvents()
    data class LoadSingleFeedWebView(
        val articleGuid: String,
        val feedGuid: String,
        val pageIndex: Int,
        val solusFeedTitle: String
    ) : ScreenEvents()
    data class SendActionBarStatus(val status: Boolean) : ScreenEvents()
    data class ShowHideActionBar(val showActionBar: Boolean) : ScreenEvents()
    /**
     * These objects hold no data, so they compare by identity and need no arguments.
     */
    object SUBSCRIPTION_TAP_BROWSER : ScreenEvents()
    object SUBSCRIPTION_TAP_CONTACT : ScreenEvents()
    object DELETE_ACCOUNT_BROWSER : ScreenEvents()
}
