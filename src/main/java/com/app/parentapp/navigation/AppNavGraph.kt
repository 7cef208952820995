/*
 * Builds the app's Compose navigation graph: one NavHost starting at the passed-in route, holding
 * the routes added by SollaRioSDKNavGraph plus the app's own tab and screen routes. The shared
 * navController is handed to most screens so they can navigate or pop themselves, while
 * onboarding, search and podcast navigate through callbacks defined here. Settings arguments
 * arrive as path segments and are parsed into booleans and strings before that screen is built.
 */
package com.app.parentapp.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.app.parentapp.screens.EditionsView
import com.app.parentapp.screens.PlayScreen
import com.app.parentapp.screens.SettingsTabScreen
import com.app.parentapp.screens.OnBoardingScreen
import com.app.parentapp.screens.WebviewPuzzleScreen
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.navigation.SollaRioSDKNavGraph
import com.sollario.livesdk.screens.mycontent.MyContentScreen
import com.sollario.livesdk.screens.searchscreen.SearchScreen
import com.sollario.livesdk.screens.podcast.PodcastScreen

import android.net.Uri

/**
 * startingScreen must match a route registered in this graph, including those added by
 * SollaRioSDKNavGraph.
 */
@Composable
fun AppNavHost(
    startingScreen: String,
    fragmentManager: FragmentManager,
    appConfig: AppConfig,
    navController: NavHostController,
    padding: PaddingValues,
    audioPlayerShowing: Boolean
) {
    // Only top and bottom insets are applied, and start and end stay 0dp. When the audio player is
    // showing, the bottom inset is doubled, so 56dp becomes 112dp. All four transitions are None,
    // so screen changes are not animated.
    NavHost(
        navController,
        startDestination = startingScreen,
        modifier = Modifier.padding(
            start = 0.dp,
            top = padding.calculateTopPadding(),
            end = 0.dp,
            bottom = if (audioPlayerShowing) padding.calculateBottomPadding() * 2 else padding.calculateBottomPadding()
        ),
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) {
        // The SDK routes join this same graph, so startingScreen and later navigate calls can name
        // them.
        this.SollaRioSDKNavGraph(navController, appConfig)

        composable(route = Screens.EditionsTab.route) {
            EditionsView(appConfig, fragmentManager = fragmentManager)
        }
        composable(route = Screens.PlayTab.route) {
            PlayScreen(navController)
        }
        composable(route = Screens.MyContentTab.route) {
            MyContentScreen(navController, appConfig)
        }
        // All five path arguments must be supplied, in this order, when navigating here.
        composable(
            route = "${Screens.SettingsTab.route}/{paywall}/{myaccount}/{contentAccessLevel}/{uniqueId}/{subscription}"
        ) {
            // String?.toBoolean() is true only for "true" in any letter case, so a missing or
            // other value gives false.
            val showPayment = it.arguments?.getString("paywall").toBoolean()
            val subscription = it.arguments?.getString("subscription").toBoolean()
            val showMyAccount = it.arguments?.getString("myaccount").toBoolean()
            // These two stay nullable and are passed on unchanged.
            val contentAccessLevel = it.arguments?.getString("contentAccessLevel")
            val uniqueId = it.arguments?.getString("uniqueId")
            SettingsTabScreen(
                showPayment,
                showMyAccount,
                contentAccessLevel,
                uniqueId,
                navController,
                appConfig,
                subscription
            )
        }
        composable(route = Screens.OnBoardScreen.route) {
            OnBoardingScreen(appConfig) { route -> navController.navigate(route) }
        }
        composable(route = Screens.DataUsageScreen.route) { DataUsageDestination().invoke(this, it) }
        composable(route = Screens.SearchScreen.route) {
            SearchScreen(navController, selectedItem =
                { orgId: String, query: String, refinement: String ->
                    val encodedUrl = Uri.encode(query)
                    navController.navigate("article_screen/$encodedUrl/ /0/0/0/ / / / ")
                })
        }
        composable(route = Screens.PodcastScreen.route) {
            // Any episode click only returns to the previous screen.
            PodcastScreen(onEpisodeClick = { _, _, _ -> navController.popBackStack() })
        }
        composable(route = Screens.WebviewPuzzle.route) {
            WebviewPuzzleScreen(appConfig, navController)
        }

    }
}
