/*
 * Renders one downloaded podcast entry as a card: author and file name beside a square image, then
 * a bottom bar with date, duration and two action icons. All text comes from the DownloadEntity
 * fields or its metadata map under the keys "imageUrl", "date" and "time", and a missing value
 * becomes an empty string. PodcastDownloadItem lays out the top row and then hands the same entity
 * and view model to TimeBar. The headphones icon sends the entity and current context to the view
 * model's playAudio, and the bin icon sends the entity to deleteItemDownload.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.livesdk.util.formatTime
import com.sollario.livesdk.viewmodels.PodcastBookmarksViewModel

@Composable
fun PodcastDownloadItem(
    downloadEntity: DownloadEntity,
    viewModel:PodcastBookmarksViewModel,
) {
    // Card takes the theme background colour and square corners; padding sits before clickable in
    // the chain, so the 16dp margin is outside the touch area.
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background
        ), shape = RectangleShape,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clickable {

            },
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Description Text
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start


            )

            {
                // 1st column
                Column(
                    modifier = Modifier.weight(0.5f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                )
                {
                    // The author field is shown as the description line; a null author gives an
                    // empty Text that still keeps its 8dp bottom padding.
                    val description = downloadEntity.author ?: ""

                    Text(
                        text = description,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        style = MaterialTheme.typography.headlineMedium.copy(fontSize = 14.sp, fontWeight = FontWeight.Normal),
                    )
                    // The file name serves as the title, at 16sp against the 14sp author line.
                    val fileName = downloadEntity.fileName ?: ""

                    Text(
                        // title
                        text = fileName,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 0.dp, top = 0.dp, end = 8.dp, bottom = 0.dp),
                        style = MaterialTheme.typography.headlineMedium.copy(fontSize = 16.sp)
                    )
                }

                // 2nd column

                val url = downloadEntity.metadata?.get("imageUrl") ?: ""

                // The image weight 0.2 competes with the text column's 0.5, so the row splits its
                // width about 5:2 (roughly 71% text, 29% image), while aspectRatio(1f) keeps the
                // image square.
                DisplayImageFromUrl(
                    imageUrl = url,
                    modifier = Modifier
                        .aspectRatio(1f) // Square ratio (1:1)
                        .weight(.2f)
                        .size(90.dp),

                    )

            }
            // TimeBar gets the same view model and entity, so its play and delete actions act on
            // this card's download.
            TimeBar(viewModel,downloadEntity)
        }
    }

}

/**
 * Bottom bar: the date sits on the left, then a weighted spacer pushes the duration and the icons
 * to the right edge.
 */
@Composable
fun TimeBar(viewModel: PodcastBookmarksViewModel, downloadEntity: DownloadEntity) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically, // Align items vertically
        horizontalArrangement = Arrangement.Start
    ) {
        // First row (date)
        Row(
            verticalAlignment = Alignment.Top, // Align items to the top
            horizontalArrangement = Arrangement.Start
        ) {
            // The date string is shown exactly as stored, with no formatting, unlike the time
            // value below.
            val date = downloadEntity.metadata?.get("date") ?: ""
            Text(
                text = date,
                modifier = Modifier
                    .padding(bottom = 8.dp),
                style = MaterialTheme.typography.headlineMedium.copy(fontSize = 16.sp, fontWeight = FontWeight.Normal)
            )
        }
        // Spacer to push the second row to the right
        Spacer(Modifier.weight(2f))
        // The context is read here because LocalContext.current is only readable in composable
        // scope, not inside the click lambda that later uses it.
        val context = LocalContext.current
        // Second row (duration and icons)
        Row(
            verticalAlignment = Alignment.CenterVertically, // Align icons in the center
            horizontalArrangement = Arrangement.Start
        ) {
            // formatTime runs only when a "time" entry exists; a missing key yields an empty
            // string without calling it.
            val timeDuration = downloadEntity.metadata?.get("time")?.let { formatTime(it) } ?: ""
            Text(
                text = timeDuration,
                modifier = Modifier.padding(8.dp),
                style = MaterialTheme.typography.headlineMedium.copy(fontSize = 14.sp,
                    fontWeight = FontWeight.Normal),
            )
            // Size 30dp is set before 5dp vertical padding, so the icon draws within 20dp of
            // height; contentDescription null leaves it without an accessibility label.
            Image(
                painter = painterResource(id = R.drawable.headphones),
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp)
                    .padding(vertical = 5.dp)
                    .clickable {
                        // Playback uses the captured context and the entity.
                        viewModel.playAudio(downloadEntity, context)
                    }
            )
            Image(
                painter = painterResource(id = R.drawable.bin),
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp)
                    .padding(vertical = 5.dp)
                    .clickable {

                        // Deletion is delegated wholly to the view model; this row removes nothing
                        // itself.
                        viewModel.deleteItemDownload(downloadEntity)

                           }
            )
        }
    }
}
