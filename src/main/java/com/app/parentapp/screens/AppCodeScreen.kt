/*
 * Shows a splash image with a short-code entry form and reacts to the app configuration loaded
 * from that code. AppCodeScreen draws the splash image, lays the form over it while the view
 * model's showCode flag is true, and puts a snackbar host on top. It collects the view model's
 * event flow. Snackbar events show a message. A downloaded configuration applies the brand colour,
 * loads fonts, then passes the configuration to the host AppCodeActivity. The form keeps the typed
 * code in local state and sends it to fetchAppConfig when Next is pressed.
 */
package com.app.parentapp.screens

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.app.parentapp.R
import com.app.parentapp.activities.AppCodeActivity
import com.app.parentapp.ui.theme.setBrandColour
import com.app.parentapp.viewmodels.AppCodeScreenViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.Listeners

@Composable
fun AppCodeScreen(model: AppCodeScreenViewModel = hiltViewModel()) {
    val context = LocalContext.current

    val showCode by model.showCode.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so the initial tracking runs once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        model.trackInitialAppEvents()
    }

    // collect suspends for as long as the screen is composed, so it needs its own effect apart
    // from the tracking one; leaving composition cancels it.
    LaunchedEffect(true) {
        model.sharedFlow.collect { event ->
            when (event) {
                is ScreenEvents.ShowSnackbar -> {
                    snackbarHostState.showSnackbar(event.message)
                }

                is ScreenEvents.ConfigDownloaded -> {
                    // Without a theme, the brand colour and font steps are skipped and the
                    // configuration goes straight to the activity.
                    val theme = event.appConfig.app?.theme
                    if (theme != null) {
                        theme.brandcolor?.let {
                            setBrandColour(it)
                        }
                        // Both callbacks pass the configuration on, so the activity gets it
                        // whether fonts load or fail; each cast requires the hosting context to be
                        // an AppCodeActivity.
                        model.setFontsFromConfig(
                            context,
                            event.appConfig,
                            object : Listeners.CompleteFailedListener {
                                override fun complete() {
                                    (context as AppCodeActivity).appConfigFetched((event).appConfig)
                                }

                                override fun failed() {
                                    (context as AppCodeActivity).appConfigFetched((event).appConfig)
                                }
                            })
                    } else {
                        (context as AppCodeActivity).appConfigFetched((event).appConfig)
                    }
                }

                is ScreenEvents.Navigate -> {
                    //no-op
                }

                else -> {}
            }
        }
    }

    // Order sets stacking: the splash is drawn first, the form over it, and the snackbar host last
    // so messages stay visible on top.
    RemoteSplashScreen(model)

    if (showCode) {
        AppCodeContent(model) {}
    }

    // The full-screen box with bottom-centre alignment pins snackbars to the bottom edge.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        SnackbarHost(hostState = snackbarHostState)
    }

}

@Composable
fun AppCodeContent(viewModel: AppCodeScreenViewModel, callback: () -> Unit) {
    val context = LocalContext.current
    // Starts from the string resource while the text field below starts empty, so pressing Next
    // without typing submits the resource value.
    var appCode by remember { mutableStateOf(context.getString(R.string.app_shortCode)) }

    val error by viewModel.error.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        Spacer(modifier = Modifier.size(16.dp))
        Text(
            text = "Short Code",
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(modifier = Modifier.size(16.dp))

        // Every edit overwrites appCode; clearing the field sends an empty string rather than
        // restoring the resource value.
        AppCodeTextField("") { shortCode: String ->
            appCode = shortCode
        }

        Spacer(modifier = Modifier.size(16.dp))

        // Recomposes with each new value of the view model's error flow, shown under the field.
        Text(text = error)

        // The result is not returned here; it arrives as a ConfigDownloaded or snackbar event
        // handled by AppCodeScreen's collector.
        Button(onClick = {
            viewModel.fetchAppConfig(appCode)
        }) {
            Text(
                "Next",
            )
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun RemoteSplashScreen(viewModel: AppCodeScreenViewModel) {

    val context = LocalContext.current

    val isPhone = DeviceUtils.isPhone(context)
    // Orientation is read from the current configuration each time this composes.
    val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // A phone always gets the phone portrait image, even in landscape; a tablet gets the portrait
    // or landscape image by orientation.
    val screenUrl = if (isPhone) {
        "file:///android_asset/splashscreen/splash_screen_phone_portrait.png"
    } else if (!isLandscape) {
        "file:///android_asset/splashscreen/splash_screen_tablet_portrait.png"
    } else {
        "file:///android_asset/splashscreen/splash_screen_tablet_landscape.png"
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalCustomColorPalette.current.transparentColor),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Crop fills the whole screen and trims the edges when the image's aspect ratio differs
        // from the screen's.
        GlideImage(
            model = screenUrl,
            contentDescription = "", modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }

}


@Composable
private fun AppCodeTextField(appCode: String, function: (appCode: String) -> Unit) {
    // The argument only seeds the state at first composition; later changes to appCode are
    // ignored.
    val inputValue = remember { mutableStateOf(appCode) }
    val keyboardOptions = KeyboardOptions(
        capitalization = KeyboardCapitalization.None,
        autoCorrect = false,
        keyboardType = KeyboardType.Text,
    )

    // onValueChange stores the new text and reports it to the caller on every keystroke, so the
    // caller always holds the latest text.
    TextField(
        value = inputValue.value,
        onValueChange = {
            inputValue.value = it
            function.invoke(inputValue.value)
        },
        modifier = Modifier
            .padding(vertical = 5.dp)
            .wrapContentHeight(),
        textStyle = TextStyle(
            fontSize = 16.sp,
            fontFamily = FontFamily.SansSerif
        ),
        placeholder = { Text(text = "App code") },
        keyboardOptions = keyboardOptions,
        singleLine = true,
        maxLines = 1
    )
}
