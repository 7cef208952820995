/*
 * Renders the subscription purchase screen: a width-limited column holding the product list from
 * SubscriptionsList, a sign-in prompt for existing subscribers, optional terms text, and a legal
 * footer pinned to the bottom. Whether a ThemeSubscriptions is passed decides the styling
 * throughout. When it is present, text and borders take its colors and the config-chosen
 * typography. When it is null, stock Material styles and a gray sign-in button are used. Labels
 * come from viewModel.appConfig with fixed fallbacks, and both sign-in buttons hand control back
 * through onSignInRequest.
 */
package com.app.parentapp.screens.settings.subscriptions

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.parentapp.R
import com.app.parentapp.screens.settings.account.FilledButton
import com.app.parentapp.ui.shared.LegalText
import com.app.parentapp.viewmodels.PaymentsViewModel
import com.sollario.livesdk.payments.SKUHolder
import com.sollario.livesdk.appconfig.ThemeSubscriptions
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

@Composable
fun SubscribePage(
    viewModel: PaymentsViewModel,
    list: List<SKUHolder>?,
    subscriptions: ThemeSubscriptions? = null,
    onBackPressedDispatcher: () -> Unit,
    onSignInRequest: () -> Unit
) {
    // The constant key makes the event fire once when the page enters composition, not on each
    // recomposition. It fires again only if the page leaves and re-enters composition.
    LaunchedEffect(true) {
        viewModel.trackPaymentScreenEvent()
    }
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    // Under 600dp the content spans the screen minus 24dp margins on each side. Wider screens get
    // a 60% column, for example 480dp on an 800dp display, centered by the outer Column's
    // horizontal alignment.
    val maxWidth = if (screenWidth < 600) {
        Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, end = 24.dp)
    } else {
        Modifier.fillMaxWidth(0.6f)
    }

    val appConfig = viewModel.appConfig
    // Comparing to true turns any null along the config chain into false, so a missing theme block
    // selects titleMedium.
    val useSecondaryFont = (appConfig?.app?.theme?.themesubscription?.useSecondaryFont == true)
    // This base style is reused, through copy, by every themed text below, including the footer.
    val useFontFamily = if (useSecondaryFont) {
        MaterialTheme.typography.labelLarge
    } else {
        MaterialTheme.typography.titleMedium
    }
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Column(
            modifier = maxWidth
                .padding(top = 25.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SubscriptionsList(list, viewModel, subscriptions, useFontFamily)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Falls back to a fixed English label when any step of the config path is null.
                val alreadySubscribedText =
                    appConfig?.subscriptions?.subpage?.alreadysubscribedtext ?: "Already Subscribed?"
                // With a theme, the label color comes from the foregroundColor string through
                // android.graphics.Color.parseColor, which accepts forms such as #RRGGBB and
                // throws IllegalArgumentException for strings it cannot parse.
                val alreadySubscribedTextStyle = if (subscriptions != null) {
                    useFontFamily.copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight(600),
                        lineHeight = 22.4.sp,
                        color = Color(android.graphics.Color.parseColor(subscriptions.foregroundColor))
                    )
                } else {
                    MaterialTheme.typography.bodyMedium
                }
                Text(
                    text = alreadySubscribedText,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = alreadySubscribedTextStyle
                )
                if(subscriptions != null){
                    val loginButtonText = appConfig?.subscriptions?.subpage?.loginbuttontext ?: "Sign in"

                    // The themed sign-in button has a transparent container with a 1dp border.
                    // When accentColor is non-blank, both the border and the label use it.
                    // Otherwise the border uses the primary color and the label is white.
                    FilledButton(
                        loginButtonText,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp, start = 16.dp, end = 16.dp)
                        .border(1.dp, if (!subscriptions.accentColor.isNullOrBlank()) Color(android.graphics.Color.parseColor(subscriptions.accentColor)) else MaterialTheme.colorScheme.primary, RoundedCornerShape(2.dp)),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = LocalCustomColorPalette.current.transparentColor
                        ),
                        textStyle = useFontFamily.copy(
                            color = if (!subscriptions.accentColor.isNullOrBlank()) Color(android.graphics.Color.parseColor(subscriptions.accentColor)) else Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight(700),
                            textAlign = TextAlign.Center,
                            lineHeight = 25.2.sp
                        ),
                        onClick = { onSignInRequest() }
                    )


                }else{
                    // Without a theme, a square gray button shows a localized string resource
                    // rather than the config login label.
                    Button(
                        onClick = { onSignInRequest() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 32.dp, top = 10.dp, end = 32.dp, bottom = 20.dp),
                        shape = RectangleShape,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(android.graphics.Color.parseColor("#b0b0b0"))
                        )
                    ) {
                        Text(
                            text = LocalContext.current.resources.getString(R.string.already_subscribed_sign_in_here),
                            textAlign = TextAlign.Center,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 20.sp
                        )
                    }
                }

                // Terms text is shown only when the config supplies it. Otherwise nothing takes
                // this slot and the column ends at the sign-in button.
                appConfig?.subscriptions?.subpage?.terms?.let {
                    Text(
                        text = it,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 30.dp),
                        textAlign = TextAlign.Center,
                style = if(subscriptions != null){
                    // Themed terms use a fixed muted gray rather than a theme color, while
                    // unthemed terms keep the bodySmall color and change only the size.
                    MaterialTheme.typography.bodySmall.copy(
                        fontSize = 10.sp,
                        fontWeight = FontWeight(400),
                        lineHeight = 16.8.sp,
                        textAlign = TextAlign.Center,
                        color = Color(0xFF8E8D94)
                    )
                }else{
                    MaterialTheme.typography.bodySmall.copy(
                        fontSize = 10.sp
                    )
                }
                    )
                }
            }
        }
        // Takes whatever height the content leaves inside the full-size Column, which pushes the
        // divider and legal text to the bottom. When the content already fills the screen, it
        // shrinks to zero.
        Spacer(Modifier.weight(1f))
        Divider(
            modifier = Modifier.padding(top = 16.dp),
            thickness = 2.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )
        // Footer text uses the theme foregroundColor only when it is non-blank, and black
        // otherwise, so a null theme or an empty color string still renders.
        LegalText(viewModel, textStyle = useFontFamily.copy(fontSize = 14.sp, lineHeight = 19.6.sp, color = if (!subscriptions?.foregroundColor.isNullOrBlank()) Color(android.graphics.Color.parseColor(subscriptions?.foregroundColor)) else Color.Black))
        // Padding on an empty Spacer yields a fixed 52dp gap below the footer.
        Spacer(Modifier.padding(bottom = 52.dp))
    }
}
