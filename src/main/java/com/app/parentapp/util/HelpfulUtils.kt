package com.app.parentapp.util

import com.sollario.timessdk.SdkManagerInstance
import java.net.URLEncoder

/** Small helpers of the app shell: route encoding and what kind of editions the config's archive lists. */
object HelpfulUtils {

    /** Encodes a value so it fits in one route segment. */
    fun encodeURL(url: String): String = URLEncoder.encode(url, "UTF-8")

    /** Whether the archive lists feed editions ("app" or "edition" items, as EditionTabArchiveAdapter tells them apart). */
    fun isFeedEdition(): Boolean = archiveItems().any { it?.type == "app" || it?.type == "edition" }

    /** Whether the archive lists more than one publication, so the Editions tab shows them as an archive. */
    val hasFeedEditionArchive: Boolean
        get() = archiveItems().size > 1

    private fun archiveItems() =
        SdkManagerInstance.getInstance()?.configModel?.archive.orEmpty().flatMap { it.items.orEmpty() }
}
