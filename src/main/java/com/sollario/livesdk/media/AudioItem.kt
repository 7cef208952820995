/*
 * Adapts one audio article to the reader SDK's IAudioItem with identity keyed on the audio field:
 * getId, equals and hashCode all use it, so queue lookups over items rebuilt from media items
 * match by that value alone.
 */
package com.sollario.livesdk.media

import com.sollario.reader_sdk.component.audio.IAudioItem
import java.util.concurrent.TimeUnit
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder

data class AudioItem(var articleHeadline: String, var audioLength: Long = 0, var audioLengthString: String = "", var audio: String?,
                     var artist: String = "", var imageURL: String?, var topic: String, private var type: String?,
                     var guid: String = ""): IAudioItem {
    override fun getId(): String? = audio

    override fun getTitle(): String = articleHeadline

    // audioLength is held in seconds, the duration is reported in milliseconds
    override fun getDuration(): Long = TimeUnit.SECONDS.toMillis(audioLength)

    override fun getGenre(): String = topic

    override fun getImage(): String? = imageURL

    override fun getType(): String? = type

    /**
     * Falls back to audio while guid is empty, as it is for every item rebuilt by
     * audioItemFromMediaItem.
     */
    val uniqueId: String? get() = if(guid.isEmpty()) audio else guid

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as AudioItem
        // Only the id is compared, so two items with the same audio but different headlines are
        // equal.
        return EqualsBuilder().append(getId(), other.getId()).isEquals
    }

    override fun hashCode(): Int {
        return HashCodeBuilder(17, 37).append(getId()).toHashCode()
    }

    override fun getPosition(): Long = -1

    override fun getCategory(): String = ""

    override fun setPosition(position: Int) { }
}
