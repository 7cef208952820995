/*
 * Loads the app config, then sets up SKUs, and marks the screen ready only after both calls
 * return.
 */
package com.app.parentapp.screens.basescreen

import androidx.compose.runtime.MutableState
import com.app.parentapp.viewmodels.SimpleBaseScreenViewModel

suspend fun setupBaseScreen(
    viewModel: MutableState<SimpleBaseScreenViewModel>,
    isReady: MutableState<Boolean>,
) {
    viewModel.value.getAppConfig()
    viewModel.value.setupSkus()
    isReady.value = true
}
