package com.sollario.livesdk.payments.receipts

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.utilities.Listeners
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sends a receipt postback: a data-capture form goes to the portal's registration check; a
 * purchase goes to the receipt service the config names ("agtrust"). The listener hears whether
 * it went through.
 */
class ReceiptPostbackHandler(private val sollaRioApi: SollaRioApi) {

    private var appConfig: AppConfig? = null

    fun setHandlerAppConfig(config: AppConfig) {
        appConfig = config
    }

    fun receiptPostBack(fields: Map<String, Any>, isPurchase: Boolean, isDataCapture: Boolean, listener: Listeners.CompleteFailedListener) {
        CoroutineScope(Dispatchers.IO).launch {
            if (isDataCapture) {
                sollaRioApi.registerUser(HashMap(fields), { listener.complete() }, { listener.failed() })
            } else if (isPurchase && appConfig?.subscriptions?.loginpage?.receiptpostbackserviceconfig?.service == "agtrust") {
                sollaRioApi.AgTrustPostback(fields, { listener.complete() }, { listener.failed() })
            }
        }
    }
}
