package com.app.parentapp.viewmodels

import com.sollario.reader_sdk.component.view.IViewManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** The reader manager's view state of the app: which data-capture view it shows (the shell opens it). */
class SdkViewManager : IViewManager {
    var currentDataCaptureState: DataCaptureUIState? = null
        private set

    private val _dataCaptureStates = MutableSharedFlow<DataCaptureUIState>(extraBufferCapacity = 1)
    val dataCaptureStates: SharedFlow<DataCaptureUIState> get() = _dataCaptureStates

    fun setDataCaptureUIState(state: DataCaptureUIState) {
        currentDataCaptureState = state
        _dataCaptureStates.tryEmit(state)
    }
}

/** The data-capture views the app can be asked to show. */
sealed class DataCaptureUIState {
    object ViewDataCapture : DataCaptureUIState()
}
