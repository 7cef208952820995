package com.app.parentapp.util

import android.content.Context
import android.content.SharedPreferences
import com.sollario.livesdk.util.shared.SharedPrefsConstants

/**
 * The app's own preferences (the short code, first start, onboarding, push topics), in the
 * PS_PREFS_KEY file the app module provides. [init] must run once with a context first.
 */
object AppReaderPreferences {

    var mContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        mContext = context.applicationContext
    }

    private val preferences: SharedPreferences
        get() = mContext!!.getSharedPreferences(SharedPrefsConstants.PS_PREFS_KEY.name, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    @JvmStatic
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
