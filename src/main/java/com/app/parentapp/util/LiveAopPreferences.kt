package com.app.parentapp.util

import android.content.Context

/** The app's preference context for the live screens, set when MainActivity starts. */
object LiveAopPreferences {
    var mContext: Context? = null

    fun init(context: Context) {
        mContext = context.applicationContext
    }
}
