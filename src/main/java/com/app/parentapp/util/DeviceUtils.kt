package com.app.parentapp.util

import android.content.Context
import android.os.Build
import com.sollario.livesdk.util.LiveSDKPreferences
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.utilities.MiscUtils

/** The device as the app describes it when it reauthorises a session with a token. */
object DeviceUtils {

    data class DeviceInfo(
        val deviceId: String?,
        val platform: String,
        val model: String,
        val osVersion: String,
        val appVersion: String?
    )

    /** The device id is the one the code screen stored (DEVICE_ID), null when none was stored. */
    fun createDeviceInfo(context: Context): DeviceInfo = DeviceInfo(
        LiveSDKPreferences.getString(SharedPrefsConstants.DEVICE_ID.name, null),
        "android",
        Build.MODEL,
        Build.VERSION.RELEASE,
        MiscUtils.getAppVersion(context)
    )
}
