/*
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView), which no public
 * registry serves: just the members the app calls. It takes the size of its AdSize, keeps the ad
 * unit and the last request it was asked to load, and shows no advert.
 */
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
        private set
    var adUnitId: String? = null
        private set

    /** The last request given to [loadAd]; null until an advert was asked for. */
    var lastRequest: AdRequest? = null
        private set

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun setAdUnitId(unitId: String) {
        adUnitId = unitId
    }

    fun loadAd(request: AdRequest) {
        lastRequest = request
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = adSize ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            resolveSize((size.width * density).toInt(), widthMeasureSpec),
            resolveSize((size.height * density).toInt(), heightMeasureSpec)
        )
    }
}
