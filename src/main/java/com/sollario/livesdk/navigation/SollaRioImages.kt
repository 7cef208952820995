package com.sollario.livesdk.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One image of an article's gallery, as the article viewer hands the gallery route its images (JSON). */
@Serializable
data class SollaRioImages(
    @SerialName("ThumbnailImage") val thumbnailImage: String? = null,
    @SerialName("Image") val image: String? = null,
    @SerialName("ImageCaption") val imageCaption: String? = null
)
