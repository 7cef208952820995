/*
 * Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize), which no public registry
 * serves: the two sizes the app asks for, in dp.
 */
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
