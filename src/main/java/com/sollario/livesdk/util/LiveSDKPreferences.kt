package com.sollario.livesdk.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The live SDK's own shared preferences (deep links, metering, device id). [init] must run once
 * with a context before the first read or write.
 */
object LiveSDKPreferences {

    private const val PREFS_NAME = "livesdk_preferences"

    private var preferences: SharedPreferences? = null

    @JvmStatic
    fun init(context: Context) {
        preferences = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getInstance(): SharedPreferences = preferences!!

    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? = getInstance().getString(key, defaultValue)

    @JvmStatic
    fun putString(key: String, value: String?) = getInstance().edit().putString(key, value).apply()

    @JvmStatic
    fun removeString(key: String) = getInstance().edit().remove(key).apply()

    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long = getInstance().getLong(key, defaultValue)

    @JvmStatic
    fun putLong(key: String, value: Long) = getInstance().edit().putLong(key, value).apply()
}
