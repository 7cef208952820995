/*
 * Puts a pre-parsed description into the TextView it is given, replacing any earlier text.
 */
package com.sollario.livesdk.screens.podcast

import android.text.Spanned
import android.widget.TextView

internal class PodcastSpannedTextUpdate(
    private val converted: Spanned?
) : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        textView.text = converted
    }
}
