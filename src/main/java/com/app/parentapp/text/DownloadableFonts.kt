package com.app.parentapp.text

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.text.font.FontFamily
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import com.sollario.utilities.Listeners
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's primary and secondary fonts, downloaded by name from the Google Fonts provider (regular
 * and bold of each). A font that can't be had stays null and the default font is drawn.
 */
object DownloadableFonts {

    private const val PROVIDER_AUTHORITY = "com.google.android.gms.fonts"
    private const val PROVIDER_PACKAGE = "com.google.android.gms"

    var primaryTypeface: Typeface? = null
    var primaryBoldTypeface: Typeface? = null
    var secondaryTypeface: Typeface? = null
    var secondaryBoldTypeface: Typeface? = null

    /** The primary font for Compose text, the default font until it is downloaded. */
    val primaryFontFamily: FontFamily
        get() = primaryTypeface?.let { FontFamily(it) } ?: FontFamily.Default

    val secondaryFontFamily: FontFamily
        get() = secondaryTypeface?.let { FontFamily(it) } ?: FontFamily.Default

    /** Requests one font; the callback hears the typeface, or null when it could not be had. */
    fun requestFont(context: Context, fontName: String, fontRequestCallback: (Typeface?) -> Unit) {
        request(context, "name=$fontName", fontRequestCallback)
    }

    /**
     * Downloads both fonts with their bold weights; the listener completes once all four came, and
     * fails once all have answered and one did not come.
     */
    fun setFonts(
        context: Context,
        primaryFont: String,
        secondaryFont: String,
        fonts: List<String>?,
        listener: Listeners.CompleteFailedListener
    ) {
        val pending = AtomicInteger(4)
        var allFound = true
        val answered: (Typeface?, (Typeface?) -> Unit) -> Unit = { typeface, store ->
            if (typeface == null) allFound = false else store(typeface)
            if (pending.decrementAndGet() == 0) {
                if (allFound) listener.complete() else listener.failed()
            }
        }
        request(context, "name=$primaryFont") { answered(it) { primaryTypeface = it } }
        request(context, "name=$primaryFont&weight=700") { answered(it) { primaryBoldTypeface = it } }
        request(context, "name=$secondaryFont") { answered(it) { secondaryTypeface = it } }
        request(context, "name=$secondaryFont&weight=700") { answered(it) { secondaryBoldTypeface = it } }
    }

    private fun request(context: Context, query: String, callback: (Typeface?) -> Unit) {
        val request = FontRequest(PROVIDER_AUTHORITY, PROVIDER_PACKAGE, query, emptyList<List<ByteArray>>())
        try {
            FontsContractCompat.requestFont(context, request, object : FontsContractCompat.FontRequestCallback() {
                override fun onTypefaceRetrieved(typeface: Typeface) = callback(typeface)
                override fun onTypefaceRequestFailed(reason: Int) = callback(null)
            }, Handler(Looper.getMainLooper()))
        } catch (e: RuntimeException) {
            callback(null)
        }
    }
}
