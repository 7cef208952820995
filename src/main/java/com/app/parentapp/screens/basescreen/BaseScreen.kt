/*
 * Root composable for the app: it keeps the screen-wide UI flags as remembered state and passes
 * the state holders themselves, not their values, to the bus collector, the destination listener
 * and the body, so their writes show up here. One-time effects start the action-event collection
 * and the data-capture navigation, fetch bottom navigation items, track launch events, decide the
 * helper screens and register the destination listener. Onboarding is decided during composition
 * only after the helper-screen decision is made. The themed body is drawn first, with the audio
 * overlay and the audio queue stacked above it.
 */
package com.app.parentapp.screens.basescreen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.navigation.NavHostController
import kotlin.jvm.internal.Ref
import com.app.parentapp.controllers.AppController
import com.app.parentapp.ui.theme.ParentAppTheme
import com.app.parentapp.viewmodels.SdkViewManager
import com.app.parentapp.viewmodels.SimpleBaseScreenViewModel
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.livesdk.ui.audio.AudioOverlay
import com.sollario.livesdk.ui.audio.AudioQueue
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.security.ISecurityCheckListener

@Composable
fun BaseScreen(
    navController: NavHostController,
    appConfigResponse: AppConfig?,
    startScreen: String,
    audioViewModel: AudioSheetsViewModel,
    fragmentManager: FragmentManager,
    getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
){
    // Starts true so the onboarding check below is skipped on first composition, until the effect
    // at startup stores the view model's real answer.
    val showHelperScreensState = remember { mutableStateOf(true) }
    var showHelperScreens by showHelperScreensState
    val showBoardingScreensState = remember { mutableStateOf(false) }
    var showBoardingScreens by showBoardingScreensState
    val wasFromHelperScreens = remember {mutableStateOf(false)
    }
    val wasFromEditions = remember { mutableStateOf(false) }
    val mPostLoginListener = remember { mutableStateOf<ISecurityCheckListener?>(null) }
    // Seeded once from the parameter, because remember ignores later values of appConfigResponse;
    // afterwards only the collector and the destination listener change it.
    val appConfigState = remember { mutableStateOf(appConfigResponse) }
    val appConfig by appConfigState
    val context = LocalContext.current
    // Built once inside remember with the first context and config; it sits in a state holder so
    // the collector can replace it and recompose this screen.
    val viewModelState = remember { mutableStateOf(SimpleBaseScreenViewModel(context, appConfigResponse, getAppConfigResponseUseCase, navController)) }
    val viewModel by viewModelState

    LaunchedEffect(Unit) {
        // This effect never restarts. The router gets the state holders, so what it sets shows here.
        ActionEventBus.actionEvents().collect(
            BaseScreenFlowCollector(audioViewModel, navController, appConfigResponse, wasFromHelperScreens, wasFromEditions, mPostLoginListener, viewModelState, appConfigState, showBoardingScreensState, showHelperScreensState)
        )
    }

    LaunchedEffect(Unit) {
        // The reader manager's view manager asks for the data capture form (the settings' Confirm): it opens.
        (SdkManagerInstance.getInstance()?.readerManager?.viewManager as? SdkViewManager)?.dataCaptureStates?.collect {
            navController.navigate(com.sollario.livesdk.navigation.Screens.DataCaptureScreen.route)
        }
    }

    val hideNavBars = remember { mutableStateOf(false) }
    val isEditionsTab = remember { mutableStateOf(false) }
    val isLiveTab = remember { mutableStateOf(false) }
    val showSettingsBarState = remember { mutableStateOf(false) }
    var showSettingsBar by showSettingsBarState
    val isReady = remember { mutableStateOf(false) }
    val showingTopicSelector = remember { mutableStateOf(false) }
    val hideBottomNav = remember { mutableStateOf(false) }
    val ignoreFirstShowingOfOnboardingState = remember { mutableStateOf(false) }
    val ignoreFirstShowingOfOnboarding by ignoreFirstShowingOfOnboardingState

    LaunchedEffect(true) {
        viewModel.fetchBottomNavigationItems(context)
    }

    // Reads Disabled until the LiveData emits, so the audio queue below stays hidden at first.
    val audioBannerState by audioViewModel.audioBannerState.observeAsState(AudioBannerStates.Disabled)

    // A plain mutable holder rather than Compose state, so the destination listener can record the
    // last route without causing recomposition.
    val lastRoute = remember { Ref.ObjectRef<String>().apply { element = "" } }

    // Onboarding is only evaluated once the helper screens are no longer shown
    if (!ignoreFirstShowingOfOnboarding && !showHelperScreens) {
        // Runs on every recomposition while the condition holds, so it follows changes to
        // appConfig; once the listener sets the ignore flag, the last result is kept.
        showBoardingScreens = viewModel.shouldShowOnBoardingScreens(appConfig)
    }

    LaunchedEffect(true) {
        viewModel.trackInitialLaunchEvents()
    }

    LaunchedEffect(true) {
        // Anything but true, including null, counts as false here, and that also enables the
        // onboarding evaluation above.
        showHelperScreens = viewModel.shouldShowHelperScreens() == true
        navController.addOnDestinationChangedListener(
            BaseScreenDestinationListener(lastRoute, hideBottomNav, isEditionsTab, hideNavBars, appConfigState, isLiveTab, showingTopicSelector, ignoreFirstShowingOfOnboardingState)
        )
    }

    // observeForever is not tied to a lifecycle, so both observers must be removed in onDispose or
    // they outlive this composable.
    DisposableEffect(Unit) {
        val settingsObserver = Observer<Boolean> { selected ->
            showSettingsBar = selected
        }
        AppController.settingsScreenSelected.observeForever(settingsObserver)
        val signInObserver = Observer<Boolean> { }
        AppController.signInSelected.observeForever(signInObserver)
        onDispose {
            AppController.settingsScreenSelected.removeObserver(settingsObserver)
            AppController.signInSelected.removeObserver(signInObserver)
        }
    }

    ParentAppTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            // BaseScreenBody returns a composable lambda, and the trailing () invokes it here with
            // the same state holders the effects write to.
            BaseScreenBody(
                viewModelState,
                isReady,
                audioViewModel,
                navController,
                fragmentManager,
                startScreen,
                hideBottomNav,
                ignoreFirstShowingOfOnboardingState,
                showBoardingScreensState,
                appConfigState,
                showHelperScreensState,
                wasFromHelperScreens,
                isEditionsTab,
                hideNavBars,
                showSettingsBarState,
                showingTopicSelector
            )()
        }
    }

    // Composed only once a config exists; it comes after the Surface, so it draws over the body.
    appConfig?.let {
        AudioOverlay(it, audioViewModel, audioViewModel.sdkAudioHelper)
    }

    // Only the details banner state shows the queue, wrapped in its own theme because it sits
    // outside the themed Surface.
    if(audioBannerState == AudioBannerStates.AudioBannerDetails) {
        ParentAppTheme {
            AudioQueue(audioViewModel, audioViewModel.sdkAudioHelper)
        }
    }
}
