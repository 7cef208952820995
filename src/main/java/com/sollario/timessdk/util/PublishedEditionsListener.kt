package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.listener.BaseListener
import com.sollario.timessdk.data.model.PublishedEditionsModel

/**
 * Told the editions list of an application (or why it couldn't be had). Listeners implement
 * either name; the list is handed to deliverContent unless publishedEditionsObtained is overridden.
 */
interface PublishedEditionsListener : BaseListener {
    fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
        deliverContent(publishedEditionsModel)
    }

    fun deliverContent(publishedEditionsModel: PublishedEditionsModel?) {
    }
}
