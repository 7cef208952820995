/*
 * Pops the back stack down to the LiveTab route, leaving LiveTab itself in place via
 * LiveTabPopUpBuilder5.
 */
package com.app.parentapp.screens.basescreen

import androidx.navigation.NavOptionsBuilder

import com.app.parentapp.navigation.Screens

object LiveTabPopUpOptions5 : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(Screens.LiveTab.route, LiveTabPopUpBuilder5)
    }
}
