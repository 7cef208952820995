/*
 * Drives a data-capture form. getConfig loads the app config and publishes its data-capture form.
 * registerUser later hands the entered fields, with that same config, to the SDK's receipt
 * postback handler, so getConfig has to finish first: registerUser does nothing while appConfig is
 * null. A failed postback surfaces as a DataCaptureError on sharedFlow, and leaveDataCapture
 * signals exit through the action event bus.
 */
package com.sollario.livesdk.viewmodels

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.DataCaptureForm
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.repository.ReceiptRepository
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.utilities.Listeners
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class DataCaptureViewModel(
    private val sollaRioApi: SollaRioApi,
    private val receiptRepository: ReceiptRepository,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : ViewModel() {
    private var appConfig: AppConfig? = null
    private val _form = MutableLiveData<DataCaptureForm>()
    val form: LiveData<DataCaptureForm> = _form
    private val _sharedFlow = MutableSharedFlow<ScreenEvents>()
    val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow.asSharedFlow()

    suspend fun getConfig() {
        appConfig = getAppConfigResponseUseCase()
        // Set as the LiveData value, so getConfig must resume on the main thread. The form is null
        // when the config or its subscriptions are missing.
        _form.value = appConfig?.subscriptions?.datacaptureform
    }

    fun registerUser(fields: SnapshotStateMap<String, Any>){
        // Runs on the IO dispatcher outside viewModelScope, so clearing the ViewModel does not
        // cancel the postback. fields.toMap() copies the entries as they stand when the coroutine
        // runs.
        GlobalScope.launch(Dispatchers.IO) {
            appConfig?.let { config ->
                SollaRioSdk.receiptPostbackHandler.setHandlerAppConfig(config)
                SollaRioSdk.receiptPostbackHandler.receiptPostBack(
                    fields.toMap(), false, true,
                    object : Listeners.CompleteFailedListener {
                        override fun complete() {}
                        override fun failed() {
                            sendError()
                        }
                    }
                )
            }
        }
    }

    private fun sendError(){
        viewModelScope.launch {
            // sharedFlow keeps no replay, so the error is lost if nothing is collecting when it is
            // emitted.
            _sharedFlow.emit(ScreenEvents.DataCaptureError("Something went wrong. Please try again later."))
        }
    }

    fun leaveDataCapture() {
        ActionEventBus.sendActionEvent(ActionEvent("DATACAPTURE"))
    }
}
