/*
 * Shows an advert card in a live feed, and only while the device has a network connection. It
 * picks an ad size and an ad unit for phone or tablet from the card info. It then builds the
 * content for the ad view in one of two ways. If the app config has an advert content URL, section
 * placeholders in that URL are filled in. Otherwise a hosted advert page URL is built, carrying
 * the network, the unit, the size and a Base64-encoded targeting string. The card puts an optional
 * translated label above a row sized to the ad, and any tap on the card calls wasClicked.
 */
package com.sollario.livesdk.ui.cards

import android.content.Context
import android.util.Base64
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.ads.AdSize
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.AdViewModel
import com.sollario.livesdk.ui.shared.ComposeableAdView
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.FontUtils
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.NetworkUtils
import java.nio.charset.Charset
import java.util.Locale

@Composable
fun AdvertCard(
    cardData: ArticleCardData,
    viewModel: LiveScreenViewModel,
    context: Context,
    wasClicked: () -> Unit,
    index: Int,
    adsVM: AdViewModel
) {

    // When the device is offline nothing is composed, so the card takes no space at all.
    if (NetworkUtils.isConnected(context)) {
        val isPhone = DeviceUtils.isPhone(context)
        // Only the exact string "mpu" selects MEDIUM_RECTANGLE; a null cardInfo, a null size or
        // any other value falls back to BANNER.
        val addSize = if (isPhone) {
            if(cardData.cardInfo?.phonesize == "mpu") AdSize.MEDIUM_RECTANGLE else AdSize.BANNER
        } else {
            if(cardData.cardInfo?.tabletsize == "mpu") AdSize.MEDIUM_RECTANGLE else AdSize.BANNER
        }
        val networkId = cardData.cardInfo?.networkid
        var adUnit =
            if (isPhone) cardData.cardInfo?.adunitandroid else cardData.cardInfo?.adunitandroidtablet
        // When the Android-specific unit for this device class is null, the generic adunit or
        // adunittablet for the same class is used instead.
        if (adUnit == null) {
            adUnit = if (isPhone) {
                cardData.cardInfo?.adunit
            } else {
                cardData.cardInfo?.adunittablet
            }
        }
        val advertisingContentUrl =
            viewModel.appConfig?.app?.baseAdvertContentUrl

        val sectionInfo = viewModel.appConfig?.sectionInfo()
        val parentName = sectionInfo?.sanitizedParentName() ?: ""
        val sectionName = sectionInfo?.sanitizedSectionName() ?: ""
        val parentIndex = sectionInfo?.parentIndex ?: 0
        // A non-empty configured content URL takes priority over the targeting path. Its
        // triple-braced placeholders get lowercased, hyphen-allowing section names, or an empty
        // string when there is no section info.
        val content = if (!advertisingContentUrl.isNullOrEmpty()) {
            advertisingContentUrl.replace("{{{PARENTSECTION}}}",
                sectionInfo?.sanitizedParentNameAllowHyphens()?.lowercase(Locale.getDefault()) ?: ""
            ).replace("{{{SECTION}}}",
                sectionInfo?.sanitizedSectionNameAllowHyphens()?.lowercase(Locale.getDefault()) ?: ""
            )
        } else {
            val targetingString = cardData.cardInfo?.targettingandroid ?: ""
            val targettingParsedIndex = targetingString.replace("{SECTIONINDEX}", parentIndex.toString())
            // The order of these replacements matters. "channel={SECTION}" gets the parent name
            // before the generic "{SECTION}" replacement runs, which would otherwise put the
            // section name there. For example, "channel={SECTION}&s={SECTION}" with parent "news"
            // and section "sport" becomes "channel=news&s=sport".
            val targettingParsedSection = targettingParsedIndex.replace("channel={SECTION}", "channel=$parentName")
            val targettingParsedParentSection = targettingParsedSection.replace("{PARENTSECTION}", parentName)
            val targettingParsedSectionHyphenated = targettingParsedParentSection.replace("{SECTION}", sectionName)
            // ATF becomes "y" only when sectionIndex is 0; a null sectionInfo gives "n".
            val targettingParsedATF = targettingParsedSectionHyphenated.replace("{ATF}", if(sectionInfo?.sectionIndex == 0) "y" else "n")
            // Only the first comma-separated pkg entry is used, so "a,b" gives "a". A missing key
            // or missing values give an empty string.
            val pkgValue = cardData.cardInfo?.values?.takeIf { it.containsKey("pkg") }?.get("pkg")?.toString()?.split(",")?.getOrNull(0) ?: ""
            val targettingParsedPKG = targettingParsedATF.replace("{PKG}", pkgValue)
            // Uses the platform default charset with trailing '=' padding left off, and the
            // encoded bytes are then turned back into a String for the t parameter.
            val encodedTag = Base64.encode(targettingParsedPKG.toByteArray(Charset.defaultCharset()), Base64.NO_PADDING)
            val base64EncodedTag = String(encodedTag)
            "https://media.publisher.example/livefeedapp/advert/advert.html?nc=${networkId}&au=${adUnit}&t=${base64EncodedTag}&w=${addSize.width}&h=${addSize.height}&scale=1"
        }

        // The click handler sits on the whole card, so taps on the label or on the ad row both
        // call wasClicked.
        Card(modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clickable(onClick = { wasClicked.invoke() }),
            shape = RectangleShape,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.background)) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.padding(bottom = 8.dp)
            ) {
                //Ad
                TranslateString.getTranslation(stringResource(R.string.ps_advertisement))?.let {
                    Text(
                        text = it,
                        modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
                        color = LocalCustomColorPalette.current.textColor,
                        fontSize = 10.sp,
                        fontStyle = FontUtils.convertStyleToFontStyle(cardData.headlineStyle),
                        fontWeight = FontUtils.convertStyleToFontWeight(cardData.headlineStyle),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The row height is fixed to the chosen ad height in dp, so the slot has that
                // height whatever the ad view draws.
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(addSize.height.dp),
                ) {
                    // The unit path is built as "/networkId/adUnit", so network 123 and unit
                    // "feed" give "/123/feed".
                    ComposeableAdView("/${networkId}/$adUnit", addSize, content, adsVM, index)
                }
            }
        }
    }
}
