package com.brightcove.cast.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONObject;

/**
 * Provides logic for translation of Brightcove SDK {@link com.brightcove.player.model.Video} into
 * Google Cast SDK {@link com.google.android.gms.cast.MediaInfo}.
 */
public final class CastMediaUtil {

    /**
     * Creates an instance of {@link MediaInfo} based on the given {@link Video} to be loaded on the
     * chromecast.
     *
     * @param applicationContext unused.
     * @param brightcoveVideo    the video to translate.
     * @param brightcoveSource   the source of the video to translate.
     */
    @Deprecated
    public static MediaInfo toMediaInfo(Context applicationContext,
                                        Video brightcoveVideo,
                                        Source brightcoveSource) {
        // The context is ignored; passing null metadata and custom data makes the main overload
        // build default metadata.
        return toMediaInfo(brightcoveVideo, brightcoveSource, null, null);
    }

    /**
     * Creates an instance of {@link MediaInfo} based on the given {@link Video} to be loaded on the
     * chromecast.
     *
     * @param brightcoveVideo  the video to translate.
     * @param brightcoveSource the source of the video to translate.
     */
    public static MediaInfo toMediaInfo(Video brightcoveVideo,
                                        Source brightcoveSource) {
        return toMediaInfo(brightcoveVideo, brightcoveSource, null, null);
    }

    /**
     * Creates an instance of {@link MediaInfo} based on the given {@link Video} to be loaded on the
     * chromecast.
     *
     * @param applicationContext unused.
     * @param brightcoveVideo    the video to translate.
     * @param brightcoveSource   the source of the video to translate.
     * @param castMetadata       the metadata of the video to translate.
     * @param castCustomData     the custom data of the video to translate.
     */
    @Deprecated
    public static MediaInfo toMediaInfo(Context applicationContext,
                                        Video brightcoveVideo,
                                        Source brightcoveSource,
                                        MediaMetadata castMetadata,
                                        JSONObject castCustomData) {
        return toMediaInfo(brightcoveVideo, brightcoveSource, castMetadata, castCustomData);
    }

    /**
     * Creates an instance of {@link MediaInfo} based on the given {@link Video} to be loaded on the
     * chromecast.
     *
     * @param brightcoveVideo  the video to translate.
     * @param brightcoveSource the source of the video to translate.
     * @param castMetadata     the metadata of the video to translate.
     * @param castCustomData   the custom data of the video to translate.
     */
    public static MediaInfo toMediaInfo(Video brightcoveVideo,
                                        Source brightcoveSource,
                                        MediaMetadata castMetadata,
                                        JSONObject castCustomData) {

        // Caller metadata is used unchanged; the title and still image are read from the video
        // only when none is given.
        if (castMetadata == null) {
            // Default metadata
            castMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            String name = brightcoveVideo.getName();
            // A null or empty name leaves the title unset rather than storing an empty one.
            if (!TextUtils.isEmpty(name)) {
                castMetadata.putString(MediaMetadata.KEY_TITLE, name);
            }
            // Any non-null property value becomes an image through its toString form.
            Object stillImageProperty = brightcoveVideo.getProperties().get("stillImageUri");
            if (stillImageProperty != null) {
                String stillImageUrl = stillImageProperty.toString();
                castMetadata.addImage(new WebImage(Uri.parse(stillImageUrl)));
            }
        }

        final String url = brightcoveSource.getUrl();
        // The source URL serves as the content id. DASH sources get the DASH MIME type; every
        // other delivery type passes its own toString name as the content type.
        MediaInfo.Builder builder = new MediaInfo
                .Builder(url)
                .setStreamType(getStreamType(brightcoveVideo))
                .setContentType(brightcoveSource.getDeliveryType() == DeliveryType.DASH ?
                        "application/dash+xml" :
                        brightcoveSource.getDeliveryType().toString())
                .setMetadata(castMetadata);
        // Custom data is attached only when given.
        if (castCustomData != null) {
            builder.setCustomData(castCustomData);
        }
        return builder.build();
    }

    /**
     * Only a duration of exactly -1 marks live content; any other value, including 0, gives a
     * buffered stream. For example, -1 yields STREAM_TYPE_LIVE and 120000 yields
     * STREAM_TYPE_BUFFERED.
     */
    private static int getStreamType(Video brightcoveVideo) {
        final int duration = brightcoveVideo.getDuration();
        // determine from duration if the video is live and return the appropriate stream type
        final boolean isLive = duration == -1;
        return isLive ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;
    }

    /**
     * Creates an instance of {@link MediaMetadata} based on given data
     *
     * @param title         title for the video
     * @param description   description
     * @param studioName    name of the studio
     * @param posterUrl     url for the poster image
     * @param thumbnailUrl  url for the thumbnail image
     */
    public static MediaMetadata createMediaMetadata(String title, String description, String studioName, String posterUrl, String thumbnailUrl) {
        // No value is checked for null or empty here. Both URLs are always added as images, poster
        // first and thumbnail second, so the poster sits at index 0.
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, description);
        mediaMetadata.putString(MediaMetadata.KEY_STUDIO, studioName);
        mediaMetadata.addImage(new WebImage(Uri.parse(posterUrl)));
        mediaMetadata.addImage(new WebImage(Uri.parse(thumbnailUrl)));
        return mediaMetadata;
    }
}
