package com.sollario.livesdk.ui.shared

import androidx.lifecycle.ViewModel
import com.google.android.gms.ads.AdView

/** Keeps the loaded advert views by their place in a card list, so scrolling back shows the same advert. */
class AdViewModel : ViewModel() {
    private val adViews = HashMap<Int, AdView>()

    fun getAdView(index: Int): AdView? = adViews[index]

    fun addAdView(index: Int, adView: AdView) {
        adViews[index] = adView
    }
}
