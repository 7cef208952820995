package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.IPublishedEditionListener

/**
 * The end of a download's first stage, once its edition is created and stored: tells the listener
 * the stage is complete and hands the edition to the completion.
 */
class FirstStageComplete(
    private val listener: IPublishedEditionListener?,
    private val publishedEditionContentModel: PublishedEditionContentModel,
    private val completion: ((templateEdition: TemplateEdition?) -> Unit)?
) : (TemplateEdition?) -> Unit {
    override fun invoke(templateEdition: TemplateEdition?) {
        listener?.firstStageComplete(publishedEditionContentModel)
        completion?.invoke(templateEdition)
    }
}
