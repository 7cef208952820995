package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/**
 * Page content for a pager. The extension receiver of the function type arrives as the first
 * parameter of invoke.
 */
class PagerPageContent(
    private val paddingValue: Dp,
    private val viewModel: LiveScreenViewModel,
    private val pagerState: PagerState,
    private val snackbarHostState: SnackbarHostState,
    private val navigateToScreen: (String) -> Unit
) : @Composable PagerScope.(Int) -> Unit {
    @Composable
    override fun invoke(pagerScope: PagerScope, page: Int) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = paddingValue),
            content = {
                Page(
                    page = page,
                    viewModel = viewModel,
                    pagerState = pagerState,
                    snackbarHostState = snackbarHostState,
                    navigateToScreen = navigateToScreen
                )
            }
        )
    }
}
