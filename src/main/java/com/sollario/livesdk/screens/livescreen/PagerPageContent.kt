/*
 * Fills a whole pager page with a Column, padded left and right by paddingValue, and draws Page
 * inside it for the given page, handing through the view model, pager state, snackbar host and
 * navigation callback unchanged.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/**
 * Page content for a pager.
 */
@Composable
internal fun pagerPage(
    paddingValue: Dp,
    viewModel: LiveScreenViewModel,
    pagerState: PagerState,
    snackbarHostState: SnackbarHostState,
    navigateToScreen: (String) -> Unit,
    page: Int
) {
    // fillMaxSize comes before padding, so the Column spans the full page and only the content
    // area of Page shrinks by paddingValue on each side.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = paddingValue),
        content = {
            Page(
                page = page,
                viewModel = viewModel,
                pager = pagerState,
                snackbarHostState = snackbarHostState,
                navigateToScreen = navigateToScreen
            )
        }
    )
}
