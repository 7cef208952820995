package brinelor

import android.app.Application
import com.app.parentapp.viewmodels.SdkViewManager
import com.sollario.livesdk.managers.LiveSharingManager
import com.sollario.livesdk.tracking.LiveAppTrackingManager
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.security.ISecurityManager
import com.sollario.reader_sdk.component.sharing.ISharingManager
import com.sollario.reader_sdk.component.tracking.ITrackingManager
import com.sollario.reader_sdk.component.view.IViewManager
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.sdk.manager.SdkReaderManager

/**
 * The app's SDK manager, given to SdkManagerInstance at the app's start (AppCodeActivity). Its reader
 * manager tracks through the live app's tracking systems, shares through the live app's templates and
 * decides access and logins through the app's security manager (LiveAppSecurityManager); its view manager
 * (SdkViewManager) holds the app's data-capture view state.
 */
open class LiveAppSdkManager : SdkManager() {

    override fun getNewReaderManager(application: Application): IReaderManager =
        object : SdkReaderManager(application) {
            override fun getNewSecurityManager(readerManager: IReaderManager): ISecurityManager =
                LiveAppSecurityManager(readerManager)

            override fun getNewTrackingManager(readerManager: IReaderManager): ITrackingManager =
                LiveAppTrackingManager(readerManager)

            override fun getNewSharingManager(readerManager: IReaderManager): ISharingManager =
                LiveSharingManager(readerManager)

            override fun getNewViewManager(readerManager: IReaderManager): IViewManager = SdkViewManager()
        }
}
