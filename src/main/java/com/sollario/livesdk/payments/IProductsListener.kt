package com.sollario.livesdk.payments

import com.sollario.reader_sdk.component.`object`.content.ContentException

/** Given the store's products asked for, or why there are none. */
interface IProductsListener {
    fun obtainedProducts(products: Collection<SKUHolder?>?)

    fun failed(exception: ContentException?)
}
