/*
 * Holds stateless helpers that each stand alone: encoding and hashing text, parsing color and JSON
 * strings, reading a URL's file extension, and choosing sizes from screen-width thresholds.
 */
package com.sollario.livesdk.util

import android.content.res.Configuration
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.security.MessageDigest
import java.util.Base64
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class Util {
    fun encrypt(data: String): String {
        // Create a byte array
        val bytes = data.toByteArray(Charsets.UTF_8)

        // Convert the byte array to a Base64 String
        val encodedString = Base64.getEncoder().encodeToString(bytes)

        return encodedString
    }

    fun stringToColor(rgbString: String) : Color {
        // Needs at least three integer parts with no spaces, such as "255,128,0"; a part like "
        // 128" or a missing third part throws.
        val rgbValues = rgbString.split(",").map { it.toInt() }
        return Color(
            red = rgbValues[0],
            green = rgbValues[1],
            blue = rgbValues[2]
        )
    }

    fun getMimeType(url: String): String {
        // Get the file extension from the URL
        val extension = url.substringAfterLast('/').substringBefore('?').substringBefore('#').substringAfterLast('.', "").lowercase(Locale.getDefault())
        return ".$extension"
    }

    fun isValidJson(jsonString: String): Boolean {
        return try {
            // Only a top-level object passes, so an array string such as "[1]" throws here and
            // yields false.
            JSONObject(jsonString)
            true
        } catch (e: JSONException) {
            false
        }
    }

    private fun guessMimeTypeFromExtension(extension: String): String? {
        return when (extension) {
            "html", "htm" -> "text/html"
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "mp3" -> "audio/mpeg"
            "mp4" -> "video/mp4"
            "pdf" -> "application/pdf"
            "txt" -> "text/plain"
            "csv" -> "text/csv"
            else -> null
        }
    }

    fun isTabletDevice(configuration: Configuration): Boolean {
        // Compare the screen width against the tablet width threshold
        val screenWidthDp = configuration.screenWidthDp.dp
        val tabletThreshold = 600.dp // Width threshold for a tablet
        // The comparison is strict, so a width of exactly 600dp is not treated as a tablet.
        return screenWidthDp > tabletThreshold
    }

    fun hashEmailWithSHA256(email: String?): String? {
        if (email.isNullOrEmpty()) {
            //  Can't hash empty text
            return null
        } else {
            return MessageDigest.getInstance("SHA-256")
                .digest(email.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }
    }

    fun calculateAppNavBarHeight(screenWidth: Float): Dp {
        return when {
            // A width of 400 skips this branch and gets 48.dp, while exactly 480 falls through to
            // 56.dp.
            screenWidth < 320f -> 42.dp // small phones
            screenWidth < 480f -> 48.dp // medium phones
            else -> 56.dp               // large phones
        }
    }
}
