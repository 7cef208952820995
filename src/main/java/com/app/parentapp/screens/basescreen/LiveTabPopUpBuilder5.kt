/*
 * Makes a popUpTo step non-inclusive, keeping its target destination on the stack.
 */
package com.app.parentapp.screens.basescreen

import androidx.navigation.PopUpToBuilder

object LiveTabPopUpBuilder5 : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = false
    }
}
