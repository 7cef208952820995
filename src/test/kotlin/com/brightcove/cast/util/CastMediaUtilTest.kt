/*
 * Checks how CastMediaUtil turns a Video and Source into a Cast MediaInfo. The source URL becomes
 * the content id, the video's duration picks a live or buffered stream, and the delivery type
 * picks the content type. With no metadata given, one is built from the video's name and its
 * stillImageUri property. When metadata and custom data are passed in, that same metadata object
 * and the JSON are carried over.
 */
package com.brightcove.cast.util

import com.brightcove.player.model.DeliveryType
import com.brightcove.player.model.Source
import com.brightcove.player.model.Video
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A Brightcove video and source become the Cast media info a receiver loads. */
@RunWith(RobolectricTestRunner::class)
class CastMediaUtilTest {

    @Test
    fun liveDashVideoGetsDefaultMetadataFromTheVideo() {
        // The test expects a duration of -1 to map to STREAM_TYPE_LIVE; the durations 120000 and 0
        // in the other tests both give STREAM_TYPE_BUFFERED.
        val video = Video("Evening news", -1, mapOf("stillImageUri" to "https://img.example/still.jpg"))
        val info = CastMediaUtil.toMediaInfo(video, Source("https://v.example/live.mpd", DeliveryType.DASH))

        assertEquals("https://v.example/live.mpd", info.contentId)
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, info.streamType)
        assertEquals("application/dash+xml", info.contentType)
        assertEquals("Evening news", info.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertEquals("https://img.example/still.jpg", info.metadata!!.images[0].url.toString())
        assertNull(info.customData)
    }

    @Test
    fun givenMetadataAndCustomDataAreKeptAndOtherTypesPassTheirName() {
        val metadata = CastMediaUtil.createMediaMetadata("Title", "About", "Studio",
            "https://img.example/poster.jpg", "https://img.example/thumb.jpg")
        // The empty name has no effect here because the passed metadata replaces any metadata
        // built from the video.
        val video = Video("", 120000, emptyMap())
        val info = CastMediaUtil.toMediaInfo(video, Source("https://v.example/a.m3u8", DeliveryType.HLS),
            metadata, JSONObject("""{"k":"v"}"""))

        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, info.streamType)
        // DASH gets a MIME type, but HLS gets its enum name as the content type.
        assertEquals("HLS", info.contentType)
        assertSame(metadata, info.metadata)
        assertEquals("https://img.example/poster.jpg", metadata.images[0].url.toString())
        assertEquals("v", info.customData!!.getString("k"))
    }

    @Test
    fun videoWithoutNameOrImageLeavesTheTitleAndImagesUnset() {
        val info = CastMediaUtil.toMediaInfo(Video(null, 0, emptyMap()),
            Source("https://v.example/a.mp4", DeliveryType.MP4))

        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, info.streamType)
        // With a null name and no stillImageUri, metadata is still created, but it has no title
        // and no images, so images[0] cannot be assumed.
        assertNull(info.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertEquals(0, info.metadata!!.images.size)
    }
}
