/*
 * Adapts a supplied Gson instance to JsonParser, passing the caller's Type through in both
 * directions.
 */
package com.sollario.livesdk.util

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * [JsonParser] backed by Gson.
 */
class GsonParser(private val gson: Gson) : JsonParser {

    /**
     * An explicit Type keeps generic targets such as lists typed.
     */
    override fun <T> fromJson(json: String, type: Type): T? = gson.fromJson(json, type)

    override fun <T> toJson(obj: T, type: Type): String? = gson.toJson(obj, type)
}
