package com.app.parentapp.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit

/** What the account page's callback on the settings screen is asked to do. */
enum class UiEvent { BrowserEvent, ContactEvent }

/** Events waiting for the account page's callback, oldest first. */
val uiEventQueue: MutableList<UiEvent> = mutableListOf()

/** Moves the settings pager to the page selectedPage gives. */
suspend fun scrollToSelectedPage(pagerState: PagerState, selectedPage: () -> Int) {
    pagerState.animateScrollToPage(selectedPage())
}

/** A size in pixels as text size. */
@Composable
fun pxToSp(px: Int): TextUnit = with(LocalDensity.current) { px.toSp() }
