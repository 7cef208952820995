/*
 * Stand-in for the Connatix video player SDK (com.cnx.connatixplayersdk.external), which no public
 * registry serves: just the members the app calls. The player is an empty view that keeps the
 * configuration it is given and plays nothing; it reports no events.
 */
package com.cnx.connatixplayersdk.external

import android.content.Context
import android.widget.FrameLayout

interface ConnatixPlayerListener {
    fun receivedConnatixEvent(event: PlayerEvent)
}

enum class EventType(val value: String) {
    FULLSCREEN_CHANGED("fullscreenChanged")
}

class PlayerEvent(val type: EventType, val payload: Any?)

enum class PlaybackMode { CLICK_TO_PLAY }

enum class DefaultSoundMode { ON }

enum class NextVideoMode { STOP }

data class AppSettings(
    val appVendor: String,
    val appStoreUrl: String,
    val appCategories: List<String>,
    val allowSoundEventType: Boolean,
    val forceFullscreen: Boolean,
    val appPageURL: String?
)

data class PlayerSettings(
    val playbackMode: PlaybackMode,
    val defaultSoundMode: DefaultSoundMode,
    val nextVideoMode: NextVideoMode
)

data class ElementsConfig(
    val playerId: String,
    val placementId: String,
    val appSettings: AppSettings?,
    val settings: PlayerSettings?,
    val videoId: String?,
    val videoEvent3Url: String?,
    val factoryVideoId: String?,
    val contentId: String?,
    val contentLength: Int?
)

class ElementsPlayer(context: Context, val listener: ConnatixPlayerListener) : FrameLayout(context) {

    var config: ElementsConfig? = null
        private set

    fun listenForAllEvents() {}

    fun listenFor(type: EventType, enabled: Boolean) {}

    fun setConfig(config: ElementsConfig) {
        this.config = config
    }

    fun pause() {}

    fun stopPlayer() {}

    /** Hands the current position (seconds) to [callback]; this player never plays, so it is 0. */
    fun getVideoCurrentPosition(callback: (Double) -> Unit) {
        callback(0.0)
    }
}
