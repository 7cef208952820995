package com.sollario.livesdk.usecases

import com.sollario.livesdk.util.shared.AppClearDataHandler
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.utilities.Listeners
import kotlin.jvm.internal.Ref

/**
 * One edition's delete among size: the handler hears success once the shared count reaches size,
 * and every failure.
 */
class EditionDeleteCompleteListener(
    private val index: Ref.IntRef,
    private val size: Int,
    private val appClearDataHandler: AppClearDataHandler,
    private val content: List<PageCollection>?
) : Listeners.CompleteFailedListener {
    override fun complete() {
        index.element++
        if (index.element == size) appClearDataHandler.onSuccess(content)
    }

    override fun failed() {
        appClearDataHandler.onFailed()
    }
}
