/*
 * Recomputes shared Compose flags from the route string each time the navigation destination
 * changes: whether the editions tab, the live tab or the topic selector applies, and whether the
 * navigation bars and the bottom navigation are hidden. The new route is also saved into a shared
 * reference and sent out as an app update event. Matching uses substring checks, so any route that
 * contains one of the listed fragments counts as a hit.
 */
package com.app.parentapp.screens.basescreen

import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.app.parentapp.bus.AppEventBus
import com.app.parentapp.bus.AppUpdateEvent
import com.app.parentapp.controllers.AppController
import com.app.parentapp.navigation.Screens
import com.app.parentapp.util.HelpfulUtils
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import kotlin.jvm.internal.Ref

internal class BaseScreenDestinationListener(
    private val lastRoute: Ref.ObjectRef<String>,
    private val hideBottomNav: MutableState<Boolean>,
    private val isEditionsTab: MutableState<Boolean>,
    private val hideNavBars: MutableState<Boolean>,
    private val appConfig: MutableState<AppConfig?>,
    private val isLiveTab: MutableState<Boolean>,
    private val showingTopicSelector: MutableState<Boolean>,
    private val ignoreFirstShowingOfOnboarding: MutableState<Boolean>,
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // True only when the route contains the editions tab route, the feed edition check passes
        // and there is no feed edition archive.
        isEditionsTab.value = destination.route!!.contains(Screens.EditionsTab.route) && HelpfulUtils.isFeedEdition() && !HelpfulUtils.hasFeedEditionArchive

        // Saved into the shared reference so code outside this listener can read the latest route
        // after the callback returns.
        lastRoute.element = destination.route!!
        hideNavBars.value = lastRoute.element.contains("article_screen") ||
                lastRoute.element.contains("gallery_screen") ||
                lastRoute.element.contains("podcast_viewer") ||
                lastRoute.element.contains("puzzle_viewer") ||
                lastRoute.element.contains("webview") ||
                lastRoute.element.contains(com.sollario.livesdk.navigation.Screens.TopicSelectorScreen.route) ||
                lastRoute.element.contains(Screens.OnBoardScreen.route) ||
                lastRoute.element.contains(Screens.SearchScreen.route) ||
                lastRoute.element.contains(com.sollario.livesdk.navigation.Screens.WebviewLoader.route)
        // Full-screen destinations detach the audio helper listener, and leaving them does not
        // re-add it here.
        if (hideNavBars.value) {
            SollaRioSdk.sollaRioSdkContainer.audioHelper.removeListener()
        }
        val currentConfig = appConfig.value!!
        // Only the first path segment is compared with the top navigation, so a route such as
        // "home/123" is checked as "home". The app config must already be loaded before the first
        // destination change.
        hideBottomNav.value = AppController.getTopNavigation(currentConfig).contains(lastRoute.element.substringBefore("/"))

        AppEventBus.sendActionEvent(AppUpdateEvent(lastRoute.element))
        // Any route that contains "live" counts as the live tab. The topic selector flag mirrors
        // it, and entering the live tab clears the ignore-onboarding flag.
        isLiveTab.value = destination.route!!.contains("live")

        showingTopicSelector.value = isLiveTab.value

        if (isLiveTab.value) {
            ignoreFirstShowingOfOnboarding.value = false
        }
    }
}
