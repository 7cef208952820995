/*
 * Composable that takes a pager state and news sections; its body only reads the pager's page
 * count.
 */
package com.sollario.livesdk.screens.live

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import com.sollario.livesdk.data.model.NewsSection

@Composable
internal fun LiveScreenSectionPager(
    pagerState: PagerState,
    sections: List<NewsSection>
) {

    pagerState.pageCount
}
