/*
 * Renders one feed section as a heading, a horizontally scrolling row of article cards and a
 * closing break line. SectionRowCard observes the view model's page cache LiveData and asks the
 * view model for the section's articles on every composition. If none come back, it starts a
 * fetch, and the cache update later drives a recomposition that fills the row. UnderlinedText
 * draws the heading. DoubleArticleCardSingle draws each card. Audio, bookmark and break-line taps
 * are passed up to the caller through the lambdas it supplies.
 */
package com.sollario.livesdk.ui.cards

import android.content.Context
import android.util.Log
import android.util.TypedValue
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.data.model.CardInfo
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.shared.ArticleBreakLine
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.getTimeAgo
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/**
 * Builds the section block for item's section: feedGuid, sectionName and articleCount all come
 * from item.cardInfo?.section. Any missing value falls back to null, 0 or "". Card taps go to
 * sectionItemClick with the row index. Audio and bookmark taps are forwarded unchanged to the
 * caller's lambdas.
 */
@Composable
fun SectionRowCard(
    viewModel: LiveScreenViewModel,
    state: SnackbarHostState?,
    item: ArticleCardData,
    linebreakClick: (feedGuid: String, sectionName: String) -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    onBookmarkPressed: (articleData: ArticleCardData, rewindListener: () -> Unit) -> Unit,
){
    val context = LocalContext.current
    val pageCache by viewModel.mPageCacheLiveData.observeAsState()

    // Logs the cache size on every recomposition, or "null" before the LiveData has a value.
    Log.v("SectionRowCard",pageCache?.size.toString());
    // A section without an articleCount asks for 0 articles.
    val requiredCount = item.cardInfo?.section?.articleCount ?: 0

    // Null when the section has no feedGuid. In that case the check below still fires and the
    // fetch is sent with "" for both arguments.
    val itemData = item.cardInfo?.section?.feedGuid?.let { viewModel.getArticlesForSectionRow(it, requiredCount) }
    val feedGuid = item.cardInfo?.section?.feedGuid

    // Nothing cached for this section yet, so request its articles once
    if (itemData.isNullOrEmpty()) {
        // The constant key runs the fetch once while this branch stays in the composition, rather
        // than on every recomposition. If the fetch fills the cache and itemData becomes
        // non-empty, the branch and its effect leave the composition.
        LaunchedEffect(true) {
            viewModel.fetchArticlesForSubSection(
                item.cardInfo?.section?.sectionName ?: "",
                item.cardInfo?.section?.feedGuid ?: ""
            )
        }
    }

    Column(
        modifier = Modifier
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Null when the cache has not emitted yet, so the row is hidden both then and when this
        // feedGuid has no entry.
        val cacheContains = pageCache?.containsKey(feedGuid)
        val cachedSize = pageCache?.size
        val cardsSize = itemData?.size
        // The heading is always shown, even while the row below is still empty.
        UnderlinedText(item.cardInfo?.section?.sectionName.orEmpty())
        Column(
            modifier = Modifier
                .padding(start = 8.dp, top = 0.dp, end = 0.dp, bottom = 16.dp),
        ) {

            // Comparing with true treats both null and false as "not cached", so the LazyRow is
            // only built once the cache has a key for this feedGuid.
            if (cacheContains == true) {
                LazyRow {
                    // Each entry in itemData becomes one card, drawn from the first element of its
                    // articleCards. The index is kept so the click handler can tell which position
                    // was tapped.
                    itemsIndexed(itemData ?: emptyList()) { index, render ->
                        val cardData = render.articleCards[0]
                        val cardInfo = cardData.cardInfo
                        // Entries whose first card has no cardInfo take no space in the row.
                        if(cardInfo != null){
                            Surface(
                                modifier = Modifier
                                    .padding(horizontal = 0.dp, vertical = 16.dp)
                                    .shadow(elevation = 0.dp),
                                color = MaterialTheme.colorScheme.background
                            ) {
                                // The clickable sits on the padded column, so the 8dp gaps between
                                // cards also respond to taps on the neighbouring card.
                                Column(
                                    modifier = Modifier
                                        .padding(horizontal = 8.dp)
                                        .clickable {
                                            sectionItemClick(viewModel, item, render, index)
                                        },
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Cards whose cardPhone is "Advert" still get an empty padded
                                    // Surface, but no card content.
                                    if(cardInfo.cardPhone != "Advert"){
                                        // The first and third lambdas are empty, so the card's own
                                        // click and share actions do nothing in this row. Only
                                        // audio and bookmark presses reach the caller.
                                        DoubleArticleCardSingle(cardInfo,
                                            cardData,
                                            viewModel,
                                            context,
                                            render.category ?: "".uppercase(),
                                            index,
                                            {},
                                            { audioClicked(it) },
                                            {},
                                            { articleData, rewindListener -> onBookmarkPressed(articleData, rewindListener) }, )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        // The break line comes after the row inside the outer column, so it is drawn even when the
        // row is hidden.
        Row(
            modifier = Modifier
                .padding(start = 8.dp, top = 0.dp, end = 0.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The tap passes the section's feedGuid and name back, with "" for whichever is
            // missing.
            ArticleBreakLine {
                linebreakClick(
                    item.cardInfo?.section?.feedGuid ?: "",
                    item.cardInfo?.section?.sectionName ?: "",
                )
            }
        }
    }
}


/**
 * Draws bold 20sp heading text with a thick underline in the theme's secondary colour.
 */
@Composable
fun UnderlinedText(text: String) {
    // Read outside drawBehind because the draw lambda is not a composable context and cannot read
    // MaterialTheme.
    val underlineColor = MaterialTheme.colorScheme.secondary

    Column {
        Text(
            text = text,
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
                .background(MaterialTheme.colorScheme.background) // Ensure background is set
                .drawBehind {
                    // drawBehind runs after padding, so size is the text's own box. The line is
                    // centred 6sp below the text's bottom edge and is 6dp thick, so it extends 3dp
                    // either side of that y. For one line of 23sp height it is centred about 29sp
                    // from the top, inside the 16dp bottom padding.
                    drawLine(
                        color = underlineColor,
                        start = Offset(0f, size.height + 6.sp.toPx()),
                        end = Offset(size.width, size.height + 6.sp.toPx()),
                        strokeWidth = 6.dp.toPx()
                    )
                },
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 23.sp,
            style = MaterialTheme.typography.headlineLarge
        )
    }
}


/**
 * Draws a 200dp-wide card: an optional image, an optional upper-cased category, an optional
 * headline, and a footer with the relative publish time and ArticleActions. Each optional part is
 * shown only when the matching cardInfo flag on cardData is true. The sectionName and index
 * parameters are accepted but not read here.
 */
@Composable
fun DoubleArticleCardSingle(cardInfo: CardInfo,
                            cardData: ArticleCardData,
                            viewModel: LiveScreenViewModel,
                            context : Context,
                            sectionName: String,
                            index: Int,
                            wasClicked: () -> Unit,
                            audioClicked: (ArticleCardData) -> Unit,
                            sharedClicked: (ArticleCardData) -> Unit,
                            bookmarkPressed : (articleData: ArticleCardData, rewindListener : () -> Unit) -> Unit,
                            ) {

    Card(
        shape = RectangleShape,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.background)
    ) {
        Column(
            modifier = Modifier
                .width(200.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Image Row
            if(cardData.cardInfo?.showImage == true){
                // A null or empty URL is turned into "" before it reaches DisplayImageFromUrl.
                val imageUrl: String = cardData.imageURL.takeIf { !it.isNullOrEmpty() } ?: ""
                val typedValue = TypedValue()
                val viewContext = LocalContext.current

                // Resolves the ratio dimen into typedValue, following references. Its float is
                // used as width divided by height. For example, 1.5 against the 200dp column gives
                // an image about 133dp tall.
                viewContext.resources.getValue(R.dimen.liveSdk_cards_imageRatio_43, typedValue, true)
                val imageRatio = typedValue.float

                DisplayImageFromUrl(imageUrl, modifier = Modifier
                    .aspectRatio(imageRatio))
            }

            // Headline, Section Name and bookmark, sharing and audio
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // The label shows cardData.category, not the sectionName parameter.
                if(cardData.cardInfo?.showSectionName == true){
                    Text(
                        text = cardData.category?.uppercase() ?: "",
                        modifier = Modifier
                            .padding(
                                start = 0.dp,
                                top = 0.dp,
                                end = 0.dp,
                                bottom = 10.dp
                            ),
                        color = LocalCustomColorPalette.current.textColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }


                // minLines = 5 reserves five lines even for short headlines. Cards in the same row
                // therefore line up in height when no headline exceeds five lines.
                if(cardData.cardInfo?.showHeadline == true){
                    Text(
                        text = cardData.articleHeadline,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 0.dp,
                                top = 0.dp,
                                end = 0.dp,
                                bottom = 10.dp
                            ),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 23.sp,
                        minLines = 5,
                        style = MaterialTheme.typography.headlineLarge,

                        )
                }



                // SpaceBetween pins the time to the start and the actions to the end, and Bottom
                // aligns them by their lower edges.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 8.dp)
                        .padding(horizontal = 0.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {

                    // Time Ago Row
                    val timeAgo = getTimeAgo(cardData.publishedDate)
                    val baseStyle: TextStyle = MaterialTheme.typography.bodyMedium

                    val customStyle = baseStyle.copy(
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.0.sp,
                        lineHeight = 19.sp
                    )

                    // The explicit fontSize argument overrides the 13sp in customStyle, so the
                    // time renders at 14sp with customStyle's other settings.
                    Text(
                        text = timeAgo,
                        color = LocalCustomColorPalette.current.secondaryTextColor,
                        fontSize = 14.sp,
                        style = customStyle
                    )

                    // A missing cardInfo shows both icons by default, the opposite of the image,
                    // category and headline flags, which hide on null.
                    val showBookmark = cardData.cardInfo?.showBookmarkIcon ?: true
                    val showShare = cardData.cardInfo?.showShareIcon ?: true

                    ArticleActions(
                        cardData,
                        showBookmark,
                        showShare,
                        wasClicked,
                        sharedClicked,
                        audioClicked,
                        bookmarkPressed)
                }
            }
        }
    }
}
