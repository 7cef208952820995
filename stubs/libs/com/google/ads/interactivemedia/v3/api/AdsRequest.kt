/*
 * Stand-in for the Google IMA SDK's ad request (com.google.ads.interactivemedia.v3.api.AdsRequest),
 * which no public registry serves: just the ad tag URL that AdRequestUpdater reads and rewrites.
 */
package com.google.ads.interactivemedia.v3.api

interface AdsRequest {
    var adTagUrl: String?
}
