/*
 * Adapts the content manager's store callback to a single completion that receives the edition.
 * The completion receives null only on failure.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition

/**
 * Told when a created published edition is stored: hands the edition to the completion.
 */
class DbListener(
    private val completion: ((templateEdition: TemplateEdition?) -> Unit)?,
    private val templateEdition: TemplateEdition
) : IContentManager.IContentListener<PageCollection?> {
    override fun deliverContent(content: PageCollection?) {
        // Content that is null or not a TemplateEdition falls back to the edition given at
        // construction, so a delivery never passes null.
        completion?.invoke(content as? TemplateEdition ?: templateEdition)
    }

    override fun failed(ex: ContentException?) {
        completion?.invoke(null)
    }
}
