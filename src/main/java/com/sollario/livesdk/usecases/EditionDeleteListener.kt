/*
 * Deletes the template editions in a delivered list through the published-editions manager and
 * reports the result to AppClearDataHandler. Every delete gets its own
 * EditionDeleteCompleteListener, but all of them share one counter, the list size, the handler and
 * the constructor's content list. onSuccess always receives that constructor list, not the
 * delivered one.
 */
package com.sollario.livesdk.usecases

import android.content.Context
import com.sollario.livesdk.util.shared.AppClearDataHandler
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.SdkManagerInstance
import kotlin.jvm.internal.Ref

class EditionDeleteListener(
    private val appClearDataHandler: AppClearDataHandler,
    private val context: Context,
    private val content: List<PageCollection>?
) : IContentManager.IContentListListener<List<PageCollection>> {
    override fun failed(ex: ContentException?) {
        appClearDataHandler.onFailed()
    }

    override fun deliverContent(contentPageCollection: List<PageCollection>?) {
        // A null list, or one with no template editions, has nothing to delete, so success is
        // reported at once.
        if (contentPageCollection?.any { it is TemplateEdition } == true) {
            // The size counts only the template entries, each of which gets one delete.
            val size = contentPageCollection.count { it is TemplateEdition }
            // One IntRef is made per delivery and passed to every completion listener, so they all
            // update the same counter.
            val index = Ref.IntRef()
            try {
                for (edition in contentPageCollection)
                    // Each template entry gets one delete; other entries are skipped.
                    if (edition is TemplateEdition)
                        // Because of the safe calls, a missing SDK manager or editions manager
                        // skips the delete and gives no callback.
                        SdkManagerInstance.getInstance()?.publishedEditionsManager?.deleteEdition(
                            context,
                            edition.editionGuid,
                            EditionDeleteCompleteListener(
                                index,
                                size,
                                appClearDataHandler,
                                content
                            )
                        )
            } catch (e: Throwable) {
                // Any throw in the loop reports onFailed, even if some deletes or onSuccess calls
                // already ran.
                e.printStackTrace()
                appClearDataHandler.onFailed()
            }
        } else
            appClearDataHandler.onSuccess(content)
    }
}
