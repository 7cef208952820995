/*
 * Kinds of downloadable item, each with a capitalised display name chosen by an exhaustive when.
 */
package com.sollario.livesdk.managers.download

enum class DownloadType {
    PUZZLE,
    PODCAST,
    CONTENT;

    val displayName: String get() {
        return when (this) {
            DownloadType.PUZZLE -> "Puzzle"
            DownloadType.PODCAST -> "Podcast"
            DownloadType.CONTENT -> "Content"
        }
    }
}
