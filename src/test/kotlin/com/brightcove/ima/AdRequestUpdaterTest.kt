/*
 * Runs AdRequestUpdater over IMA ad requests and rewrites each adTagUrl in place. An existing
 * percent-encoded cust_params value is decoded, the new pairs are appended in map order, and the
 * result is placed last in the query. A request without cust_params gets one, and an empty map
 * leaves every URL unchanged.
 */
package com.brightcove.ima

import android.net.Uri
import com.google.ads.interactivemedia.v3.api.AdsRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The custom parameters join the ad tag's cust_params, which moves to the end of the query. */
@RunWith(RobolectricTestRunner::class)
class AdRequestUpdaterTest {

    /**
     * A minimal AdsRequest whose adTagUrl is a plain mutable property, so the test can read back
     * what the updater wrote.
     */
    private class Request(override var adTagUrl: String?) : AdsRequest

    @Test
    fun customParamsJoinTheDecodedExistingOnes() {
        val first = Request("https://ads.example/tag?cust_params=a%3D1%26c%3D3&sz=640x480")
        val second = Request("https://ads.example/tag?sz=300x250")
        // A LinkedHashMap fixes the iteration order, and the expected "b=2&d=4" suffix depends on
        // that order.
        AdRequestUpdater().updateCurrentAdRequestUrls(listOf(first, second), linkedMapOf("b" to "2", "d" to "4"))

        val updated = Uri.parse(first.adTagUrl)
        assertEquals("640x480", updated.getQueryParameter("sz"))
        assertEquals("a=1&c=3&b=2&d=4", updated.getQueryParameter("cust_params"))
        assertEquals(listOf("sz", "cust_params"), updated.queryParameterNames.toList())
        assertEquals("b=2&d=4", Uri.parse(second.adTagUrl).getQueryParameter("cust_params"))
    }

    @Test
    fun noCustomParamsLeaveTheRequestsAlone() {
        val request = Request("https://ads.example/tag?cust_params=a%3D1&sz=640x480")
        AdRequestUpdater().updateCurrentAdRequestUrls(listOf(request), emptyMap())
        assertEquals("https://ads.example/tag?cust_params=a%3D1&sz=640x480", request.adTagUrl)
    }
}
