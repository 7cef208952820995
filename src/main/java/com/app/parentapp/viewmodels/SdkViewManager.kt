package com.app.parentapp.viewmodels

import com.sollario.reader_sdk.component.view.IViewManager

/** The reader manager's view state of the app: which data-capture view it shows. */
class SdkViewManager : IViewManager {
    var currentDataCaptureState: DataCaptureUIState? = null
        private set

    fun setDataCaptureUIState(state: DataCaptureUIState) {
        currentDataCaptureState = state
    }
}

/** The data-capture views the app can be asked to show. */
sealed class DataCaptureUIState {
    object ViewDataCapture : DataCaptureUIState()
}
