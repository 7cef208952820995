package com.app.parentapp.viewmodels

import android.util.Log
import com.sollario.utilities.Listeners

/**
 * Hears whether a purchase's receipt postback went through; the purchase stands either way.
 */
class ReceiptPostbackListener : Listeners.CompleteFailedListener {
    override fun complete() {
        Log.i("ReceiptPostback", "Receipt postback sent")
    }

    override fun failed() {
        Log.w("ReceiptPostback", "Receipt postback failed")
    }
}
