/*
 * Renders a row of up to three icon buttons for an article card: audio, share and bookmark. Each
 * button passes the card back through its callback. The bookmark button flips its own local state
 * first, then hands the caller a function that flips it back. Which buttons appear depends on the
 * show flags, the reader security manager's login or subscription state, and whether the card's
 * video URL points to YouTube.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.reader_sdk.ReaderManagerInstance

@Composable
fun ArticleActions(
    cardData: ArticleCardData,
    showBooking: Boolean = true,
    showShare: Boolean = true,
    wasClicked: () -> Unit,
    sharedClicked: (ArticleCardData) -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit,
    allowAudio: Boolean = true
) {
    // Keyed to the article, so a new card starts from its own value; a click flips it before
    // the caller responds.
    var isBookmarked by remember(cardData.articleId) { mutableStateOf(cardData.isBookmarked) }
    // Passed to bookmarkClicked so the caller can undo the flip made on tap; it toggles rather
    // than resets, so each call reverses whatever the state is at that moment.
    fun cancelBookmarkAction() {  isBookmarked = !isBookmarked }

    // Keyed to cardData.articleId, so it is renewed whenever this slot is
    // recomposed with another card.
    var loadedArticleId by remember(cardData.articleId) { mutableStateOf(cardData.articleId) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Licensing needs a non-null security manager and either a login or a subscription; when
        // getInstance() returns null, the && stops before any !! runs.
        val hasLicensing = ReaderManagerInstance.getInstance()?.securityManager != null &&
            (ReaderManagerInstance.getInstance()!!.securityManager.isLoggedIn() ||
            ReaderManagerInstance.getInstance()!!.securityManager.hasSubscription())
        val showAudio = allowAudio && hasLicensing
        // A null video URL counts as not YouTube, so audio can still show.
        val isYoutube = cardData.videoURL?.contains("youtube.com") ?: false

        if (showAudio && !isYoutube) {
            ButtonIcons(
                resource = R.drawable.headphones,
                width = 20.dp,
                height = 20.dp,
                clickEvent = {
                    audioClicked(cardData)
                }
            )
        }
        if (showShare) {
            // This spacer is drawn even when the audio button is hidden, so share can start with
            // an 8 dp gap (4 dp on each side).
            Spacer(modifier = Modifier.padding(horizontal = 4.dp))
            ButtonIcons(
                resource = R.drawable.share,
                width = 20.dp,
                height = 20.dp,
                clickEvent = {
                    sharedClicked(cardData)
                }
            )
        }
        if (showBooking) {
            Spacer(modifier = Modifier.padding(horizontal = 4.dp))
            ButtonIcons(
                resource = if (loadedArticleId != cardData.articleId) {
                    R.drawable.bookmarked
                } else{
                    if (isBookmarked) R.drawable.bookmarked else R.drawable.unbookmarked
                },
                width = 20.dp,
                height = 20.dp,
                clickEvent = {
                    isBookmarked = !isBookmarked
                    bookmarkClicked(cardData, ::cancelBookmarkAction)
                }
            )
        }
    }
}
