/*
 * Draws one search result's action row: an audio button shown only when the reader is logged in or
 * subscribed, a share button, and a bookmark toggle. Each button passes the card back through its
 * own callback. The bookmark icon flips locally on tap, before the caller is told. The caller also
 * gets a lambda that flips it back.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sollario.livesdk.R
import com.sollario.livesdk.ui.shared.ButtonIcons
import com.sollario.livesdk.viewmodels.SearchData
import com.sollario.reader_sdk.ReaderManagerInstance

@Composable
fun CardActions(
    cardData: SearchData,
    sharedClicked: (cardData: SearchData) -> Unit,
    audioClicked: (cardData: SearchData) -> Unit,
    bookmarkClicked: (cardData: SearchData, cancelBookmarkAction:()-> Unit) -> Unit,
){
    // This is remembered per cardData, so a new cardData in the same slot starts from its own
    // bookmarkStatus.
    val bookmarkStatus = remember(cardData) { mutableStateOf(cardData.bookmarkStatus) }
    // The lambda is kept for as long as its state holder. It toggles the state rather than
    // restoring a saved value, so calling it twice brings the icon back to the tapped state.
    val cancelBookmarkAction = remember(bookmarkStatus) { { bookmarkStatus.value = !bookmarkStatus.value } }

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically){

        // If getInstance returns null, the safe calls make the check below false and the audio
        // button is hidden.
        val reader = ReaderManagerInstance.getInstance()
        // Either condition alone shows the button. hasSubscription is only called when isLoggedIn
        // is not true.
        if (reader?.securityManager?.isLoggedIn == true || reader?.securityManager?.hasSubscription() == true) {
            // The audio file length is read but does not decide whether the button is shown
            cardData.audioFile?.length
            ButtonIcons(
                resource = R.drawable.headphones,
                width = 20.dp,
                height = 20.dp,
                clickEvent = {
                    audioClicked(cardData)
                })
        }
        // This spacer stays even when the audio button is hidden, so the share button always has a
        // leading gap.
        Spacer(modifier = Modifier.padding(horizontal = 4.dp))
        ButtonIcons(resource = R.drawable.share, width = 20.dp, height = 20.dp, clickEvent = {
            sharedClicked(cardData)
        })
        Spacer(modifier = Modifier.padding(horizontal = 4.dp))
        // For example, tapping an unbookmarked card shows the bookmarked icon at once. If the
        // caller then calls cancelBookmarkAction, the icon returns to unbookmarked.
        ButtonIcons(resource = if (bookmarkStatus.value) R.drawable.bookmarked else R.drawable.unbookmarked, width = 20.dp, height = 20.dp, clickEvent = {
            bookmarkStatus.value = !bookmarkStatus.value
            bookmarkClicked(cardData, cancelBookmarkAction)
        })
    }
}
