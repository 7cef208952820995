/*
 * Renders the placeholder shown when a saved-content section has no items: a bold heading, a
 * centred help line and a 32dp icon, stacked in the middle of the available space. The section key
 * string drives every choice. getTitle and getHelpText map the key to string resources, and
 * EmptySavedContentSection passes those strings through TranslateString.getTranslation before
 * showing them. Both helpers are composable because stringResource reads the current resources, so
 * they can only be called during composition.
 */
package com.sollario.livesdk.screens.mycontent.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

@Composable
fun EmptySavedContentSection(sectionTitle: String){
    Column (
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ){
        // The heading is drawn only when getTranslation returns a non-null value for the resolved
        // title; otherwise the column starts with the help text.
        TranslateString.getTranslation(getTitle(sectionTitle))?.let {
            Text(text = it, style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold))
        }
        var addTxt = ""

        when (sectionTitle){
            "podcasts" -> addTxt = stringResource(id = R.string.ps_listening_to_your,sectionTitle)
            "puzzles" -> addTxt = stringResource(id = R.string.ps_playing_your_puzzles)
            "videos" -> addTxt = stringResource(id = R.string.ps_watching_your_videos)
            else -> addTxt = stringResource(id = R.string.ps_reading_your,sectionTitle)
        }
        // This uses the same null check for the help text. Its 25dp top and 15dp bottom padding
        // keep it apart from the heading and the icon.
        TranslateString.getTranslation(getHelpText(sectionTitle))?.let {
            Text(
                text = it, modifier = Modifier.padding(
                    start = 16.dp, top = 25.dp, end = 16.dp, bottom = 15.dp,
                ), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
        }
        // Only "podcasts" and "papers" get the download icon; every other key, including unknown
        // ones, gets unbookmarked (for example, "videos" shows unbookmarked).
        var painterResFile = if (sectionTitle == "podcasts" || sectionTitle == "papers"){
            painterResource(id = R.drawable.download)
        } else {
            painterResource(id = R.drawable.unbookmarked)
        }
        // The tint comes from whatever custom palette is provided in the surrounding composition,
        // so it follows the active theme.
        Icon(painter = painterResFile, contentDescription = "drawable",tint = LocalCustomColorPalette.current.iconTintColor, modifier = Modifier.size(32.dp))

    }
}

@Composable
fun getTitle(sectionTitle:String): String {
    // Matching is exact and case-sensitive: "Articles" misses every branch and yields the
    // ps_reading_your text with "Articles" inserted.
    return when (sectionTitle){
        "articles" -> stringResource(id = R.string.ps_no_saved_articles)
        "papers" -> stringResource(id = R.string.ps_no_saved_papers)
        "videos" -> stringResource(id = R.string.ps_no_saved_videos)
        "puzzles" -> stringResource(id = R.string.ps_no_saved_puzzels)
        "pages" -> stringResource(id = R.string.ps_no_saved_pages)
        "podcasts" -> stringResource(id = R.string.ps_no_saved_podcasts)
        else -> stringResource(id = R.string.ps_reading_your,sectionTitle)
    }
}

@Composable
fun getHelpText(sectionTitle:String): String {
    // This matches the same six keys as getTitle, and its fallback is the same ps_reading_your
    // string, so an unknown key shows identical heading and help text.
    return when (sectionTitle){
        "articles" -> stringResource(id = R.string.ps_to_add_to_this_list_articles)
        "papers" -> stringResource(id = R.string.ps_to_add_to_this_list_papers)
        "videos" -> stringResource(id = R.string.ps_to_add_to_this_list_videos)
        "puzzles" -> stringResource(id = R.string.ps_to_add_to_this_list_puzzels)
        "pages" -> stringResource(id = R.string.ps_to_add_to_this_list_pages)
        "podcasts" -> stringResource(id = R.string.ps_to_add_to_this_list_podcasts)
        else -> stringResource(id = R.string.ps_reading_your,sectionTitle)
    }
}

@Preview(showBackground = true)
@Composable
fun EmptySavedContentPreview(){
    // The preview passes "podcasts", which exercises the download-icon branch.
    EmptySavedContentSection("podcasts")
}
