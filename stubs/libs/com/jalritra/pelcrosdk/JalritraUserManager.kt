/*
 * Stand-in for the Jalritra subscription SDK (com.jalritra.pelcrosdk), which no public registry
 * serves: just the members the app calls. Signs the user in with e-mail and password, refreshes the
 * account with the stored token, signs out. Its requests go to the content server stand-in.
 */
package com.jalritra.pelcrosdk

import android.content.Context
import com.jalritra.pelcrosdk.data.abstraction.ResultHandler
import com.jalritra.pelcrosdk.data.abstraction.URLConnectionDataSource
import com.jalritra.pelcrosdk.dependencyinjection.ManagerComponentsProvider

class JalritraUserManager(context: Context) {
    private val components = ManagerComponentsProvider(context)

    fun loginWith(email: String, password: String, handler: ResultHandler) {
        send(URLConnectionDataSource("POST", "auth/login", mapOf("email" to email, "password" to password, "site_id" to Jalritra.siteID, "account_id" to Jalritra.accountID)), handler)
    }

    fun refreshWith(handler: ResultHandler) {
        send(URLConnectionDataSource("GET", "customer", mapOf("auth_token" to components.requestDataStorage.authToken, "site_id" to Jalritra.siteID)), handler)
    }

    fun logout() {
        components.requestDataStorage.authToken = ""
        Jalritra.authToken = ""
        Jalritra.user = null
    }

    /** A signed-in answer keeps the account and its token. */
    private fun send(dataSource: URLConnectionDataSource, handler: ResultHandler) {
        components.resultHandlerInput.set(ResultHandler { result ->
            val account = result.data?.get("data") as? HashMap<String, Any?>
            if (result.data?.get("status") == "success" && account != null) {
                Jalritra.user = account
                Jalritra.authToken = account["auth_token"] as? String ?: ""
                components.requestDataStorage.authToken = Jalritra.authToken
            }
            handler.onResult(result)
        })
        components.startNewConnectionTaskWith(dataSource)
    }
}
