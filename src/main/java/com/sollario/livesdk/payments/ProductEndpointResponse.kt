package com.sollario.livesdk.payments

/** The store product ids on sale: those of the reader subscription. */
class ProductEndpointResponse(val reader: List<String>?)
