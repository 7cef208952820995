/*
 * Builds the account login screen from the app configuration. It reads the login-page, access-code
 * and subscription-theme settings once, then derives the background, text and button colours from
 * them. It lays out a scrolling column with username and password fields, a login button, optional
 * forgot-password, subscribe and access-code buttons, and legal text at the bottom. A failed login
 * is shown by observing the view model's displayLoginError LiveData, while the typed username and
 * password live only in local Compose state. Colour strings from the configuration are turned into
 * colours with android.graphics.Color.parseColor, so each must be in a format it accepts, such as
 * "#RRGGBB".
 */
package com.app.parentapp.screens.settings.account

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.livedata.observeAsState
import com.app.parentapp.R
import com.app.parentapp.ui.shared.LegalText
import com.app.parentapp.viewmodels.PaymentsViewModel
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

/**
 * Renders the screen for one SettingsScreenViewModel. appConfig may be null: then no description,
 * forgot-password or access-code UI is shown, the subscribe block is hidden, and every themed
 * colour falls back to the Material theme or to fixed black or white.
 */
@Composable
fun MyAccountView(
    viewModel: SettingsScreenViewModel,
    appConfig: AppConfig?
) {
    val context = LocalContext.current

    // Held with remember rather than rememberSaveable, so the typed username survives
    // recomposition but starts empty again when the composition is recreated, for example after
    // the activity is recreated.
    var username by remember {
        mutableStateOf(
            TextFieldValue("")
        )
    }

    val scaffoldState: SnackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()


    // observeAsState yields null until the LiveData holds a value. Only an explicit true shows the
    // error text further down, so null and false both hide it.
    val displayLoginError = viewModel.displayLoginError.observeAsState()

    var password by remember {
        mutableStateOf(
            TextFieldValue("")
        )
    }


    // Remembered without a key, so this value and the next two are read from appConfig only on the
    // first composition. A different appConfig passed in later does not change them, unlike
    // useSecondaryFont below, which is read again on every recomposition.
    val loginPageInfo = remember {
        mutableStateOf(
            appConfig?.subscriptions?.loginpage
        )
    }

    val accessCode = remember {
        mutableStateOf(
            appConfig?.subscriptions?.accesscode
        )
    }

    val themeSubscription = remember {
        mutableStateOf(
            appConfig?.app?.theme?.themesubscription
        )
    }

    // A null anywhere along this chain counts as false.
    val useSecondaryFont =
        appConfig?.app?.theme?.themesettings?.useSecondaryFont ?: false

    // This is the base style for labels and buttons. Each use copies it and overrides size, weight
    // and colour, so this choice supplies the font family and any attributes those copies leave
    // unset.
    val font = if (useSecondaryFont) {
        MaterialTheme.typography.labelLarge
    } else {
        MaterialTheme.typography.titleMedium
    }

    // Stays the plain Modifier, so no background is drawn, unless the gradient below is set.
    // backgroundColor also stays null in that case, and that null decides the content colour
    // further down.
    var modifier: Modifier = Modifier
    var backgroundColor: Color? = null

    // The gradient is used only in light mode, and only when both color1 and color2 are non-blank;
    // with just one of them set, neither is used. Example: color1 "#FFFFFF" and color2 "#000080"
    // give a white-to-navy gradient from top to bottom, and white becomes backgroundColor.
    if (!isSystemInDarkTheme()) {
        if (!themeSubscription.value?.background?.color1.isNullOrBlank() && !themeSubscription.value?.background?.color2.isNullOrBlank()) {
            backgroundColor = Color(AndroidColor.parseColor(themeSubscription.value?.background?.color1))

            val colorBottom = Color(AndroidColor.parseColor(themeSubscription.value?.background?.color2))

            modifier = Modifier.background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        backgroundColor,
                        colorBottom
                    )
                )
            )
        }
    }

    // Sets the colour for labels and field borders from the top gradient colour. A luminance above
    // 0.5 means a light background and black content; otherwise the content stays white. Example:
    // white #FFFFFF has luminance 1.0, which gives black, while navy #000080 has about 0.016,
    // which keeps white.
    var brightContentColor = Color.White

    // Without a gradient background the content is drawn dark
    if (backgroundColor == null || backgroundColor.luminance() > 0.5f) {
        brightContentColor = Color.Black
    }

    // One width rule is shared by fields, labels and buttons. Below 600dp they span the width less
    // 35dp on each side, so a 411dp phone gives 341dp. From 600dp up they take half the width, so
    // an 800dp screen gives 400dp, centred by the surrounding Column.
    val inputModifier = if (LocalConfiguration.current.screenWidthDp < 600) {
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 35.dp)
    } else {
        Modifier.fillMaxWidth(.50f)
    }

    LaunchedEffect(key1 = Unit) {

    }

    // The gradient modifier goes on the full-size Column, so it covers the whole scaffold content
    // area behind everything else.
    Scaffold(
        snackbarHost = { SnackbarHost(scaffoldState) },
    ) { padding ->

        Column(
            modifier = modifier
                .fillMaxSize()
        ) {
            // weight(1f) gives this Column all the height left in the outer Column. verticalScroll
            // lets its content grow taller than that and scroll.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .weight(1f)
            ) {

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Shown only when the login page configuration has a description. The orEmpty
                    // below only satisfies the nullable type.
                    if (loginPageInfo.value?.description != null) {
                        Text(
                            text = loginPageInfo.value?.description.orEmpty(),
                            modifier = inputModifier
                                .padding(top = 15.dp),
                            style = font.copy(
                                color = brightContentColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 19.6.sp
                            ),
                            textAlign = TextAlign.Center,
                        )
                    }

                    Column(
                        modifier = Modifier.padding(top = 16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Every fixed label on this screen passes its string resource text through
                        // TranslateString.getTranslation before display.
                        Text(
                            text = TranslateString.getTranslation(stringResource(R.string.username)),
                            modifier = inputModifier
                                .padding(top = 15.dp, bottom = 8.dp),
                            style = font.copy(
                                color = brightContentColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 19.6.sp
                            ),
                            textAlign = TextAlign.Start,
                        )

                        // The border uses the same content colour as the labels, so it switches
                        // between black and white with the background. The Email keyboard type
                        // only changes the soft keyboard layout; nothing here checks the text's
                        // format.
                        InputTextField(
                            modifier = inputModifier
                                .border(
                                    width = 1.dp,
                                    color = brightContentColor
                                ),
                            inputValue = username,
                            textStyle = MaterialTheme.typography.bodySmall.copy(
                                lineHeight = 19.6.sp
                            ),
                            label = TranslateString.getTranslation(stringResource(R.string.username)),
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Email
                            ),
                            foreGroundColor = themeSubscription.value?.foregroundColor ?: "",
                            onValueChange = { value ->
                                username = value
                            }
                        )

                        Text(
                            text = TranslateString.getTranslation(stringResource(R.string.password)),
                            modifier = inputModifier
                                .padding(top = 15.dp, bottom = 8.dp),
                            style = font.copy(
                                color = brightContentColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 19.6.sp
                            ),
                            textAlign = TextAlign.Start,
                        )

                        // isPassword is set for this field only. Each change replaces the whole
                        // TextFieldValue, so the cursor and selection are kept along with the
                        // text.
                        InputTextField(
                            modifier = inputModifier
                                .border(
                                    width = 1.dp,
                                    color = brightContentColor
                                ),
                            inputValue = password,
                            isSecureField = true,
                            label = TranslateString.getTranslation(stringResource(R.string.password)),
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Password
                            ),
                            foreGroundColor = themeSubscription.value?.foregroundColor
                                ?: "",
                            onValueChange = { value ->
                                password = value
                            }
                        )

                        // The error colour comes only from the subscription accentColor and falls
                        // back to opaque black, whatever the background is.
                        if (displayLoginError.value == true) {
                            Text(
                                text = TranslateString.getTranslation(
                                    stringResource(id = R.string.ps_sorry_you_have_not_been_logged_in)
                                ),
                                Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp),
                                style = MaterialTheme.typography.titleMedium.copy(
                                    color = if (!themeSubscription.value?.accentColor.isNullOrBlank()) {
                                        Color(AndroidColor.parseColor(themeSubscription.value?.accentColor))
                                    } else {
                                        Color(0xFF000000)
                                    },
                                    fontSize = 14.sp,
                                    lineHeight = 19.6.sp
                                ),
                                textAlign = TextAlign.Center
                            )
                        }
                        // Fallback order: the subscription accentColor if non-blank, then the
                        // general theme accentColor if non-empty, then the Material primary
                        // colour.
                        val loginButtonColor =
                            if (!themeSubscription.value?.accentColor.isNullOrBlank()) {
                                Color(AndroidColor.parseColor(themeSubscription.value?.accentColor))
                            } else if (appConfig?.app?.theme?.themesettings?.accentColor?.isNotEmpty() == true) {
                                Color(AndroidColor.parseColor(appConfig?.app?.theme?.themesettings?.accentColor))
                            } else {
                                MaterialTheme.colorScheme.primary
                            }
                        // The button text colour follows the button fill rather than the page. A
                        // fill with luminance above 0.5 gets the palette's uniqueBlackColor, and a
                        // darker fill gets white. For example, a dark blue accent gives white
                        // text, and a pale yellow accent gives the palette black.
                        FilledButton(
                            TranslateString.getTranslation(stringResource(R.string.login)),
                            inputModifier
                                .padding(top = 18.dp)
                                .height(45.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = loginButtonColor,
                                contentColor = Color(0xFF000000)
                            ),
                            textStyle = font.copy(
                                color = if (loginButtonColor.luminance() > 0.5f) {
                                    LocalCustomColorPalette.current.uniqueBlackColor
                                } else {
                                    Color.White
                                },
                                fontSize = 18.sp,
                                fontWeight = FontWeight(700),
                                textAlign = TextAlign.Center,
                                lineHeight = 25.2.sp
                            ),
                            contentPadding = PaddingValues(top = 10.dp, bottom = 10.dp),
                            onClick = { viewModel.login(hashMapOf("username" to username.text, "password" to password.text)) }
                        )
                        // Shown whenever forgotpassword is present in the configuration, whatever
                        // its content. Its colour is the accent colour or, without one, the same
                        // content colour as the labels.
                        if (loginPageInfo.value?.forgotpassword != null) {
                            TextButtonView(
                                TranslateString.getTranslation(stringResource(R.string.ps_forgotPassword)),
                                Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(top = 15.dp),
                                font.copy(
                                    color = if (!themeSubscription.value?.accentColor.isNullOrBlank()) {
                                        Color(AndroidColor.parseColor(themeSubscription.value?.accentColor))
                                    } else {
                                        brightContentColor
                                    },
                                    fontSize = 14.sp,
                                    lineHeight = 19.6.sp
                                ),
                                TextDecoration.Underline
                            ) {
                                viewModel.passwordReset()
                            }
                        }
                    }
                }

                // Comparing with false means a missing loginpage or a missing hidesubscriptions
                // value hides this block; only an explicit false shows it.
                if (appConfig?.subscriptions?.loginpage?.hidesubscriptions == false) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 42.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // This heading falls back to opaque white when no foregroundColor is set,
                        // unlike the legal text below, which falls back to black.
                        Text(
                            text = TranslateString.getTranslation(stringResource(R.string.not_subscribed_yet)),
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            style = font.copy(
                                color = if (!themeSubscription.value?.foregroundColor.isNullOrBlank()) {
                                    Color(AndroidColor.parseColor(themeSubscription.value?.foregroundColor))
                                } else {
                                    Color(0xFFFFFFFF)
                                },
                                fontSize = 16.sp,
                                fontWeight = FontWeight(600),
                                textAlign = TextAlign.Center,
                                lineHeight = 22.4.sp
                            )
                        )

                        // An outline-style button: it has a transparent fill from the custom
                        // palette, with border and text in the accent colour, or in Material
                        // primary when there is no accent colour.
                        FilledButton(
                            TranslateString.getTranslation(stringResource(R.string.ps_subscribe_now)),
                            inputModifier
                                .padding(top = 15.dp)
                                .border(
                                    width = 1.dp,
                                    color = if (!themeSubscription.value?.accentColor.isNullOrBlank()) {
                                        Color(AndroidColor.parseColor(themeSubscription.value?.accentColor))
                                    } else {
                                        MaterialTheme.colorScheme.primary
                                    },
                                    shape = RoundedCornerShape(2.dp)
                                )
                                .height(45.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = LocalCustomColorPalette.current.transparentColor
                            ),
                            textStyle = font.copy(
                                color = if (!themeSubscription.value?.accentColor.isNullOrBlank()) {
                                    Color(AndroidColor.parseColor(themeSubscription.value?.accentColor))
                                } else {
                                    MaterialTheme.colorScheme.primary
                                },
                                fontSize = 18.sp,
                                fontWeight = FontWeight(700),
                                textAlign = TextAlign.Center,
                                lineHeight = 22.4.sp
                            ),
                            onClick = { viewModel.shownPaywall.value = true }
                        )
                    }
                }

                // The column is added whenever an access-code section exists, but its button also
                // needs head to be non-null.
                if (accessCode.value != null) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        val headName = accessCode.value?.head

                        if (headName != null) {
                            // A null head shows no button, while an empty head still shows one,
                            // labelled with the translated default text.
                            val btnName = headName.ifEmpty {
                                TranslateString.getTranslation(
                                    stringResource(R.string.ps_subscriptions_paperCode_useButton)
                                )
                            }

                            FilledButton(
                                btnName,
                                inputModifier
                                    .padding(top = 8.dp)
                                    .border(
                                        width = 1.dp,
                                        color = if (!themeSubscription.value?.accentColor.isNullOrBlank()) {
                                            Color(AndroidColor.parseColor(themeSubscription.value?.accentColor))
                                        } else {
                                            MaterialTheme.colorScheme.primary
                                        },
                                        shape = RoundedCornerShape(2.dp)
                                    )
                                    .height(45.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = LocalCustomColorPalette.current.transparentColor
                                ),
                                textStyle = font.copy(
                                    color = if (!themeSubscription.value?.accentColor.isNullOrBlank()) {
                                        Color(AndroidColor.parseColor(themeSubscription.value?.accentColor))
                                    } else {
                                        MaterialTheme.colorScheme.primary
                                    },
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight(700),
                                    textAlign = TextAlign.Center,
                                    lineHeight = 25.2.sp
                                ),
                                onClick = { viewModel.shownPaperCode.value = true }
                            )
                        }
                    }
                }
                Spacer(
                    modifier = Modifier
                        .weight(2f)
                )
                // The bottom block holds a 1dp full-width divider and then the legal text. Both
                // use the subscription foregroundColor when it is set; otherwise the divider takes
                // the palette divider colour and the text takes opaque black.
                Column(
                    modifier = Modifier
                        .padding(top = 20.dp, bottom = 12.dp),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(
                                if (!themeSubscription.value?.foregroundColor.isNullOrBlank()) {
                                    Color(AndroidColor.parseColor(themeSubscription.value?.foregroundColor))
                                } else {
                                    LocalCustomColorPalette.current.dividerColor
                                }
                            )
                    )
                    // LegalText needs a PaymentsViewModel, so the SettingsScreenViewModel passed
                    // to this screen must also be one; otherwise the cast throws
                    // ClassCastException.
                    LegalText(
                        viewModel = viewModel as PaymentsViewModel,
                        textStyle = font.copy(
                            color = if (!themeSubscription.value?.foregroundColor.isNullOrBlank()) {
                                Color(AndroidColor.parseColor(themeSubscription.value?.foregroundColor))
                            } else {
                                Color(0xFF000000)
                            },
                            fontSize = 14.sp,
                            lineHeight = 19.6.sp
                        )
                    )
                }
            }
        }
    }
}
