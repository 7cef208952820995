package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.listener.BaseListener
import com.sollario.timessdk.data.model.PublishedEditionContentModel

/**
 * Told the file list of a published edition (or why it couldn't be had).
 */
interface PublishedEditionsContentListener : BaseListener {
    fun publishedEditionContentObtained(publishedEditionContentModel: PublishedEditionContentModel?)
}
