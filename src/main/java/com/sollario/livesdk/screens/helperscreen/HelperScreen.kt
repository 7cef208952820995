/*
 * Renders one helper page as a white column: a configured image, optional subscribe and sign-in
 * buttons, the item's title and description, and a button that either advances or closes. The
 * caller owns the paging, passing lastPage and receiving callbacks that run only when a button is
 * tapped. Which buttons appear depends on the item's showSignInButtons flag, hidesubscriptions and
 * the reader SDK's login state, which is read on every composition. In light mode the buttons use
 * the colour from the theme settings, and otherwise they use the Material primary colour.
 */
package com.sollario.livesdk.screens.helperscreen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.HelperscreensItem
import com.sollario.livesdk.appconfig.ThemeSettings
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.utilities.ColourUtils

/**
 * A null item still renders the image slot. The title, description and every button depend on its
 * fields, so a null item shows at most the close button, and only when lastPage is true.
 */
@Composable
fun HelperScreen(
    themeSettings: ThemeSettings? = null,
    item: HelperscreensItem?,
    hidesubscriptions: Boolean? = false,
    lastPage: Boolean,
    nextClicked: () -> Unit,
    close : () -> Unit,
    subscribeClicked: () -> Unit,
    loginClicked: () -> Unit
){
    // Because remember has no key, the first item is kept across recompositions, and a later
    // different item argument does not replace helperItem.
    val helperItem = remember { mutableStateOf(item) }

    val configuration = LocalConfiguration.current

    val screenWidth = configuration.screenWidthDp
    // The threshold is in dp. For example, a 411dp phone gets buttons 70% as wide as the column,
    // while an 800dp tablet gets 40%.
    val buttonWidth = if (screenWidth < 600) {
        Modifier.fillMaxWidth(0.7f) // 70% width for small screens
    } else {
        Modifier.fillMaxWidth(0.4f) // 40% width for larger screens
    }

    // A null themeSettings makes isNullOrBlank true, so the primary colour is used in both light
    // and dark mode. The converted colour is reached only in light mode with a non-blank
    // buttonColor.
    val buttonColour = if (isSystemInDarkTheme() || themeSettings?.buttonColor.isNullOrBlank()) {
        //System is in darkmode, use configured primary colour, or is no button colour
        MaterialTheme.colorScheme.primary
    }else{
        //System in lightmode, use the configured button colour
        Color(ColourUtils.convertRgbToColour(themeSettings?.buttonColor))
    }

    // When set, the item's own button text is preferred over the translated default
    val useConfigText = false

    // The background is white whatever the system theme, while button colours still follow dark
    // mode.
    Column (
        modifier = Modifier
            .fillMaxWidth()
            .background(color = Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        //Helper screen image
        DisplayImageFromUrl(
            imageUrl = helperItem.value?.largeportrait,
            modifier = Modifier.weight(0.5f),
            false,
            contentScale = ContentScale.Fit,
            null
        )

        // Both conditions must hold. A null item or a null flag fails the strict == true check,
        // and a logged-in user never sees these buttons even when the flag is set.
        if (helperItem.value?.showSignInButtons == true && !ReaderManagerInstance.getInstance().securityManager.isLoggedIn()) {
            val typography = MaterialTheme.typography.headlineMedium

            // This copy of headlineMedium at 14sp is shared by the subscribe and login labels so
            // the two buttons match.
            val defaultStyle = typography.copy(
                fontSize = 14.sp
            )
            //Show subscribe button
            if(hidesubscriptions == false) {
                // This is a strict == false check, so passing null for hidesubscriptions hides the
                // subscribe button, just as true does.
                Button(
                    onClick = {
                        subscribeClicked()
                    },
                    shape = RectangleShape,
                    modifier = buttonWidth.height(50.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = buttonColour
                    )
                ) {
                    // The label uses the inverse text colour because it sits on the solid
                    // buttonColour fill.
                    Text(
                        TranslateString.getTranslation(stringResource(R.string.ps_subscribe)),
                        color = LocalCustomColorPalette.current.inverseTextColor,
                        style = defaultStyle
                    )
                }
            }
            // The spacer sits outside the subscribe check, so the 16dp gap still appears above the
            // login button when the subscribe button is hidden.
            Spacer(Modifier.height(16.dp))
            //Login Button
            Button(onClick = {
                loginClicked()},
                modifier = buttonWidth
                    .height(50.dp)
                    .border(1.dp, buttonColour, shape = RectangleShape),
                colors = ButtonDefaults.buttonColors(
                    containerColor = LocalCustomColorPalette.current.transparentColor
                )
            ) {
                // The login button is drawn as an outline, with a transparent fill and the border
                // and label both in buttonColour, so it reads as secondary to the filled subscribe
                // button.
                Text(TranslateString.getTranslation(stringResource(R.string.ps_sign_in)), color = buttonColour, style = defaultStyle)
            }
        }

        // The title is skipped only when it is null. An empty string still produces a Text with
        // its 8dp bottom padding.
        helperItem.value?.title?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.headlineLarge,
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        top = 0.dp,
                        end = 16.dp,
                        bottom = 8.dp
                    )
                    .wrapContentHeight(Alignment.Bottom),
                fontSize = 24.sp,
                textAlign = TextAlign.Center

            )
        }
        // The description follows the same null rule, and its 32dp bottom padding separates it
        // from the navigation button below.
        helperItem.value?.description?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        top = 8.dp,
                        end = 16.dp,
                        bottom = 32.dp
                    )
                    .wrapContentHeight(Alignment.Bottom),
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        }

        // A navigation button shows when sign-in buttons are off, this is the last page, or the
        // sign-in buttons are skipped because the user is logged in. A null showSignInButtons on a
        // non-last page shows none.
        if(helperItem.value?.showSignInButtons == false || lastPage || (helperItem.value?.showSignInButtons == true && ReaderManagerInstance.getInstance().securityManager.isLoggedIn())) {
            // The last page shows a close button that calls close, and every earlier page shows a
            // next button that calls nextClicked. Both share the 30dp height and the minimum
            // intrinsic width.
            if (lastPage) {
                //Last page, close button

                Button(
                    onClick = {
                        close()
                    },
                    modifier = Modifier
                        .height(30.dp).width(
                            IntrinsicSize.Min),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = buttonColour
                    )
                ) {
                    val buttontext = if (useConfigText) {
                        helperItem.value?.buttontext
                            ?: TranslateString.getTranslation(stringResource(R.string.ps_continue))
                    } else {
                        // The continue label is looked up as a resource string and then passed
                        // through the translation helper before display.
                        TranslateString.getTranslation(stringResource(R.string.ps_continue))
                    }
                    Text(
                        buttontext,
                        color = LocalCustomColorPalette.current.inverseTextColor,
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                    )
                }

            }else{
                // The next button is reached only when lastPage is false and the enclosing
                // condition found the sign-in flag false, or found it true with the user logged
                // in.
                Button(
                    onClick = {
                        nextClicked()
                    },
                    modifier = Modifier
                        .height(30.dp).width(
                            IntrinsicSize.Min),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = buttonColour
                    )
                ) {
                    //Next Button
                    val buttontext = if (useConfigText) {
                        helperItem.value?.buttontext
                            ?: TranslateString.getTranslation(stringResource(R.string.ps_next))
                    } else {
                        // This is the label that is actually shown, because useConfigText is
                        // false, so the item's buttontext is not used here.
                        TranslateString.getTranslation(stringResource(R.string.ps_next))
                    }
                    Text(
                        buttontext,
                        color = LocalCustomColorPalette.current.inverseTextColor,
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                    )
                }

            }

        }
    }
}
