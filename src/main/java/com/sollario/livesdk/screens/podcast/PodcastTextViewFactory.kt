/*
 * Creates the TextView that shows the episode description, setting its text color once from the
 * black color resource when the view is made.
 */
package com.sollario.livesdk.screens.podcast

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sollario.livesdk.R

internal class PodcastTextViewFactory : (Context) -> TextView {
    override fun invoke(context: Context): TextView {
        return TextView(context).apply {
            // Set the text color to black
            setTextColor(ContextCompat.getColor(context, R.color.black))
        }
    }
}
