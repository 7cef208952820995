/*
 * Stand-in for the Jalritra subscription SDK (com.jalritra.pelcrosdk), which no public registry
 * serves: just the members the app calls. The site and account the requests are for, the signed-in
 * user's token and account.
 */
package com.jalritra.pelcrosdk

object Jalritra {
    private var site = ""
    private var account = ""

    val siteID: String get() = site
    val accountID: String get() = account
    var authToken: String = ""
    var user: HashMap<String, Any?>? = null

    fun setSiteID(id: String) {
        site = id
    }

    fun setAccountID(id: String) {
        account = id
    }

    /** Payments of the sandbox are not taken: the stand-in takes none either way. */
    fun setStripeSandbox(sandbox: Boolean) {}

    /** The staging service is not had here: the stand-in has one service either way. */
    fun setJalritraStaging(staging: Boolean) {}
}
