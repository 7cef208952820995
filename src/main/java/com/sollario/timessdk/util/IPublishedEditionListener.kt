/*
 * Callbacks for a published edition download: the downloaded file list, completion of a first and
 * a second stage, and progress given as stage and overall counts for an edition guid.
 */
package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.listener.BaseListener
import com.sollario.timessdk.data.model.PublishedEditionContentModel

interface IPublishedEditionListener: BaseListener {
    fun downloadedFileList(fileList: PublishedEditionContentModel)
    fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?)
    fun progressUpdate(editionGuid: String, stageProgress: Int, stageTotal: Int, current: Int, total: Int)
    fun secondStageComplete()
}
