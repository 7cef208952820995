package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.viewmodels.HelperScreenViewModel

/** Builds one HelperScreenViewModel and keeps it for every caller. */
class HelperScreenViewModelFactory : Factory<HelperScreenViewModel> {

    private var helperScreenViewModel: HelperScreenViewModel? = null

    override fun create(): HelperScreenViewModel =
        helperScreenViewModel ?: HelperScreenViewModel()
            .also { helperScreenViewModel = it }
}
