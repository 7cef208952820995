/*
 * Shows a Google Mobile Ads banner inside Compose. It asks the given AdViewModel for an AdView
 * under the index and, if none is returned, builds, loads and stores one there, so later
 * compositions with that index can reuse it.
 */
package com.sollario.livesdk.ui.shared

import android.text.TextUtils
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

@Composable
fun ComposeableAdView(
    adUnit: String,
    adSize: AdSize,
    adContentUrl: String? = null,
    adsVM: AdViewModel,
    index: Int
) {
    // A cached ad view is reused; otherwise a new one is created, loaded and cached
    var adView = adsVM.getAdView(index)
    if (adView == null) {
        val context = LocalContext.current
        adView = AdView(context).apply {
            setAdSize(adSize)
            setAdUnitId(adUnit)
        }
        val adRequestBuilder = AdRequest.Builder()
        // The content URL goes into the request only when it is neither null nor empty. Null or an
        // empty string gives a plain request.
        if (adContentUrl != null && !TextUtils.isEmpty(adContentUrl)) {
            adRequestBuilder.setContentUrl(adContentUrl);
        }
        adView.loadAd(adRequestBuilder.build())

        //un parent if required
        if (adView?.getParent() != null) {
            (adView.getParent() as ViewGroup).removeView(adView)
        }

        // The view is stored after loadAd, so a later call with the same index that finds it skips
        // creation and loading.
        adsVM.addAdView(index, adView)
    }
    if (adView != null) {
        // An Android view can have only one parent, so a reused view still attached from an
        // earlier composition is detached before being handed to AndroidView.
        adView.let { view ->
            if (view.getParent() != null) {
                (view.getParent() as ViewGroup).removeView(adView)
            }

            AndroidView({ view })
        }
    }
}
