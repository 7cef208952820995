package com.sollario.livesdk.usecases

import com.sollario.livesdk.constants.Constants
import com.sollario.livesdk.data.dao.PodcastDao
import com.sollario.livesdk.data.entity.PodcastEpisodeEntity
import com.sollario.livesdk.data.model.Podcast
import com.sollario.livesdk.data.model.RssFeedModel
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepository
import com.sollario.livesdk.util.XmlPodcastParser
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Loads the podcasts of the stored config: each one's RSS is fetched and parsed, and its channel
 * record (the episode list's header) and episodes replace those stored under the podcast's id (its
 * position in the config, from 1), where the episode list reads them; the channel record and each
 * episode still in the feed (matched by guid, or by its enclosure URL where it has none) keep their
 * stored ids, each stored id given to one episode at most. A podcast whose feed can't be fetched keeps its stored episodes.
 * Loading, then Success with the podcasts or Error when the config has none.
 */
class GetPodcastDataUseCase(
    private val api: SollaRioApi,
    private val appConfigRepository: AppConfigRepository,
    private val podcastDao: PodcastDao,
    private val xmlPodcastParser: XmlPodcastParser
) {
    operator fun invoke(): Flow<Resource<List<Podcast>>> = flow {
        emit(Resource.Loading())
        val items = appConfigRepository.getAppConfigFromStore()?.podcasts?.items
            ?.filter { !it.feed.isNullOrBlank() }.orEmpty()
        if (items.isEmpty()) {
            emit(Resource.Error("No podcasts found"))
            return@flow
        }
        val podcasts = items.mapIndexed { index, item ->
            val id = index + 1L
            val feed = item.feed!!
            val rss = api.getRssFeed(if (feed.startsWith("http")) feed else Constants.XML_BASE_URL + feed)
            val parsed = rss?.let { runCatching { xmlPodcastParser.parseFeed(it) }.getOrNull() }
            if (!parsed.isNullOrEmpty()) {
                val channel = parsed.first()
                val stored = podcastDao.getPodcastEpisodesByPodcast(id)
                val storedIds = stored.drop(1).filter { (it.guid ?: it.enclosure) != null }
                    .groupBy({ it.guid ?: it.enclosure }, { it.id }).mapValues { it.value.toMutableList() }
                podcastDao.deletePodcastEpisodes(id)
                podcastDao.insertPodcastEpisodes(parsed.mapIndexed { index, item ->
                    episodeEntity(if (index == 0) stored.firstOrNull()?.id else storedIds[item.guid ?: item.enclosure]?.removeFirstOrNull(), id, channel, item)
                })
            }
            Podcast(id, item.name ?: parsed?.firstOrNull()?.title ?: "")
        }
        emit(Resource.Success(podcasts))
    }

    private fun episodeEntity(id: Long?, podcastId: Long, channel: RssFeedModel, item: RssFeedModel) = PodcastEpisodeEntity(
        id = id,
        podcastId = podcastId,
        title = item.title ?: "",
        description = item.description ?: item.itunesSummary ?: "",
        time = item.itunesDuration ?: "",
        publishDate = item.pubdate ?: "",
        imageUrl = item.image ?: channel.image ?: "",
        formattedDate = formatDate(item.pubdate),
        enclosure = item.enclosure,
        itunesAuthor = item.itunesAuthor,
        itunesSubtitle = item.itunesSubtitle,
        itunesSummary = item.itunesSummary,
        guid = item.guid
    )

    /** An RSS date ("Sun, 13 Dec 2026 06:00:00 GMT") as "13 December 2026"; other text as it is. */
    private fun formatDate(pubDate: String?): String = pubDate?.let {
        runCatching {
            ZonedDateTime.parse(it.trim(), DateTimeFormatter.RFC_1123_DATE_TIME)
                .format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH))
        }.getOrDefault(it)
    } ?: ""
}
