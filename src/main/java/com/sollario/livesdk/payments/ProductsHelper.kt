package com.sollario.livesdk.payments

/** Holds the product ids the app sells, once they are known. */
class ProductsHelper {
    var availableProducts: ProductEndpointResponse? = null
}
