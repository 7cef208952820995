package com.sollario.livesdk.ui.shared

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import com.google.android.gms.ads.AdView

/**
 * Keeps the loaded advert views by their place in a card list, so scrolling back shows the same advert. A snapshot
 * map: the card that made and cached a view is composed again and draws it.
 */
class AdViewModel : ViewModel() {
    private val adViews = mutableStateMapOf<Int, AdView>()

    fun getAdView(index: Int): AdView? = adViews[index]

    fun addAdView(index: Int, adView: AdView) {
        adViews[index] = adView
    }
}
