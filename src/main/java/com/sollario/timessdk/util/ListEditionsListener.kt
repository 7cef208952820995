package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.listener.BaseListener
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition

/**
 * Told the template editions of a list-editions feed (or why they couldn't be had).
 */
interface ListEditionsListener : BaseListener {
    fun editionsObtained(editionsList: MutableList<out TemplateEdition>?)
}
