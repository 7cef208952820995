package com.app.parentapp.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.app.parentapp.R
import com.app.parentapp.screens.settings.PushSettings
import com.app.parentapp.screens.settings.ReadingSettings
import com.app.parentapp.screens.settings.account.MyAccountPage
import com.app.parentapp.screens.settings.account.MyAccountView
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.ThemeSettings
import com.sollario.livesdk.navigation.TopActionBar
import com.sollario.livesdk.ui.shared.Breadcrumb
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.utilities.ColourUtils
import kotlinx.coroutines.launch
import unnamed.TopicSelector

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun OnBoardingScreen(
    appConfig: AppConfig,
    viewModel: SettingsScreenViewModel = hiltViewModel(),
    close: (String) -> Unit
) {

    // This runs on every recomposition, not once, so the view model is handed the config again
    // each time.
    viewModel.appConfig = appConfig

    // A missing onboarding list gives zero pages. currentPage 0 is then >= -1, so the button
    // closes at once.
    val pagerState = rememberPagerState(pageCount = { appConfig.app?.onboarding?.size ?: 0 })

    val helperScreens = appConfig.app?.theme?.helperScreens

    val coroutineScope = rememberCoroutineScope()

    val liveMsg = stringResource(id = R.string.ps_boarding_live)

    Column(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        // naturalheight is force-unwrapped, so a missing header or naturalheight throws here.
        TopActionBar(
            appConfig.header?.headerlogo,
            appConfig.header?.backgroundcolor,
            appConfig.header?.buttoncolor,
            appConfig.header?.naturalheight!!,
            false,
            {
                viewModel.closeOnboarding()
                // When readerPref has no value, the close callback gets the "live" string instead.
                close(viewModel.readerPref.value ?: liveMsg)
            },
        )
        // A weight of 0.99 gives the pager all leftover height, which pushes the button and
        // breadcrumbs to the bottom.
        HorizontalPager(
            modifier = Modifier.weight(0.99f),
            state = pagerState,
        ) { it ->

            val header = appConfig.app?.onboarding?.get(it)?.header
            val description = appConfig.app?.onboarding?.get(it)?.description

            // A missing or unknown type still takes up a page, shown as an empty background. This
            // keeps pager indices in line with the onboarding list.
            when (appConfig.app?.onboarding?.get(it)?.type ?: "") {
                "tabselector" -> {
                    ReadingSettings(
                        settingsScreenViewModel = viewModel,
                        title = header ?: "",
                        description = description ?: ""
                    )
                }

                "login" -> {
                    // The context is read during composition so the onAccount callback can use it
                    // later.
                    val context = LocalContext.current

                    val signedIn = viewModel.signedIn.observeAsState()

                    Column {
                        Text(
                            text = header ?: "",
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Text(
                            text = description ?: "",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // A null value, before LiveData emits, counts as signed out.
                        if (signedIn.value == true) {
                            MyAccountPage(
                                viewModel = viewModel,
                                appConfig = appConfig,
                                showSubscriptionError = false,
                                deleteAccountPressed = { onAccountAction(viewModel, context) })
                        } else {
                            MyAccountView(viewModel, appConfig)
                        }
                    }
                }

                "push" -> {
                    // This page ignores the configured header and description and uses fixed
                    // translated keys.
                    PushSettings(
                        settingsScreenViewModel = viewModel,
                        title = TranslateString.getTranslation("pushNotifications"),
                        description = TranslateString.getTranslation("chooseTopicsPush")
                    )
                }

                "topics" -> {
                    TopicSelector(showHeader = false, appConfig = appConfig)
                }

                else -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.background)
                    ) {
                    }
                }
            }
        }

        val source = remember { MutableInteractionSource() }

        // The flag is true when buttonColor has non-blank text, and only then is the configured
        // colour parsed.
        val backgroundColor =
            (!helperScreens?.buttonColor.isNullOrBlank()).let { isBlank ->
                if (isBlank) {
                    Color(
                        ColourUtils.convertRgbToColour(
                            helperScreens?.buttonColor
                        )
                    )
                } else {
                    MaterialTheme.colorScheme.primary
                }
            }

        // With 4 pages, page 3 satisfies 3 >= 3 and closes. Pages 0 to 2 scroll forward instead.
        val click: () -> Unit = {
            if (pagerState.currentPage >= pagerState.pageCount - 1) {
                viewModel.closeOnboarding()
                close(viewModel.readerPref.value ?: liveMsg)
            } else {
                // The scroll runs in the composition-bound scope, so it is cancelled if the screen
                // leaves composition.
                coroutineScope.launch { scrollToNextPage(pagerState) }
            }
        }

        // This uses the same last-page test as the click handler, so the label always matches what
        // the button does.
        val nextLabel =
            if (pagerState.currentPage >= pagerState.pageCount - 1) {
                TranslateString.getTranslation(stringResource(id = R.string.ps_boarding_done))
            } else {
                TranslateString.getTranslation(stringResource(id = R.string.ps_boarding_next))
            }

        Button(
            onClick = click,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .height(30.dp)
                .width(IntrinsicSize.Min)
                .padding(start = 16.dp, end = 16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = backgroundColor
            ),
        ) {
            Text(
                text = nextLabel ?: "",
                color = LocalCustomColorPalette.current.inverseTextColor,
                style = MaterialTheme.typography.labelMedium
                    .copy(fontWeight = FontWeight.Bold)
            )
        }
        // A single page, or none, shows no dots. The spacer keeps the same 16dp bottom gap the dot
        // row's padding would give.
        if (pagerState.pageCount > 1) {
            OmBreadcrumbs(
                currentPage = pagerState.currentPage,
                pageCount = pagerState.pageCount,
                settings = helperScreens
            )
        } else {
            Spacer(Modifier.height(16.dp))
        }
    }
}

@Composable
private fun OmBreadcrumbs(currentPage: Int, pageCount: Int, settings: ThemeSettings?) {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {

        // Spacers go only between dots, so 3 pages give 3 crumbs and 2 spacers.
        for (page in 0 until pageCount) {

            Breadcrumb(active = page == currentPage, settings)

            if (page != pageCount - 1) {
                Spacer(modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp))
            }
        }
    }
}
