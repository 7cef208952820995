package com.sollario.subscriptionsdk.models

/** A store purchase's receipt: its order id (the store's purchase JSON is found by it). */
class PS_PurchaseReceipt(val orderId: String?)
