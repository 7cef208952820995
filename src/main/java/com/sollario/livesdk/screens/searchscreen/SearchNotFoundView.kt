/*
 * Shows a centred, themed line telling the user that a search found nothing, quoting what they
 * searched for.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

/** Message shown when a search for [searchText] found nothing. */
@Composable
fun SearchNotFoundView(searchText: String) {
    // The message is the translation of "noResults", a space, then the search text in double
    // quotes, e.g. searchText cats gives the translation followed by "cats".
    Text(
        text = TranslateString.getTranslation("noResults") + " \"" + searchText + "\"",
        modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
        color = LocalCustomColorPalette.current.textColor,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium
    )
}
