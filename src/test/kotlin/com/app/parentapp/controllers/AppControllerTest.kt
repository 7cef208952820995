package com.app.parentapp.controllers

import com.app.parentapp.navigation.NavigationItem
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.Header
import com.sollario.livesdk.appconfig.HeaderTabItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The top bar's routes come from the first right and left header tabs; an empty side adds none. */
@RunWith(RobolectricTestRunner::class)
class AppControllerTest {

    @Test
    fun topNavigationSkipsAnEmptySide() {
        val header = Header(righttab = emptyList(), lefttab = listOf(HeaderTabItem(type = NavigationItem.Editions.type)))

        assertEquals(listOf(NavigationItem.Editions.route.substringBefore("/")),
            AppController.getTopNavigation(AppConfig(header = header)))
    }
}
