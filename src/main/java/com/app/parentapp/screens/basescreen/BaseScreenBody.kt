package com.app.parentapp.screens.basescreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavHostController
import com.app.parentapp.screens.OnBoardingScreen
import com.app.parentapp.viewmodels.SimpleBaseScreenViewModel
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.ui.shared.HelperScreens
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel

/**
 * Holds the caller's state holders rather than their values, so writes made here or by the actions
 * built below are seen by the caller and trigger its recomposition too.
 */
internal class BaseScreenBody(
    private val viewModelState: MutableState<SimpleBaseScreenViewModel>, // Passing variable for 2 way binding
    private val isReadyState: MutableState<Boolean>, // Passing variable for 2 way binding
    private val audioViewModel: AudioSheetsViewModel,
    private val navController: NavHostController,
    private val fragmentManager: FragmentManager,
    private val startScreen: String,
    private val hideBottomNav: MutableState<Boolean>,
    private val ignoreFirstShowingOfOnboardingState: MutableState<Boolean>,
    private val showBoardingScreensState: MutableState<Boolean>,
    private val appConfigState: MutableState<AppConfig?>,
    private val showHelperScreensState: MutableState<Boolean>,
    private val wasFromHelperScreensState: MutableState<Boolean>,
    private val isEditionsTabState: MutableState<Boolean>,
    private val hideNavBarsState: MutableState<Boolean>,
    private val showSettingsBarState: MutableState<Boolean>,
    private val showingTopicSelectorState: MutableState<Boolean>,
) {
    /**
     * Lets an instance be called like a composable function, so the caller's composition drives
     * all reads and effects here.
     */
    @Composable
    operator fun invoke() {
        // Perform loading content including getting viewmodel etc. Implemented as an effect function to ensure its
        // only run on screen first creating, not when screen is updated / come back in focus. Easy way of doing
        // an isFirstTimeScreen() etc type of function.
        LaunchedEffect(key1 = true) {
            // Keyed on a constant, so this runs again only if this body leaves composition and
            // comes back, and it is cancelled when it leaves.
            setupBaseScreen(viewModelState, isReadyState)
        }

        // Read anything that causes re-composition
        val viewModelStatePropertyValue = viewModelState.value
        val audioViewModelPropertyValue = audioViewModel
        val appConfigPropertyValue = appConfigState.value
        val navControllerPropertyValue = navController
        val isEditionsTabPropertyValue = isEditionsTabState.value
        val hideNavBarsPropertyValue = hideNavBarsState.value
        val fragmentManagerPropertyValue = fragmentManager
        val showSettingsBarPropertyValue = showSettingsBarState.value
        val startScreenPropertyValue = startScreen
        // The same audioViewModel instance is passed both as audioViewModel and as audioPlayer.
        val audioPlayerPropertyValue = audioViewModel
        val showingTopicSelectorPropertyValue = showingTopicSelectorState.value
        // The state holder is passed, not its value, so changes to it are read inside
        // BaseScreenContent and do not recompose this function.
        val hideBottomNavPropertyValue = hideBottomNav

        // Render the main screen content
        BaseScreenContent(
            viewModel = viewModelStatePropertyValue,
            audioModel = audioViewModelPropertyValue,
            config = appConfigPropertyValue,
            navController = navControllerPropertyValue,
            isEditionsTab = isEditionsTabPropertyValue,
            hideNavBars = hideNavBarsPropertyValue,
            fragmentManager = fragmentManagerPropertyValue,
            showSettingsBar = showSettingsBarPropertyValue,
            startScreen = startScreenPropertyValue,
            audioViewModel = audioPlayerPropertyValue,
            showingTopicSelector = showingTopicSelectorPropertyValue,
            hideBottomNav = hideBottomNavPropertyValue,
        )

        // Check if the screen is ready before rendering additional modals
        val isReadyPropertyValue = isReadyState.value

        // Show any helper screens (if present)
        if (isReadyPropertyValue) {

            // Show the helper screens if necessary conditions are met
            if (showHelperScreensState.value) {

                // Read app config for passing to helper screens
                val appConfigInstance = appConfigState.value

                // Remember actions for passing required propertyStates for helper update actions
                val closeAction =
                    remember(
                        ignoreFirstShowingOfOnboardingState,
                        viewModelState,
                        appConfigState,
                        showBoardingScreensState,
                        showHelperScreensState
                    ) {
                        // The remember keys are the state holder objects, not their values, so
                        // each action is built once and rebuilt only if a different holder is
                        // passed in.
                        helperScreenCloseAction(
                            ignoreFirstShowingOfOnboardingState,
                            viewModelState,
                            appConfigState,
                            showBoardingScreensState,
                            showHelperScreensState
                        )
                    }
                // Unlike closeAction, this action is not given showBoardingScreensState.
                val subscribeAction =
                    remember(
                        ignoreFirstShowingOfOnboardingState,
                        viewModelState,
                        appConfigState,
                        showHelperScreensState
                    ) {
                        helperScreenSubscribeAction(
                            ignoreFirstShowingOfOnboardingState,
                            viewModelState,
                            appConfigState,
                            showHelperScreensState
                        )
                    }
                // Only this action receives wasFromHelperScreensState.
                val loginAction =
                    remember(
                        ignoreFirstShowingOfOnboardingState,
                        viewModelState,
                        appConfigState,
                        wasFromHelperScreensState,
                        showHelperScreensState
                    ) {
                        helperScreenLoginAction(
                            ignoreFirstShowingOfOnboardingState,
                            viewModelState,
                            appConfigState,
                            wasFromHelperScreensState,
                            showHelperScreensState
                        )
                    }

                // Show helper screens
                HelperScreens(
                    appConfigState = appConfigInstance,
                    onClose = closeAction,
                    subscribeClicked = subscribeAction,
                    loginClicked = loginAction
                )

            } else if (showBoardingScreensState.value) { // Show the onboarding screens if necessary

                // Get the appConfigInstance for the latest values
                val appConfigInstance = appConfigState.value

                // Remember onboarding action for passing required propertyStates for onboarding actions
                if (appConfigInstance != null) {
                    // When appConfig is still null, this branch renders nothing. Because
                    // appConfigState is read during composition, onboarding appears once a config
                    // is set.
                    val onboardingActionInstance =
                        remember(
                            viewModelState,
                            appConfigState,
                            showHelperScreensState,
                            showBoardingScreensState
                        ) {
                            onboardingAction(
                                viewModelState,
                                appConfigState,
                                showHelperScreensState,
                                showBoardingScreensState
                            )
                        }

                    // Helper screens take priority: onboarding is shown only while
                    // showHelperScreensState is false and the screen is ready.
                    OnBoardingScreen(
                        appConfig = appConfigInstance,
                        close = onboardingActionInstance
                    )
                }
            } else { // Otherwise update settings to ensure screen doesn't show helper screens / onboarding screens again.

                // Get the appConfigInstance for the latest values
                val appConfigInstance = appConfigState.value
                // This runs on every composition that reaches this branch, meaning the screen is
                // ready and neither helper nor onboarding screens are shown. appConfigInstance may
                // be null here.
                viewModelState.value.updateFirstLoad(appConfigInstance)
            }
        }
    }
}
