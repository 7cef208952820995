/*
 * Parses a JSON string into a PublishedEditionsModel with Gson, then walks every edition and
 * copies its editionGUID onto each of its pullouts, so a pullout can be traced back to its
 * edition. Input that is not a String gives null. Any throwable is reported through ReaderManager
 * as a ContentException, and null is returned.
 */
package com.sollario.timessdk.data.parser.published

import com.google.gson.Gson
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.timessdk.data.model.PublishedEditionsModel

class PublishedEditionsParser : BasicParser<PublishedEditionsModel>() {
    override fun parse(input: Any, position: Int): PublishedEditionsModel? {
        try {
            return if (input is String) {
                Gson().fromJson<PublishedEditionsModel>(input, PublishedEditionsModel::class.java).apply {
                    this.forEach { editionModel ->
                        editionModel.editions?.forEach {
                            // Editions that are null or have no pullouts are skipped.
                            if (!it?.pullouts.isNullOrEmpty()) {
                                it?.pullouts?.forEach { pullout ->
                                    pullout?.editionGuid = it.editionGUID
                                }
                            }
                        }
                    }
                }
            } else {
                null
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t)
            )
        }
        return null
    }
}
