/*
 * Pages through podcasts horizontally, showing one PodcastList per page for that page's podcast
 * id.
 */
package com.sollario.livesdk.screens.podcast.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable

import com.sollario.livesdk.data.model.Podcast

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PodcastPager(pagerState: PagerState, podcasts:List<Podcast>,name:String) {

    // The page count comes from pagerState, so podcasts must hold at least that many entries.
    if(pagerState.pageCount > 0){
        HorizontalPager(
            state = pagerState
        ) { page ->

            val podcastId = podcasts[page].id

            // The index passed is the pager's current page rather than this page's own number, and
            // a null id becomes 0L.
            PodcastList(
                index = pagerState.currentPage, podcastId = podcastId ?: 0L,name=name
            )

        }
    }
}
