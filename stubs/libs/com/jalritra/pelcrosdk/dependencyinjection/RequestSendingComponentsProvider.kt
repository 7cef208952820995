/*
 * Stand-in for the Jalritra subscription SDK (com.jalritra.pelcrosdk), which no public registry
 * serves: just the members the app calls. What a manager sends its requests with: the request
 * factory, the stored token, the handler of the next answer and the sending itself.
 */
package com.jalritra.pelcrosdk.dependencyinjection

import android.content.Context
import com.jalritra.pelcrosdk.data.abstraction.RequestDataSourceFactory
import com.jalritra.pelcrosdk.data.abstraction.ResultHandler
import com.jalritra.pelcrosdk.data.abstraction.URLConnectionDataSource
import com.jalritra.pelcrosdk.data.models.SubscriptionParamsType
import com.jalritra.pelcrosdk.data.models.SubscriptionRequestType
import java.util.concurrent.atomic.AtomicReference

interface RequestSendingComponentsProvider {
    val subscriptionRequestDataSourceFactory: RequestDataSourceFactory<SubscriptionRequestType, SubscriptionParamsType>
    val requestDataStorage: RequestDataStorage
    val resultHandlerInput: AtomicReference<ResultHandler>

    fun startNewConnectionTaskWith(dataSource: URLConnectionDataSource)
}

/** The signed-in user's token, kept across starts. */
class RequestDataStorage(context: Context) {
    private val prefs = context.getSharedPreferences("jalritra_sdk", Context.MODE_PRIVATE)

    var authToken: String
        get() = prefs.getString("auth_token", "") ?: ""
        set(value) = prefs.edit().putString("auth_token", value).apply()
}
