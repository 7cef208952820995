/*
 * Turns screen events into navigation: Navigate events move to their route, while ShowSnackbar and
 * any other event are ignored here.
 */
package com.app.parentapp.screens

import androidx.navigation.NavController

import com.sollario.livesdk.presentation.ScreenEvents

import kotlinx.coroutines.flow.FlowCollector

internal fun NavigationEventCollector(
    navController: NavController
): FlowCollector<ScreenEvents> {
    return FlowCollector<ScreenEvents> {
        if (it !is ScreenEvents.ShowSnackbar) {
            if (it is ScreenEvents.Navigate) {
                navController.navigate(it.route)
                // Runs after navigating and drops any saved back stack kept for that same route.
                navController.clearBackStack(it.route)
            }
        }
    }
}
