/*
 * Lazily builds an EditionsListViewModel from the config use case and returns that instance on
 * every later create call.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.EditionsListViewModel

/** Builds one EditionsListViewModel and keeps it for every caller. */
class EditionsListViewModelFactory(
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : Factory<EditionsListViewModel> {

    /**
     * Set by the first create and never cleared afterwards.
     */
    private var editionsListViewModel: EditionsListViewModel? = null

    override fun create(): EditionsListViewModel =
        editionsListViewModel ?: EditionsListViewModel(getAppConfigResponseUseCase)
            .also { editionsListViewModel = it }
}
