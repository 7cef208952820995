package com.sollario.livesdk.payments

/** A store product as the paywall lists it: its id (sku), description and prices. */
class SKUHolder(
    val sku: String?,
    val description: String?,
    val price: String?,
    val introductoryPrice: String?
)
