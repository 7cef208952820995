/*
 * Navigation destination for the data-usage settings screen; invoke ignores its animation scope
 * and back-stack entry and only renders DataUsage().
 */
package com.app.parentapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.app.parentapp.screens.settings.DataUsage

 internal class DataUsageDestination {
    @Composable
    fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        DataUsage()
    }
}
