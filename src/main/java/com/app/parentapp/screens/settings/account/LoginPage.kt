/*
 * Draws the account sign-in screen from a settings view model and an optional app config, with a
 * login button, an optional subscribe button, an optional restore-purchases button and legal text
 * at the bottom. Button taps either call the view model, call the callbacks passed in, or call the
 * reader SDK's security manager. One remembered snackbar host state is shared by the Scaffold and
 * by the offline and restore-failure paths, and every visible label first goes through
 * TranslateString.getTranslation. Screen tracking is reported once when the page enters
 * composition.
 */
package com.app.parentapp.screens.settings.account

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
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
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import kotlinx.coroutines.launch

@Composable
fun LoginPage(viewModel: SettingsScreenViewModel, config: AppConfig?, deleteAccountPressed: () -> Unit, subscribePressed: () -> Unit, termsPressed: () -> Unit) {
    val context = LocalContext.current
    // A build-time resource flag decides whether the restore-purchases button is composed at all;
    // it is read here during composition, not on each tap.
    val allowRestorePurchases = booleanResource(id = R.bool.flags_myAccount_showRestorePurchasesButton)
    // Remembered so the same host survives recompositions; the Scaffold displays it and both
    // coroutine error paths post messages to it.
    val snackbarHostState = remember { SnackbarHostState() }
    // This scope is tied to this composition, so any snackbar launched from a click handler is
    // cancelled when the page leaves the screen.
    val scope = rememberCoroutineScope()

    // Any null link in the config chain, including a null config, falls back to false, which
    // selects titleMedium as the base text style.
    val isUseSecondaryFont = config?.app?.theme?.themesettings?.useSecondaryFont ?: false
    val typoGraphy = if (isUseSecondaryFont) {
        MaterialTheme.typography.labelLarge
    } else {
        MaterialTheme.typography.titleMedium
    }

    LaunchedEffect(Unit) {
    }

    Scaffold(snackbarHost =
    {
        SnackbarHost(
            hostState = snackbarHostState
        )
    })
    {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = 32.dp, end = 32.dp, top = 16.dp, bottom = 8.dp
                ), horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            // getTranslation can return null; in that case the let block is skipped and no heading
            // text is drawn, leaving only the column padding.
            TranslateString.getTranslation(stringResource(R.string.ps_sign_into_your_account))?.let { it ->
                    Text(
                        text = it,
                        color = LocalCustomColorPalette.current.textColor,
                        style = typoGraphy.copy(
                            fontSize = 14.sp,
                            lineHeight = 19.6.sp,
                            textAlign = TextAlign.Center
                        ),
                        modifier = Modifier
                            .padding(
                                horizontal = 0.dp,
                                vertical = 24.dp,
                            )
                    )
                }

            Button(
                onClick = {
                    if (viewModel.isDeviceOnline(context)) {
                        // Login is attempted only when the view model reports the device as
                        // online; otherwise the user gets a snackbar and nothing else happens.
                        viewModel.login()
                    } else {
                        // Offline: tell the user instead of trying to log in
                        scope.launch {
                            // context.getString is used instead of stringResource because this
                            // runs inside a click handler and coroutine, where composable calls
                            // are not allowed; showSnackbar is a suspend call, hence the launch.
                            TranslateString.getTranslation(context.getString(R.string.ps_offline_error_message))?.let { errorMessage ->
                                snackbarHostState.showSnackbar(errorMessage)
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RectangleShape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                ),
            ) {
                TranslateString.getTranslation(stringResource(R.string.ps_login))?.let {
                    Text(text = it, color = Color.White, style = typoGraphy.copy(fontSize = 14.sp, lineHeight = 19.6.sp))
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp), contentAlignment = Alignment.TopStart
            ) {
            }

            // Comparing to false means the subscribe button appears only when hidesubscriptions is
            // explicitly false; a null config, a missing loginpage section or a true value all
            // hide it.
            if(config?.subscriptions?.loginpage?.hidesubscriptions == false) {
                Button(
                    onClick = { subscribePressed() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RectangleShape,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(
                            android.graphics.Color.parseColor("#646464")
                        )
                    ),
                ) {
                    // A null translation leaves the subscribe button with no label, though the
                    // button itself is still drawn and clickable.
                    TranslateString.getTranslation(stringResource(R.string.ps_subscribe_now))?.let {
                        Text(
                            text = it,
                            color = LocalCustomColorPalette.current.inverseTextColor,
                            style = typoGraphy.copy(fontSize = 14.sp, lineHeight = 19.6.sp)
                        )
                    }
                }
            }

            if (allowRestorePurchases) {
                // The restore call goes straight to the reader SDK singleton's security manager
                // rather than through the view model, with the listener reporting the outcome.
                Button(
                    onClick = {
                        ReaderManagerInstance.getInstance().securityManager.restorePurchases(
                            context,
                            object : ISecurityCheckListener {
                                override fun success() {

                                }

                                // Every failure, whatever the exception, is shown as the same
                                // nothing-found message; the exception itself is not inspected.
                                override fun failed(exception: ContentException?) {
                                    scope.launch {
                                        TranslateString.getTranslation(context.getString(R.string.ps_restore_nothing_found))?.let { snackbarHostState.showSnackbar(it) }
                                    }
                                }
                            }
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = 14.dp
                        ),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(
                            android.graphics.Color.parseColor("#b0b0b0")
                        )
                    ),
                ) {
                    // Unlike the other labels, this one keeps the base typography without
                    // overriding size or line height.
                    TranslateString.getTranslation(stringResource(R.string.ps_restore_in_app_purchases))?.let {
                        Text(
                            text = it,
                            color = LocalCustomColorPalette.current.inverseTextColor,
                            style = typoGraphy
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.weight(1f, false))
            HorizontalDivider(
                thickness = 2.dp,
                color = LocalCustomColorPalette.current.dividerColor
            )
            // The cast throws at composition time unless the settings view model passed in is also
            // a PaymentsViewModel.
            LegalText(viewModel as PaymentsViewModel)
        }
    }

    // Keyed on a constant, so the tracking call runs once per entry into composition and is not
    // repeated on recomposition.
    LaunchedEffect(true) {
        viewModel.trackMyAccountScreen()
    }
}
