/*
 * Subclasses ReaderManager so that its factory hooks build the SDK's own security and tracking
 * managers, each given the reader manager that requests it.
 */
package com.sollario.timessdk.sdk.manager

import android.app.Application
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.security.ISecurityManager
import com.sollario.reader_sdk.component.tracking.ITrackingManager
import com.sollario.timessdk.sdk.manager.tracking.SdkTrackingManager

open class SdkReaderManager(application: Application) : ReaderManager(application) {

    override fun getNewSecurityManager(readerManager: IReaderManager): ISecurityManager {
        return SdkSecurityManager(readerManager);
    }

    override fun getNewTrackingManager(readerManager: IReaderManager): ITrackingManager {
        return SdkTrackingManager(readerManager)
    }
}
