/*
 * Parcelable Gson model of one image entry with thumbnail, full image and caption; each field
 * defaults to null when missing from the JSON.
 */
package com.sollario.livesdk.article

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class ImagesItem(
    @field:SerializedName("ThumbnailImage")
    val thumbnailImage: String? = null,

    @field:SerializedName("Image")
    val image: String? = null,

    @field:SerializedName("ImageCaption")
    val imageCaption: String?= null

) : Parcelable
