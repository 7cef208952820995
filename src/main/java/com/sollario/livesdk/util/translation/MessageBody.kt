package com.sollario.livesdk.util.translation

/**
 * A message from an article page's script: what happened, an optional action, and its value (for
 * an image tap, the image's source).
 */
data class MessageBody(
    val type: String? = null,
    val action: String? = null,
    val value: String? = null
)
