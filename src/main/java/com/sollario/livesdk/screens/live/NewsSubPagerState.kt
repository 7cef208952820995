/*
 * Snapshot of a subsection load: a busy flag, error text and loaded subsections.
 */
package com.sollario.livesdk.screens.live

import com.sollario.livesdk.data.model.NewsSubsection

data class NewsSubPagerState(
    val isLoading: Boolean = false,
    val error: String = "",
    val subSections: List<NewsSubsection> = emptyList()
)
