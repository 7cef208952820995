/*
 * Renders one lazy-list entry by counting how many earlier entries open with an advert or section
 * card, then passing that count and the card data to HandleCards.
 */
package com.sollario.livesdk.screens.livescreen

import android.content.Context
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.sollario.livesdk.ui.shared.AdViewModel
import com.sollario.livesdk.viewmodels.CardsToRender
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/**
 * Lazy-list item content that renders the entry cardsToRender at index of items.
 */
@Composable
internal fun PageItem(
    index: Int,
    cardsToRender: CardsToRender,
    items: List<CardsToRender?>?,
    viewModel: LiveScreenViewModel,
    guid: String,
    context: Context,
    sectionName: String?,
    pagerState: PagerState,
    snackbarHostState: SnackbarHostState,
    navigateToScreen: (String) -> Unit,
    adsVM: AdViewModel
) {
    // An entry counts when its first article card has one of these codes as its phone or its
    // tablet card type.
    val sectionCardTypeCodes = listOf(
        "Advert", "SectionGrid", "SectionRow", "SectionColumn", "SectionColumnAuthor"
    )

    // Number of advert and section cards placed before this item
    val adSpaceCounter =
        items?.let { itm -> itm.subList(0, index).count { it?.articleCards?.getOrNull(0)?.cardInfo?.cardPhone in sectionCardTypeCodes || it?.articleCards?.getOrNull(0)?.cardInfo?.cardTablet in sectionCardTypeCodes } }
            ?: 0

    // Nothing is drawn while getPageCacheItem returns null for this guid and index; the cached
    // value is only tested, never passed on.
    val pageCacheItem = viewModel.getPageCacheItem(guid, index)
    if (pageCacheItem != null) {
        HandleCards(
            cardsToRender,
            index,
            guid,
            viewModel,
            context,
            sectionName,
            pagerState,
            snackbarHostState,
            navigateToScreen,
            adSpaceCounter,
            adsVM
        )
    }
}
