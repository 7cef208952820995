/*
 * Lazily builds a DataCaptureViewModel from the API client, the receipt repository and the config
 * use case. That one instance is returned on every create call after the first.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.repository.ReceiptRepository
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.DataCaptureViewModel

/** Builds one DataCaptureViewModel and keeps it for every caller. */
class DataCaptureViewModelFactory(
    private val sollaRioApi: SollaRioApi,
    private val receiptRepository: ReceiptRepository,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : Factory<DataCaptureViewModel> {

    /**
     * Set by the first create and never reset, so all callers share one instance and its state.
     */
    private var dataCaptureViewModel: DataCaptureViewModel? = null

    override fun create(): DataCaptureViewModel =
        dataCaptureViewModel ?: DataCaptureViewModel(sollaRioApi, receiptRepository, getAppConfigResponseUseCase)
            .also { dataCaptureViewModel = it }
}
