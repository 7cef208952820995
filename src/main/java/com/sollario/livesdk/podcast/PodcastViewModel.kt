/*
 * Holds the podcast list, read once from the config at construction, and a map from page index to
 * the episodes parsed for that page. fetchFeed looks the podcast up by page and downloads its RSS
 * on the view model's scope. It maps every parsed item to a PodcastEpisode with the page as its
 * podcastId and adds the result under that page key. The screen observes both LiveData values.
 */
package com.sollario.livesdk.podcast

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.PodcastsItem
import com.sollario.livesdk.constants.Constants
import com.sollario.livesdk.data.model.PodcastEpisode
import kotlinx.coroutines.launch

/** The config's podcasts (one tab each) and, per page, the episodes of that podcast's RSS feed. */
class PodcastViewModel(appConfig: AppConfig) : ViewModel() {

    private val _podcastList = MutableLiveData<List<PodcastsItem?>>(appConfig.podcasts?.items.orEmpty())
    val podcastList: LiveData<List<PodcastsItem?>> = _podcastList

    private val _podcastEpisode = MutableLiveData<Map<Int, List<PodcastEpisode>>>(emptyMap())
    val podcastEpisode: LiveData<Map<Int, List<PodcastEpisode>>> = _podcastEpisode

    /** Loads the feed of the podcast on [page]; its channel comes first, then its episodes. */
    fun fetchFeed(page: Int, context: Context) {
        // A page index out of range, or a podcast with no feed, returns without loading anything.
        val feed = _podcastList.value?.getOrNull(page)?.feed ?: return
        viewModelScope.launch {
            val container = SollaRioSdk.sollaRioSdkContainer
            // A relative feed is prefixed with XML_BASE_URL; a null answer ends the load and
            // leaves the state untouched.
            val rss = container.sollaRioApi.getRssFeed(if (feed.startsWith("http")) feed else Constants.XML_BASE_URL + feed)
                ?: return@launch
            // Missing text fields become empty strings, and the description falls back to the
            // itunes summary.
            val episodes = container.xmlPodcastParser.parseFeed(rss).map { item ->
                PodcastEpisode(
                    episodeId = null,
                    podcastId = page.toLong(),
                    title = item.title ?: "",
                    description = item.description ?: item.itunesSummary ?: "",
                    time = item.itunesDuration ?: "",
                    publishDate = item.pubdate ?: "",
                    formattedDate = item.pubdate ?: "",
                    imageUrl = item.image ?: "",
                    enclosure = item.enclosure,
                    itunesAuthor = item.itunesAuthor,
                    itunesSubtitle = item.itunesSubtitle,
                    itunesSummary = item.itunesSummary,
                    guid = item.guid
                )
            }
            // Merges instead of replacing, so other pages' episodes stay and a refetch of the same
            // page overwrites only its own entry; viewModelScope resumes on the main thread, where
            // setting value is allowed.
            _podcastEpisode.value = _podcastEpisode.value.orEmpty() + (page to episodes)
        }
    }
}
