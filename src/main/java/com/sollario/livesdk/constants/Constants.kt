/*
 * String keys, labels and intent action names, held as compile-time constants in a companion
 * object so callers reach them as Constants.NAME without any instance.
 */
package com.sollario.livesdk.constants

interface Constants {
    companion object {
        const val topic_pref = "topic_pref"

        const val NO_INTERNET = "No Internet"

        const val BEST_OF_HERALD = "Best Of"

        const val IMAGE_GALLERY = "ImageGallery"

        const val DOWNLOAD_ID = "DOWNLOAD_ID"

        const val DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS"

        const val AUDIO_DURATION = "duration"

        const val NOTIFICATION_CHANNEL_ID = "music_player_channel"

        /**
         * Ends in a slash, so relative paths joined to it need no leading slash.
         */
        const val XML_BASE_URL = "https://feeds.megaphone.fm/"

        /**
         * The start and stop actions differ only in their last segment, so they must be compared
         * as whole strings.
         */
        const val STARTFOREGROUND_ACTION = "com.app.tfeparentapp.action.START_FOREGROUND"

        const val STOPFOREGROUND_ACTION = "com.app.tfeparentapp.action.STOP_FOREGROUND"

        const val BOOKMARK_ARTICLE = "ARTICLE"
        const val BOOKMARK_PUZZLE = "PUZZLE"
        const val BOOKMARK_VIDEO = "VIDEO"
        const val BOOKMARK_YOUTUBE = "YOUTUBE"

        /**
         * Each key below has the same text as its constant name.
         */
        const val appConfig = "appConfig"
        const val primary_font = "primary_font"
        const val secondary_font = "secondary_font"
        const val default_card_bg_color = "default_card_bg_color"
        const val header_bg_color = "header_bg_color"
        const val brand_color = "brand_color"
        const val bottom_nav_color = "bottom_nav_color"
        const val article_font_slider = "article_font_slider"

        // Navigation types
        const val NAV_TYPE_PUSH = "app_push"
        const val NAV_TYPE_NAVIGATION = "Navigation"
        const val NAV_TYPE_SWIPE = "Swipe"
        const val NAV_TYPE_APP_LAUNCH = "Launch"

    }


}
