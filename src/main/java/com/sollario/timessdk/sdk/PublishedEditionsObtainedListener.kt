/*
 * Filters a freshly obtained list of template editions against a PublishedEditionsModel. It keeps
 * only editions that are unknown, or whose cache value differs from the stored last-update
 * timestamp. The surviving list is stored on SdkManager under the publication GUID and then
 * forwarded to the wrapped listener. Failures pass straight through.
 */
package com.sollario.timessdk.sdk

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.data.model.PublishedEditionsModelItem
import com.sollario.timessdk.util.ListEditionsListener

class PublishedEditionsObtainedListener (
    private val publishedEditionsModel: PublishedEditionsModel?,
    private val sdkManager: SdkManager,
    private val publicationGuid : String?,
    private val editionsListener : ListEditionsListener?,
) : ListEditionsListener {
    override fun editionsObtained(editionsList: MutableList<out TemplateEdition>?) {
        // LinkedHashMap keeps the insertion order

        // API Edition GUID : PublishedEditionModel
        val apiEditions: MutableMap<String, PublishedEditionsModelItem> = LinkedHashMap()

        // API Edition GUID : Edition
        val editions: MutableMap<String, PublishedEdition> = LinkedHashMap()

        // Populate both maps
        publishedEditionsModel?.forEach { pubEditionModel ->
            pubEditionModel.editions?.forEach { e ->
                e?.id?.let { editionId ->
                    editions[editionId] = e
                    // Keyed by edition id, so a later duplicate id overwrites the earlier entry.
                    apiEditions[editionId] = pubEditionModel
                }
            }
        }

        // Check if our feed contains new templates
        val newEditions = editionsList?.filter { templateEdition ->
            val publishedEdition = editions[templateEdition.id]
            // A known edition is kept only when cache is non-zero and matches the timestamp
            // neither as seconds nor as milliseconds. With cache 5, a timestamp of 5 or 5000 drops
            // the edition, while a timestamp of 7 or null keeps it.
            if (publishedEdition == null) {
                true
            } else {
                // Check cache
                val pubCache = templateEdition.cache.toLong()
                (pubCache != 0L && (publishedEdition.lastUpdatedTimestamp == null || pubCache != publishedEdition.lastUpdatedTimestamp) && (pubCache * 1000) != publishedEdition.lastUpdatedTimestamp)
            }
        }

        // Receives null when editionsList was null.
        sdkManager.setEditions(publicationGuid, newEditions)
        editionsListener?.editionsObtained(newEditions?.toMutableList())
    }

    override fun failed(ex: ContentException?) {
        editionsListener?.failed(ex)
    }

}
