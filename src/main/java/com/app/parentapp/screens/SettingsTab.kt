/*
 * Builds the settings screen as a tab row over a swipeable pager whose pages come from the view
 * model's tab list. Each page either lists items or, for tabs whose type contains "login", shows
 * account, subscription or login content depending on sign-in and subscription state. The screen
 * reads its state from LiveData on SettingsScreenViewModel and sends user actions back to it. It
 * marks settings as open or closed in AppController as it enters, leaves or handles back presses.
 * A small dialog asks the user to confirm an account deletion request before the contact flow is
 * launched.
 */
package com.app.parentapp.screens

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.app.parentapp.R
import com.app.parentapp.controllers.AppController
import com.app.parentapp.screens.settings.SettingsDisplayState
import com.app.parentapp.screens.settings.account.LoginPage
import com.app.parentapp.screens.settings.account.MyAccountPage
import com.app.parentapp.screens.settings.account.MyAccountView
import com.app.parentapp.screens.settings.subscriptions.PaperCodeDialog
import com.app.parentapp.screens.settings.subscriptions.SubscriptionsDialog
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.ComposableLifecycle
import com.sollario.livesdk.util.translation.TranslateString
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * showPaywall, contentAccessLevel and uniqueId are copied into the view model only once, on first
 * composition. showMyAccount picks the first page. Later changes to these arguments on
 * recomposition are not pushed again.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SettingsTabScreen(showPaywall:Boolean = false, showMyAccount:Boolean = false, contentAccessLevel: String? = "", uniqueId: String? = "", navController: NavController, appConfig: AppConfig, showSubscriptionError:Boolean, viewModel: SettingsScreenViewModel = hiltViewModel() ) {
    // The first page is 1 when showMyAccount is true and 0 otherwise. Because the value is
    // remembered, the argument is read only on the first composition. The same value seeds the
    // pager's initialPage.
    var selectedPage by remember { mutableIntStateOf(if (showMyAccount == true) {1} else{0}) }
    var showAccountDelete by remember { mutableStateOf(false) }

    val settingsTabs = viewModel.tabs.observeAsState()
    val skuDetailsList by viewModel.skus.observeAsState()
    // The pager reads the tab count through !!, so the tab list must be loaded before the pager
    // asks for its page count.
    val pagerState = rememberPagerState(
        initialPage = selectedPage,
        pageCount = { settingsTabs.value!!.size }
    )
    val context = LocalContext.current
    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val displayState = viewModel.displayState.observeAsState()
    val toolBarState = viewModel.toolBarState.observeAsState()
    val shownPaywall = viewModel.shownPaywall.observeAsState()
    val resetTopNavigation = viewModel.resetTopNavigation.observeAsState()
    var shouldResetNavigation by mutableStateOf(false)
    var shownPaperCode = viewModel.shownPaperCode.observeAsState()
    // onPause raises the flag and onResume resets top navigation only when the flag is set. A
    // resume with no pause before it therefore leaves navigation alone.
    ComposableLifecycle(onResume = {
        if (shouldResetNavigation) {
            viewModel.resetTopNavigation()
        }
    }, onPause = {
        shouldResetNavigation = true
    })

    // Back is always intercepted. While the settings toolbar is showing, back closes the inner
    // settings page by resetting the toolbar and disabling the display state, and the screen stays
    // open. Otherwise settings is marked closed and the screen navigates up.
    BackHandler(enabled = true) {
        if (toolBarState.value == ToolBarState.SETTINGBAR) {
            viewModel.resetToolbarState()
            viewModel.setDisplayState(SettingsDisplayState.Disabled)
        } else {
            AppController.settingsPageOpen(false)
            navController.navigateUp()
        }
    }

    // This pairs with the effect below that marks settings open. On leaving composition the flag
    // is cleared only when resetTopNavigation is true, so in other cases the open state is left as
    // it was.
    DisposableEffect(true) {
        onDispose {
            if (resetTopNavigation.value == true) {
                AppController.settingsPageOpen(false)
            }
        }
    }

    LaunchedEffect(true) {
        AppController.settingsPageOpen(true)
    }

    // Navigation events from the view model's shared flow are collected for as long as this screen
    // stays in composition.
    LaunchedEffect(true, block = {
        viewModel.sharedFlow.collect(NavigationEventCollector(navController))
    })

    // This runs once, on first composition, in this order: load the app config, the tabs, the
    // sign-in state and the SKUs, then copy the screen arguments into the view model.
    LaunchedEffect(true) {
        viewModel.getAppConfig()
        viewModel.getSettingsTabs()
        viewModel.checkForSignin()
        viewModel.setupSkus()
        viewModel.shownPaywall.value = showPaywall
        viewModel.contentAccessLevel = contentAccessLevel
        viewModel.uniqueId = uniqueId
    }

    // targetPage changes as soon as a swipe or scroll aims at a new page, before the page settles.
    // Tab types are matched after lowercasing with the default locale. For example, "User_Login"
    // becomes "user_login" and sends the My Account event, while "general" sends the settings tab
    // event. Nothing is tracked while tabs is null or the index is out of range.
    LaunchedEffect(pagerState.targetPage) {
        selectedPage = pagerState.targetPage
        viewModel.tabs.value?.getOrNull(selectedPage)?.let {
            if (!it.type.lowercase(Locale.getDefault()).contains("login")) {
                viewModel.trackSettingsTabEvent()
            } else{
                viewModel.trackMyAccountScreenEvent()
            }
        }
    }

    // This follows the settled page as well. When tabs is null or not loaded yet the comparison
    // with false fails, so the My Account event is sent.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect {
            selectedPage = it
            if (viewModel.tabs.value?.getOrNull(it)?.type?.lowercase()?.contains("login") == false) {
                viewModel.trackSettingsTabEvent()
            } else{
                viewModel.trackMyAccountScreenEvent()
            }
        }
    }

    // This sends one more settings tab event on first composition, on top of any that the two
    // pager effects above send.
    LaunchedEffect(true) {
        viewModel.trackSettingsTabEvent()
    }

    val scope = rememberCoroutineScope()

    val signedIn = viewModel.signedIn.observeAsState()

    // The confirmation dialog stays up while the flag is set. Its dismiss callback clears the
    // flag, and the dialog calls that callback on every exit path.
    if (showAccountDelete) {
        ConfirmAccountDelete(viewModel) {
            showAccountDelete = false
        }
    }

    // The paywall takes precedence, so the paper code dialog is shown only while no paywall is
    // showing. Both dialogs send sign-in requests to showLogin.
    if(shownPaywall.value == true) {
        SubscriptionsDialog(skuDetailsList, viewModel, onDismissRequest = {
            viewModel.shownPaywall.value = false
            selectedPage = settingsTabs.value?.indexOfFirst { it?.tabTitle == "My Account" }?.takeIf { it >= 0 } ?: 0
            scope.launch {
                // selectedPage is passed as a lambda, so scrollToSelectedPage reads the value
                // current when it runs, not a captured copy.
                scrollToSelectedPage(
                    pagerState = pagerState,
                    selectedPage = { selectedPage }
                )
            }
        }, onSignInRequest = {
            viewModel.showLogin()
        })
    } else if(shownPaperCode.value == true) {
        PaperCodeDialog(appConfig, viewModel, onDismissRequest = {
            viewModel.shownPaperCode.value = false
        }, onSignInRequest = {
            viewModel.showLogin()
        })
    }
    // Both values are remembered without keys, so a later change to appConfig's theme is not
    // picked up while this screen stays composed.
    val theme = remember { mutableStateOf(appConfig.app?.theme) }
    val themeSubscriptions = remember { mutableStateOf(appConfig.app?.theme?.themesubscription)}
    // Dark theme always uses a plain background. In light theme a vertical gradient from color1 at
    // the top to color2 at the bottom is used only when both colors are non-blank. A non-blank
    // string that parseColor cannot read makes it throw IllegalArgumentException.
    val modifier = if (isSystemInDarkTheme()) {
        Modifier
    } else {
        if (theme.value?.themesettings?.background?.color1.isNullOrBlank().not()
            && theme.value?.themesettings?.background?.color2.isNullOrBlank().not()) {
            Modifier.background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(android.graphics.Color.parseColor(theme.value?.themesettings?.background?.color1)),
                        Color(android.graphics.Color.parseColor(theme.value?.themesettings?.background?.color2))
                    )
                )
            )
        } else {
            Modifier
        }
    }

    Column(modifier.fillMaxSize(), Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The tab row is left out while the tab list is null or empty. The pager below is still
        // composed.
        if (settingsTabs.value.isNullOrEmpty().not()) {
            SettingTabs(viewModel, selectedPage, onTabSelected = {
                    selectedPage = it
                    scope.launch {
                        scrollToSelectedPage(
                            pagerState = pagerState,
                            selectedPage = { selectedPage }
                        )
                    }
            })
        }
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(LocalCustomColorPalette.current.dividerColor)
        )

        // Inner settings pages driven by displayState sit between the divider and the pager in the
        // same column.
        SettingsInnerPages(displayState.value, navController, viewModel)

        HorizontalPager(
            state = pagerState
        ) { pageIdx ->
            val tabObject = viewModel.tabs.value?.get(pageIdx)!!
            // Any tab whose type contains "login", in any letter case, becomes the account page.
            // Every other tab falls through to ItemsList.
            if(tabObject.type.lowercase(Locale.getDefault()).contains("login")) {
                if (signedIn.value == true) {
                    MyAccountPage(viewModel, appConfig, showSubscriptionError ){
                        // Delete account asks for confirmation first. A queued event, if any, is
                        // handled and removed.
                        showAccountDelete = true
                        when (uiEventQueue.firstOrNull()) {
                            UiEvent.BrowserEvent -> {
                                viewModel.sendEvent(ScreenEvents.SUBSCRIPTION_TAP_BROWSER)
                                viewModel.openLinkInBrowser(context) }

                            UiEvent.ContactEvent -> {
                                viewModel.sendEvent(ScreenEvents.SUBSCRIPTION_TAP_CONTACT)
                                viewModel.launchContactUs()
                            }
                            else -> {

                            }
                        }
                        uiEventQueue.removeFirstOrNull()
                    }
                } else {
                    // This branch runs only when the user is not signed in. Comparing
                    // hasSubscription() with true treats a null result the same as false, which
                    // leads to the login branch.
                    if (viewModel.hasSubscription() == true) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp, bottom = 8.dp),
                            Arrangement.Center
                        ) {

                            // getTranslation may return null, in which case the active
                            // subscription text is simply not shown.
                            TranslateString.getTranslation(stringResource(id = R.string.ps_settings_active_subscription))
                                ?.let {
                                    Text(
                                        it,
                                        modifier = Modifier
                                            .background(LocalCustomColorPalette.current.inverseTextColor)
                                            .padding(8.dp),
                                        fontSize = 14.sp,
                                        textAlign = TextAlign.Center,
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                        }
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp, bottom = 8.dp),
                            Arrangement.Center
                        ) {
                            Column() {
                                Button(
                                    onClick = { },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(start = 8.dp, end = 8.dp, top = 14.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color(
                                            android.graphics.Color.parseColor(
                                                "#b0b0b0"
                                            )
                                        ),
                                    ),
                                    content = {
                            Text(
                                TranslateString.getTranslation("manage_subscriptions_purchased"),
                                fontSize = pxToSp(34),
                                color = Color.White
                            )
                                }
                                )

                                // confirmTapped starts false, so the confirm button stays hidden
                                // until checkSubscriptionState returns true. The state and the
                                // check live with this page's composition, so both start again
                                // when the page is composed anew.
                                val confirmTapped = remember { mutableStateOf(false) }
                                LaunchedEffect(Unit) {
                                    viewModel.checkSubscriptionState().apply {
                                        confirmTapped.value = this
                                    }
                                }


                                if (confirmTapped.value) {

                                    Button(
                                        onClick = {
                                                viewModel.showConfirm()
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(start = 8.dp, end = 8.dp, top = 14.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = Color(
                                                android.graphics.Color.parseColor(
                                                    "#b0b0b0"
                                                )
                                            ),
                                        ),
                                        shape = ButtonDefaults.shape,
                                        content = {
                                Text(
                                    TranslateString.getTranslation("subscriptionConfirm"),
                                    fontSize = pxToSp(34),
                                    color = Color.White
                                )
                            })
                                }
                            }
                        }
                        }
                    } else {
                        // A login system that requires credentials shows MyAccountView. A null
                        // login system, or one that needs no credentials, shows LoginPage.
                        val loginSystem =
                            viewModel.loginManager?.getSelectedLoginSystem()
                        if (loginSystem != null && loginSystem.requiresCredentials()) {
                            MyAccountView(viewModel, viewModel.appConfig)
                        } else {
                            LoginPage(
                                viewModel,
                                viewModel.appConfig,
                                {
                                },
                                {
                                    // After a sign-in callback, the sign-in check that also runs
                                    // at start is repeated. Because signedIn is observed above, a
                                    // true result switches this page to MyAccountPage.
                                    viewModel.checkForSignin()
                                },
                                {
                                })
                        }
                    }
                }
            } else {
                // Non-login tabs render their own items with the subscription theme that was
                // remembered on first composition.
                ItemsList(viewModel, tabObject.items,themeSubscriptions.value, {})
            }
        }
    }
}

/**
 * Every exit closes the dialog through onDismissRequest: confirm, cancel, or a tap outside. On
 * confirm, the order is: send the DELETE_ACCOUNT_BROWSER event, launch the contact flow, then
 * close the dialog.
 */
@Composable
fun ConfirmAccountDelete(viewModel: SettingsScreenViewModel, onDismissRequest: () -> Unit) {
    AlertDialog(
        title = {
            Text(text = TranslateString.getTranslation("contactDeleteRequest"))
        },
        text = {
            Text(text = TranslateString.getTranslation("contactDeleteInfo"))
        },
        onDismissRequest = {
            onDismissRequest()
        },
        confirmButton = {
            TextButton(
                onClick = {
                    viewModel.sendEvent(com.sollario.livesdk.presentation.ScreenEvents.DELETE_ACCOUNT_BROWSER)
                    viewModel.launchContactUs()
                    onDismissRequest()
                }
            ) {
                // The confirm and cancel labels share the same color, weight and size, so the two
                // actions differ only by their text.
                Text(
                    TranslateString.getTranslation("contactTap"),
                    color = LocalCustomColorPalette.current.backgroundColorBright,
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    onDismissRequest()
                }
            ) {
                Text(
                    TranslateString.getTranslation("cancel"),
                    color = LocalCustomColorPalette.current.backgroundColorBright,
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp
                )
            }
        }
    )

}
