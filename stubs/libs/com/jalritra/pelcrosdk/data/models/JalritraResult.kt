/*
 * Stand-in for the Jalritra subscription SDK (com.jalritra.pelcrosdk), which no public registry
 * serves: just the members the app calls. A request's answer as maps and lists: "status" ("success" or
 * "error"), "data" or "message".
 */
package com.jalritra.pelcrosdk.data.models

data class JalritraResult(val data: Map<String, Any?>?)
