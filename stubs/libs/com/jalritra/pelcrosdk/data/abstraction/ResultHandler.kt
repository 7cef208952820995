/*
 * Stand-in for the Jalritra subscription SDK (com.jalritra.pelcrosdk), which no public registry
 * serves: just the members the app calls. Given the result of a request, on the main thread.
 */
package com.jalritra.pelcrosdk.data.abstraction

import com.jalritra.pelcrosdk.data.models.JalritraResult

fun interface ResultHandler {
    fun onResult(result: JalritraResult)
}
