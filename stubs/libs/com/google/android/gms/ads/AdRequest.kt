/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest), which no public
 * registry serves: a request that carries its content URL.
 */
package com.google.android.gms.ads

class AdRequest private constructor(val contentUrl: String?) {
    class Builder {
        private var contentUrl: String? = null

        fun setContentUrl(url: String): Builder = apply { contentUrl = url }

        fun build(): AdRequest = AdRequest(contentUrl)
    }
}
