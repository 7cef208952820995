/*
 * Lazily builds a CustomTabScreenViewModel from the config use case and returns that one instance
 * on every later create call.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.CustomTabScreenViewModel

/** Builds one CustomTabScreenViewModel and keeps it for every caller. */
class CustomTabScreenViewModelFactory(
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : Factory<CustomTabScreenViewModel> {

    /**
     * Set by the first create and never cleared, so every caller shares it.
     */
    private var customTabScreenViewModel: CustomTabScreenViewModel? = null

    override fun create(): CustomTabScreenViewModel =
        customTabScreenViewModel ?: CustomTabScreenViewModel(getAppConfigResponseUseCase)
            .also { customTabScreenViewModel = it }
}
