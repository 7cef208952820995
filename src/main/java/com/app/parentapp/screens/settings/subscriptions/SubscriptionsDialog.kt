/*
 * Shows a full-screen subscription dialog. It first builds a background for the content area from
 * the subscriptions theme in the view model's app config. It then stacks an optional logo top bar
 * over a scrolling column that hosts SubscribePage. Closing the dialog and the top bar's back
 * arrow both call onDismissRequest, while onSignInRequest is only passed on to SubscribePage. Once
 * the dialog enters composition, it also tells the view model to track the purchase screen.
 */
package com.app.parentapp.screens.settings.subscriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.app.parentapp.viewmodels.PaymentsViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sollario.livesdk.payments.SKUHolder
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/**
 * skuHolder may be null and is passed unchanged to SubscribePage, which decides how to handle it.
 */
@Composable
fun SubscriptionsDialog(
    skuHolder: List<SKUHolder>? = null,
    viewModel: PaymentsViewModel,
    onDismissRequest: () -> Unit,
    onSignInRequest: () -> Unit
) {
    // Because remember holds the first value read, a later change to appConfig does not update the
    // theme while this dialog stays in composition.
    val themeSubscriptions by remember { mutableStateOf(viewModel.appConfig?.app?.theme?.themesubscription) }
    // This is the plain background used in dark mode or when the theme gives no usable colours.
    var gradientModifier = Modifier.background(MaterialTheme.colorScheme.background)
    // The themed gradient is only used in light mode and when both colours are set
    if (!isSystemInDarkTheme() && themeSubscriptions?.background?.color1.isNullOrBlank().not() && themeSubscriptions?.background?.color2.isNullOrBlank().not()) {
        // Both colours must be strings that android.graphics.Color.parseColor accepts, such as
        // "#RRGGBB" or a named colour, because parseColor throws on any other text; color1 is the
        // top of the vertical gradient and color2 the bottom.
        gradientModifier = Modifier.background(
            Brush.verticalGradient(
                listOf(
                    Color(android.graphics.Color.parseColor(themeSubscriptions?.background?.color1)),
                    Color(android.graphics.Color.parseColor(themeSubscriptions?.background?.color2))
                )
            )
        )
    }

    // With usePlatformDefaultWidth set to false, the window is not limited to the platform dialog
    // width, so the card can fill the whole screen.
    Dialog(
        onDismissRequest = { onDismissRequest.invoke() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Card(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            shape = RectangleShape
        ) {
            // appConfig and header must be non-null before this dialog is shown, since both are
            // force-unwrapped; the top bar is drawn only when naturalheight is present, and that
            // value becomes its height.
            viewModel.appConfig!!.header!!.naturalheight?.let {
                SubscriptionsTopBar(
                    viewModel.appConfig?.header!!.headerlogo,
                    it
                ) { onDismissRequest.invoke() }
            }
            // The gradient is applied to this scrolling column, not to the card, so the top bar
            // keeps the plain background colour.
            Column(
                modifier = gradientModifier
                    .fillMaxHeight()
                    .padding(top = 0.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                SubscribePage(
                    viewModel,
                    skuHolder,
                    themeSubscriptions,
                    onDismissRequest,
                    onSignInRequest
                )
            }
        }
    }

    // The constant key makes this effect run once each time the dialog enters composition, not on
    // every recomposition.
    LaunchedEffect(key1 = true) {
        viewModel.trackInAppPurchaseScreen()
    }
}


@OptIn(ExperimentalMaterial3Api::class, ExperimentalGlideComposeApi::class)
@Composable
fun SubscriptionsTopBar(
    applogo: String?,
    toolbarHeight: Int,
    onBackSelectedPressed: () -> Unit
){
    // The logo fills 80% of the title width, scaled with Fit, and its height is toolbarHeight
    // taken as dp (for example, 56 gives a 56.dp image, less 5.dp padding on each side).
    CenterAlignedTopAppBar(
        title = {
            GlideImage(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .height(toolbarHeight.dp)
                    .padding(5.dp),
                model = applogo,
                contentDescription = "",
                contentScale = ContentScale.Fit
            )
        },
        actions = {
            IconButton(onClick = {
                onBackSelectedPressed()
            }) {
                // The back arrow sits in the actions slot, so it appears on the trailing side of
                // the bar rather than as a navigation icon.
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = "Back Button"
                )
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = MaterialTheme.colorScheme.background,
            titleContentColor = LocalCustomColorPalette.current.textColor
        )
    )
}
