/*
 * Builds the app's main screen shell: it observes paywall, SKU and audio banner state from the
 * view models and reacts to two event streams. One stream is the view model's screen events, which
 * drive navigation. The other is the global action bus, where audio presses toggle the banner.
 * While a config is present, a Scaffold shows a header-driven top bar, a bottom nav bar, the nav
 * host and the audio sheets. The audioIsShowing flag is shared by these parts: the audio sheets
 * set it and the nav host reads it. A paywall dialog appears over everything whenever the paywall
 * flag is true.
 */
package com.app.parentapp.screens.basescreen

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavHostController
import com.app.parentapp.navigation.AppNavHost
import com.app.parentapp.navigation.BottomNavBar
import com.app.parentapp.navigation.NavigationItem
import com.app.parentapp.navigation.convertToTopBarItem
import com.app.parentapp.screens.settings.subscriptions.SubscriptionsDialog
import com.app.parentapp.viewmodels.PaymentsViewModel
import com.app.parentapp.viewmodels.SimpleBaseScreenViewModel
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.navigation.TopActionBar
import com.sollario.livesdk.navigation.TopNavigationItem
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.ui.shared.AudioSheets
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel

/**
 * Requires viewModel to also be a PaymentsViewModel whenever the paywall is shown. audioViewModel,
 * not audioModel, is the instance whose banner state is read and toggled.
 */
@Composable
fun BaseScreenContent(
    viewModel : SimpleBaseScreenViewModel,
    audioModel: AudioSheetsViewModel,
    config: AppConfig?,
    navController: NavHostController,
    isEditionsTab:Boolean,
    hideNavBars:Boolean,
    fragmentManager: FragmentManager,
    showSettingsBar:Boolean,
    startScreen:String,
    audioViewModel: AudioSheetsViewModel,
    showingTopicSelector:Boolean,
    hideBottomNav:MutableState<Boolean>
){
    // Without an initial value this is null until the LiveData emits, which keeps the dialog
    // hidden.
    val paywallState = viewModel.shownPaywall.observeAsState()
    val skus =  viewModel.skus.observeAsState()

    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val audioState = audioViewModel.audioBannerState.observeAsState(AudioBannerStates.Disabled)

    // remember keeps one lambda across recompositions, bound to the dispatcher seen on first
    // composition.
    val onBackPressed = remember {
        { dispatcher?.onBackPressed() }
    }
    // AudioSheets sets this to true through its callback, and the effect below clears it.
    // AppNavHost receives it so content can make room for the sheet.
    val audioIsShowing = remember { mutableStateOf(false) }
    // Keyed on the banner state, so this reruns on every change, but only the Disabled state
    // clears the flag.
    LaunchedEffect(audioState.value) {
        if (audioState.value == AudioBannerStates.Disabled) {
            // Audio banner is being dismissed
            audioIsShowing.value = false
        }
    }

    // The constant key starts one collector for the composable's lifetime, and it is cancelled
    // when the composable leaves composition.
    LaunchedEffect(true) {
        viewModel.sharedFlow.collect { event ->
            when (event) {
                is ScreenEvents.ShowSnackbar -> {
                }
                is ScreenEvents.Navigate -> {
                    // clearBackStack drops any saved back stack state stored under this route.
                    navController.navigate(event.route)
                    navController.clearBackStack(event.route)
                }
                else -> {}
            }
        }
    }

    // Loads the config and SKUs, then toggles the audio banner whenever audio is pressed
    LaunchedEffect(Unit) {
        // Both calls run before collect, because collect suspends for as long as the effect lives
        // and nothing placed after it would run.
        viewModel.getAppConfig()
        viewModel.setupSkus()
        ActionEventBus.actionEvents().collect{
                event->
            if(event.event == "AUDIOPRESSED") {
                // Reads the LiveData directly rather than the observed state. A press while
                // Disabled starts playback, and a press in any other state disables the banner.
                if(audioViewModel.audioBannerState.value == AudioBannerStates.Disabled){
                    audioViewModel.setAudioBannerState(AudioBannerStates.AudioBannerPlaying)
                }else{
                    audioViewModel.setAudioBannerState(AudioBannerStates.Disabled)
                }
            }
        }
    }

    // Until a config arrives, the Scaffold is not drawn, but the paywall dialog below can still
    // appear.
    if (config != null) {
        Scaffold(
            topBar = {
                    if(!hideNavBars && !isEditionsTab) {
                        // The header fields and naturalheight are force-unwrapped, so the top bar
                        // requires a config with a header.
                        TopActionBar(
                            config.header!!.headerlogo,
                            config.header!!.backgroundcolor,
                            config.header!!.buttoncolor,
                            config.header?.naturalheight!!,
                            showingTopicSelector,
                            { onBackPressed() },
                            showSettingsBar,
                            leftNavigationItem = config.header?.lefttab?.getOrNull(0)?.let{
                                // Only the first left or right tab is used, and an empty or
                                // missing list gives no item.
                                createTopNavigationItem(it.toTopBarNavigationIcon())
                            },
                            rightActionItem = config.header?.righttab?.getOrNull(0)?.let{
                                createTopNavigationItem(it.toTopBarNavigationIcon())
                            },
                            onLeftTabClick = { route -> navController.navigate(route) },
                            onRightTabClick = { route -> navController.navigate(route) },
                        )
                    }
            },
            bottomBar = {
                if (!hideNavBars && !viewModel.bottomBarItems.value.isEmpty() && !hideBottomNav.value) {
                    // The bottom bar shows only when nav bars are allowed, items exist and
                    // hideBottomNav is false.
                    BottomNavBar(navController, showingTopicSelector, viewModel)
                }
            },

            ) { padding ->
            AppNavHost(startScreen, fragmentManager, config, navController, padding, audioIsShowing.value)
            // The visibility callback writes audioIsShowing, which recomposes AppNavHost with the
            // new value.
            AudioSheets(audioViewModel, audioViewModel.sdkAudioHelper, true,padding, { isShowing -> audioIsShowing.value = isShowing })
        }
    }

    // Both null and false keep the dialog closed.
    if(paywallState.value == true){
        SubscriptionsDialog(
            skus.value,
            viewModel as PaymentsViewModel,
            onDismissRequest = {
                viewModel.shownPaywall.value = false
                ActionEventBus.sendActionEvent(ActionEvent("PAYWALL_DISMISSED"))
            }
        ) {
            (viewModel as PaymentsViewModel).showLogin()
            // The login path clears the flag but, unlike dismissal, sends no PAYWALL_DISMISSED
            // event.
            viewModel.shownPaywall.value = false
        }
    }
}

/**
 * The type is lowercased before comparison, so it matches only NavigationItem types written in
 * lower case. A null or unrecognised type returns null.
 */
fun createTopNavigationItem(topNavigationItem: TopNavigationItem): TopNavigationItem? {
    return when(topNavigationItem.type?.lowercase()){
        NavigationItem.Live.type -> NavigationItem.Live.convertToTopBarItem(topNavigationItem.value, topNavigationItem.tabIcon)
        NavigationItem.Editions.type -> NavigationItem.Editions.convertToTopBarItem(topNavigationItem.value, topNavigationItem.tabIcon)
        NavigationItem.Play.type -> NavigationItem.Play.convertToTopBarItem(topNavigationItem.value, topNavigationItem.tabIcon)
        NavigationItem.MyContent.type -> NavigationItem.MyContent.convertToTopBarItem(topNavigationItem.value, topNavigationItem.tabIcon)
        NavigationItem.Settings.type -> NavigationItem.Settings.convertToTopBarItem(topNavigationItem.value, topNavigationItem.tabIcon)
        NavigationItem.TopicSelector.type -> NavigationItem.TopicSelector.convertToTopBarItem(topNavigationItem.value, topNavigationItem.tabIcon)
        NavigationItem.Search.type -> NavigationItem.Search.convertToTopBarItem(topNavigationItem.value, topNavigationItem.tabIcon)
        NavigationItem.Watch.type -> NavigationItem.Watch.convertToTopBarItem(topNavigationItem.value, topNavigationItem.tabIcon)
        else -> null
    }
}
