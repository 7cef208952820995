package com.app.parentapp.screens.basescreen

import androidx.compose.runtime.MutableState
import com.app.parentapp.viewmodels.SimpleBaseScreenViewModel
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent

/** The helper screens' close: they go, and onboarding shows next when the config has it and it was not done. */
internal fun helperScreenCloseAction(
    ignoreFirstShowingOfOnboarding: MutableState<Boolean>,
    viewModel: MutableState<SimpleBaseScreenViewModel>,
    appConfig: MutableState<AppConfig?>,
    showBoardingScreens: MutableState<Boolean>,
    showHelperScreens: MutableState<Boolean>,
): () -> Unit = {
    ignoreFirstShowingOfOnboarding.value = false
    showHelperScreens.value = false
    showBoardingScreens.value = viewModel.value.shouldShowOnBoardingScreens(appConfig.value)
}

/** The helper screens' subscribe: they go and the paywall opens; onboarding waits until it is dismissed. */
internal fun helperScreenSubscribeAction(
    ignoreFirstShowingOfOnboarding: MutableState<Boolean>,
    viewModel: MutableState<SimpleBaseScreenViewModel>,
    appConfig: MutableState<AppConfig?>,
    showHelperScreens: MutableState<Boolean>,
): () -> Unit = {
    ignoreFirstShowingOfOnboarding.value = true
    showHelperScreens.value = false
    viewModel.value.shownPaywall.value = true
}

/** The helper screens' login: they go and my account opens; after the login the app goes back to the live tab. */
internal fun helperScreenLoginAction(
    ignoreFirstShowingOfOnboarding: MutableState<Boolean>,
    viewModel: MutableState<SimpleBaseScreenViewModel>,
    appConfig: MutableState<AppConfig?>,
    wasFromHelperScreens: MutableState<Boolean>,
    showHelperScreens: MutableState<Boolean>,
): () -> Unit = {
    ignoreFirstShowingOfOnboarding.value = true
    wasFromHelperScreens.value = true
    showHelperScreens.value = false
    ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT"))
}

/** Onboarding's close: it goes, and the first start is done (section push topics opted in). */
internal fun onboardingAction(
    viewModel: MutableState<SimpleBaseScreenViewModel>,
    appConfig: MutableState<AppConfig?>,
    showHelperScreens: MutableState<Boolean>,
    showBoardingScreens: MutableState<Boolean>,
): (String) -> Unit = {
    showHelperScreens.value = false
    showBoardingScreens.value = false
    viewModel.value.updateFirstLoad(appConfig.value)
}
