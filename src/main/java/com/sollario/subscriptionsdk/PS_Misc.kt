package com.sollario.subscriptionsdk

import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt

/** The subscription SDK's callback types. */
class PS_Misc {

    /** The end of a store purchase: its receipt, or that it failed. */
    interface PurchaseListener {
        fun onPurchaseSuccess(receipt: PS_PurchaseReceipt?)

        fun onPurchaseFail()
    }
}
