/*
 * Renders the account settings screen from an app configuration and a settings view model.
 * Colours, fonts and an optional gradient are resolved from the configuration's theme and
 * subscription sections first, each falling back to Compose theme or custom palette values. Below
 * that come the signed-in email, a sign-out button, a subscription-expired notice gated by a
 * reader access check, and an optional delete-account section. A weighted spacer pushes a divider
 * and the legal text to the bottom of the screen.
 */
package com.app.parentapp.screens.settings.account

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.parentapp.R
import com.app.parentapp.ui.shared.LegalText
import com.app.parentapp.viewmodels.PaymentsViewModel
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.utilities.ColourUtils

/**
 * The caller must pass a view model that is also a PaymentsViewModel, because the legal text at
 * the bottom casts it. Delete-account navigation is left to the caller through
 * deleteAccountPressed.
 */
@Composable
fun MyAccountPage(
    viewModel: SettingsScreenViewModel,
    appConfig: AppConfig,
    showSubscriptionError: Boolean,
    deleteAccountPressed: () -> Unit
) {
    // The remember calls have no keys, so both values are read from appConfig on first composition
    // only. A different appConfig passed on a later recomposition is not picked up until the
    // composable leaves and re-enters the composition.
    val theme by remember { mutableStateOf(appConfig.app?.theme) }
    val subscriptionConfig by remember { mutableStateOf(appConfig.app?.theme?.themesubscription) }

    LaunchedEffect(Unit) {
    }
    var backgroundModifer: Modifier = Modifier
    // In dark theme the modifier stays plain, so any gradient colours in the configuration are
    // ignored.
    if (!isSystemInDarkTheme()) {
        // Gradient background only when both theme colours are set
        if (!theme?.themesettings?.background?.color1.isNullOrBlank()) {
            if (!theme?.themesettings?.background?.color2.isNullOrBlank()) {
                // Color.parseColor throws IllegalArgumentException for a non-blank string it
                // cannot parse, so both configured colours must be valid colour strings.
                backgroundModifer = Modifier.background(
                    Brush.verticalGradient(
                        listOf(
                            Color(android.graphics.Color.parseColor(theme?.themesettings?.background?.color1)),
                            Color(android.graphics.Color.parseColor(theme?.themesettings?.background?.color2))
                        )
                    )
                )
            }
        }
    }
    // Despite its name, this colour is only used for the signed-in label and the email text.
    val cardColor: Color = if (!subscriptionConfig?.cardBoxColor.isNullOrBlank()) {
        Color(ColourUtils.convertRgbToColour(subscriptionConfig?.cardBoxColor))
    } else {
        LocalCustomColorPalette.current.inverseWhiteColor
    }

    // This colour fills the sign-out button, and the same value decides that button's text colour
    // below.
    val primaryColor: Color = if (!theme?.themesettings?.accentColor.isNullOrBlank()) {
        Color(ColourUtils.convertRgbToColour(theme?.themesettings?.accentColor))
    } else {
        MaterialTheme.colorScheme.primary
    }

    // The subscription accent takes priority over the theme accent. The theme branch checks
    // isNullOrEmpty, so a whitespace-only value reaches parseColor.
    val accentColor: Color =
        if (!subscriptionConfig?.accentColor.isNullOrBlank()) {
            Color(android.graphics.Color.parseColor(subscriptionConfig?.accentColor))
        } else if (!appConfig.app?.theme?.themesettings?.accentColor.isNullOrEmpty()) {
            Color(
                android.graphics.Color.parseColor(appConfig.app?.theme?.themesettings?.accentColor)
            )
        } else {
            MaterialTheme.colorScheme.primary
        }


    // This is false when any link in the chain is null. When true, headings use labelLarge instead
    // of titleMedium.
    val useSecondaryFont: Boolean = theme?.themesettings?.useSecondaryFont ?: false
    val headingStyle: TextStyle = if (useSecondaryFont) {
        MaterialTheme.typography.labelLarge
    } else {
        MaterialTheme.typography.titleMedium
    }
    // The security manager is fetched from the reader singleton on every recomposition. It is used
    // only for the expiry-notice gate.
    val securityManager = ReaderManagerInstance.getInstance().securityManager

    Column(
        modifier = backgroundModifer.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A null email becomes an empty string, so both the signed-in label and the address
            // are skipped.
            var email = viewModel.usersEmail ?: ""
            if (!email.isEmpty()) {
                Text(
                    text = viewModel.getSignedInLabel(email),
                    style = headingStyle.copy(
                        color = cardColor,
                        fontSize = 16.sp,
                    )
                )
                Text(
                    text = email, modifier = Modifier.padding(top = 4.dp), style = headingStyle.copy(
                        color = cardColor,
                        fontSize = 14.sp,
                    ), fontWeight = FontWeight.Normal
                )
            }

            Spacer(modifier = Modifier.size(16.dp))

            Button(
                onClick = { viewModel.logOutUser() },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = primaryColor),
                shape = RectangleShape
            ) {
                Text(
                    text = TranslateString.getTranslation(stringResource(R.string.ps_sign_out)),
                    color = if (primaryColor.luminance() > 0.5) {
                        LocalCustomColorPalette.current.uniqueBlackColor
                    } else {
                        Color.White
                    },
                    style = MaterialTheme.typography.displayMedium,
                )
            }

            // hasSubscriptionExpired is compared with true, so a null result counts as not
            // expired.
            if (showSubscriptionError || viewModel.hasSubscriptionExpired() == true) {
                // The notice appears only when hasAccess returns exactly false. For example, with
                // showSubscriptionError true but access granted, nothing is shown.
                if (securityManager.hasAccess(
                        "Reader",
                        "",
                        ""
                    ) == false
                ) {
                    Text(
                        text =
                            stringResource(R.string.subscription_expired_txt),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 10.dp),
                        textAlign = TextAlign.Center,
                        style = headingStyle.copy(
                            color = MaterialTheme.colorScheme.secondary,
                            fontSize = 14.sp,
                        ),
                    )
                }
            }

            // This check reads appConfig from the view model rather than the appConfig parameter,
            // so the two sources can disagree.
            if (!viewModel.appConfig?.subscriptions?.login?.deleteAccountUrl.isNullOrEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                }
                // The button only calls back to the caller, and the configured URL is not used on
                // this screen.
                Button(
                    onClick = { deleteAccountPressed() },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(android.graphics.Color.parseColor("#b5b5b5"))),
                    shape = RectangleShape
                ) {
                    Text(
                        text = viewModel.accountDeletionLabel,
                        color = LocalCustomColorPalette.current.inverseTextColor,
                        style = MaterialTheme.typography.displayMedium,
                    )
                }

                Spacer(modifier = Modifier.size(16.dp))

                // Like the headings, the description switches typography on useSecondaryFont. The
                // fixed 12.sp size overrides the size of whichever style is chosen.
                Text(
                    text = viewModel.deleteAccountDescription,
                    color = Color(android.graphics.Color.parseColor("#a6a6a7")),
                    style = if (useSecondaryFont) {
                        MaterialTheme.typography.headlineMedium
                    } else {
                        MaterialTheme.typography.bodyMedium
                    },
                    fontSize = 12.sp
                )
            }
        }
        // The outer column fills the screen, so weight(1f) takes up all remaining height. This
        // keeps the divider and legal text at the bottom.
        Spacer(modifier = Modifier.weight(1f))
        Column(
            modifier = Modifier.padding(bottom = 12.dp, top = 20.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            // A 1dp spacer with a background acts as the divider. It uses the subscription
            // foreground colour when set, otherwise the palette divider colour.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(
                        if (!subscriptionConfig?.foregroundColor.isNullOrBlank()) {
                            Color(android.graphics.Color.parseColor(subscriptionConfig?.foregroundColor))
                        } else {
                            LocalCustomColorPalette.current.dividerColor
                        }
                    )
            )
            // The cast throws ClassCastException at runtime if the view model is not a
            // PaymentsViewModel.
            LegalText(
                viewModel = (viewModel as PaymentsViewModel), textStyle = headingStyle.copy(
                    fontSize = 14.sp,
                    lineHeight = 19.6.sp,
                    color = if (!subscriptionConfig?.foregroundColor.isNullOrBlank()) {
                        // The legal text shares the divider's foreground colour, but its fallback
                        // is plain black rather than a palette colour.
                        Color(android.graphics.Color.parseColor(subscriptionConfig?.foregroundColor))
                    } else {
                        Color.Black
                    }
                )
            )
        }
    }
}
