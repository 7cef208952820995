package com.sollario.livesdk.media.connatix

import android.content.Context
import android.view.ViewGroup
import com.cnx.connatixplayersdk.external.ConnatixPlayerListener
import com.cnx.connatixplayersdk.external.ElementsConfig
import com.cnx.connatixplayersdk.external.ElementsPlayer
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.model.ArticleCardData

/**
 * Makes the Connatix players of the video cards: a player of the card's size whose events go to
 * the given listener, and, once the config is loaded, the card's video set on it (the config's
 * video guid is the player's id).
 */
class ConnatixHelper {

    fun setupPlayer(context: Context, listener: ConnatixPlayerListener, width: Int, height: Int): ElementsPlayer {
        return ElementsPlayer(context, listener).apply {
            listenForAllEvents()
            layoutParams = ViewGroup.LayoutParams(width, height)
        }
    }

    fun setVideo(player: ElementsPlayer, appConfig: AppConfig, cardData: ArticleCardData) {
        player.setConfig(
            ElementsConfig(
                playerId = appConfig.video?.guid ?: "",
                placementId = "",
                appSettings = null,
                settings = null,
                videoId = cardData.videoId,
                videoEvent3Url = null,
                factoryVideoId = cardData.videoId,
                contentId = null,
                contentLength = null
            )
        )
    }
}
