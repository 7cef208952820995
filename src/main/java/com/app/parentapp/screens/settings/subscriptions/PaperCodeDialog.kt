/*
 * Shows a full-screen dialog where the user types a paper subscription access code and submits it
 * through PaymentsViewModel. Each visible text is taken from the access-code texts in appConfig
 * when present, and otherwise from the app's string resources. The view model's displayLoginError
 * LiveData decides whether an error line appears under the input, and typing into the field clears
 * that error through hideBackendMessages. The confirm button either starts the code login in the
 * view model or reports error "101" to it, so the outcome comes back only through the observed
 * error state.
 */
package com.app.parentapp.screens.settings.subscriptions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.app.parentapp.R
import com.app.parentapp.screens.basescreen.createTopNavigationItem
import com.app.parentapp.screens.settings.account.FilledButton
import com.app.parentapp.screens.settings.account.InputTextField
import com.app.parentapp.viewmodels.PaymentsViewModel
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.navigation.TopActionBar
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

/**
 * Dialog in which a subscriber enters a paper subscription access code.
 * */
@Composable
fun PaperCodeDialog(
    appConfig: AppConfig,
    viewModel: PaymentsViewModel,
    onDismissRequest: () -> Unit,
    onSignInRequest: () -> Unit
) {
    // Holds the typed code across recompositions. It starts empty, and only the input field's
    // change callback replaces it.
    val codeInput = remember { mutableStateOf(TextFieldValue("")) }
    // Read once when the dialog first composes. These remember calls have no keys, so later
    // recompositions keep the first values even if appConfig is a different object.
    val accessCodeTexts = remember { mutableStateOf(appConfig.subscriptions?.accesscode) }
    val subsTheme = remember { mutableStateOf(appConfig.app?.theme?.themesubscription) }
    // The value is null until the LiveData emits. Only true shows the error, so null and false
    // behave the same everywhere below.
    val showInvalidLoginError = viewModel.displayLoginError.observeAsState()
    // The same modifier is shared by the title, subtitle, input and button, so all four line up at
    // the same width.
    var deviceSpecificModifier: Modifier
    // On narrow screens the controls fill the width minus 35dp on each side. For example, a
    // 411dp-wide screen gives 341dp of content width.
    if (LocalConfiguration.current.screenWidthDp < 600) {
        deviceSpecificModifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 35.dp)
    } else {
        // On screens 600dp or wider the controls take half the available width with no side
        // padding. For example, 800dp gives 400dp.
        deviceSpecificModifier = Modifier
            .fillMaxWidth(0.5f)
    }
    // A missing themesettings or flag counts as false, which selects titleMedium. Only an explicit
    // true selects labelLarge.
    val textStyleBuild =
        if (appConfig.app?.theme?.themesettings?.useSecondaryFont == true) MaterialTheme.typography.labelLarge
        else MaterialTheme.typography.titleMedium
    // Turning off the platform default width lets the Scaffold's fillMaxSize cover the whole
    // window instead of a narrow dialog. A back press or outside dismissal is forwarded to
    // onDismissRequest.
    Dialog(
        onDismissRequest = {
            onDismissRequest()
        },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The top bar expects appConfig.header and its naturalheight to be present. The left and
        // right items use only the first entry of each tab list, and the bar's back button also
        // dismisses the dialog.
        Scaffold(
            topBar = {
                TopActionBar(
                    appConfig.header!!.headerlogo,
                    appConfig.header!!.backgroundcolor,
                    appConfig.header!!.buttoncolor,
                    appConfig.header?.naturalheight!!,
                    false,
                    onBackSelectedPressed = {
                        onDismissRequest()
                    },
                    displayBackButton = true,
                    leftNavigationItem = appConfig.header?.lefttab?.get(0)?.let { createTopNavigationItem(it.toTopBarNavigationIcon()) },
                    rightActionItem = appConfig.header?.righttab?.get(0)?.let { createTopNavigationItem(it.toTopBarNavigationIcon()) }
                )
            },
        ) { contentPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Each text here follows the same fallback. It uses the config value first, then
                // the TranslateString result for the resource string, and if that translation is
                // null, the resource string itself.
                Text(
                    accessCodeTexts.value?.head ?: TranslateString.getTranslation(
                        stringResource(id = R.string.ps_subscriptions_paperCode_title)
                    ) ?: stringResource(id = R.string.ps_subscriptions_paperCode_title),
                    modifier = deviceSpecificModifier.padding(top = 20.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 19.6.sp
                    )

                )

                // The subtitle keeps the title's width and fallback rules but is drawn at 14sp
                // without bold.
                Text(
                    accessCodeTexts.value?.subhead ?: TranslateString.getTranslation(
                        stringResource(id = R.string.ps_subscriptions_paperCode_subtitle)
                    ) ?: stringResource(id = R.string.ps_subscriptions_paperCode_subtitle),
                    modifier = deviceSpecificModifier.padding(top = 20.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 14.sp,
                        lineHeight = 19.6.sp
                    )
                )

                // The field shows codeInput and requests a password-type keyboard. The trailing
                // lambda receives every edited value.
                InputTextField(
                    deviceSpecificModifier.padding(top = 20.dp),
                    codeInput.value,
                    placeHolder = accessCodeTexts.value?.accesshint
                        ?: TranslateString.getTranslation(
                            stringResource(id = R.string.ps_subscriptions_paperCode_inputHint)
                        ) ?: stringResource(id = R.string.ps_subscriptions_paperCode_inputHint),
                    label = stringResource(id = R.string.password),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    foreGroundColor = subsTheme.value?.foregroundColor ?: ""
                ) {
                    // A shown error is cleared as soon as the user edits the code. Checking the
                    // state first means the view model is called only while an error is visible,
                    // not on every keystroke.
                    if (showInvalidLoginError.value == true) {
                        viewModel.hideBackendMessages()
                    }
                    // The field's state lives here, so without this assignment typed characters
                    // would not appear.
                    codeInput.value = it
                }

                if (showInvalidLoginError.value == true) {
                    // The text colour is the theme's accentColor parsed from its string form when
                    // that value is not blank. Otherwise a fixed fallback colour is used.
                    Text(
                        accessCodeTexts.value?.codeerror ?: TranslateString.getTranslation(
                            stringResource(id = R.string.ps_sorry_you_have_not_been_logged_in))
                        ?: stringResource(id = R.string.ps_sorry_you_have_not_been_logged_in),
                        modifier = Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = if (!subsTheme.value?.accentColor.isNullOrBlank()) Color(
                                android.graphics.Color.parseColor(subsTheme.value?.accentColor)
                            )
                            else Color(color = 0xff777777),
                            fontSize = 14.sp,
                            lineHeight = 19.6.sp
                        )
                    )
                }


                // The button background follows the same accentColor rule as the error text, but
                // falls back to the Material theme's primary colour. The text colour comes from
                // LocalCustomColorPalette through textStyle.
                FilledButton(
                    text = accessCodeTexts.value?.codebutton ?: TranslateString.getTranslation(
                        stringResource(id = R.string.ps_subscriptions_paperCode_confirmButton)
                    ) ?: stringResource(id = R.string.ps_subscriptions_paperCode_confirmButton),
                    modifier = deviceSpecificModifier.padding(top = 20.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (!subsTheme.value?.accentColor.isNullOrBlank()) Color(
                            android.graphics.Color.parseColor(subsTheme.value?.accentColor)
                        )
                        else MaterialTheme.colorScheme.primary,
                        contentColor = Color.Black
                    ),
                    textStyle = textStyleBuild.copy(
                        color = LocalCustomColorPalette.current.uniqueBlackColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W700,
                        textAlign = TextAlign.Center,
                        lineHeight = 25.2.sp
                    ),
                    contentPadding = PaddingValues(top = 10.dp, bottom = 10.dp),
                    onClick = {
                        if (!codeInput.value.text.isNotTextValid()) {
                            // The code is sent only when the entered text is valid. Otherwise
                            // error "101" goes to the view model and no request is made.
                            viewModel.initiateLoginViaCodePurchase(code = codeInput.value.text)
                        } else {
                            viewModel.onErrorNonInitScenario(ParentAppError("101"))
                        }
                    }
                )
            }
        }
    }

}
