package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sollario.configlib.model.TrackingSystemConfig
import com.sollario.livesdk.network.volley.adapter.TrackingSystemConfigAdapter

/**
 * Parcels a config part as its JSON text, read back with the same Gson setup the config is fetched
 * with. The config parts below use it for writeToParcel and their CREATOR.
 */
object ConfigParcel {

    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(TrackingSystemConfig::class.java, TrackingSystemConfigAdapter())
        .create()

    fun write(dest: Parcel, value: Any) = dest.writeString(gson.toJson(value))

    open class Creator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
        override fun createFromParcel(parcel: Parcel): T = gson.fromJson(parcel.readString(), type)

        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int): Array<T?> = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
    }
}
