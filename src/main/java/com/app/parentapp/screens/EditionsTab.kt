/*
 * Embeds a fragment from the view model in a Compose screen. The view model builds the fragment
 * once and publishes it through LiveData, and the view swaps whatever it publishes into a
 * full-screen FragmentContainerView. Lifecycle callbacks share a flag, so a resume that follows a
 * create refreshes the data, and every resume logs screen-view events.
 */
package com.app.parentapp.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.hilt.navigation.compose.hiltViewModel
import com.app.parentapp.viewmodels.EditionsViewModel
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.util.ComposableLifecycle

@Composable
fun EditionsView(
    appConfig: AppConfig,
    fragmentManager: FragmentManager,
    model: EditionsViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val todaysPaperFragment = model.todaysPaperFragment.observeAsState()

    val container = com.sollario.readerui.R.id.container
    // The flag links onCreate and onResume: onCreate sets it, and the next onResume clears it and
    // refreshes.
    var shouldRefreshData = mutableStateOf(false)

    //Clear the last opened article
    LaunchedEffect(Unit) {
        SollaRioSdk.setLastOpenedArticle(null)
    }

    // Custom ComposableLifecycle API that calls onResume / onCreate for this composable.
    // onCreate flags the archive data to be refreshed on the next resume.
    ComposableLifecycle(
        onResume = {
            if (shouldRefreshData.value) {
                shouldRefreshData.value = false
                // Clearing the flag before the call limits the refresh to one per create.
                model.refreshArchiveFragment(context)
            }
            //Track Home Screen View if first tab is reader
            if (appConfig.tabs?.get(0)?.type == "reader") {
                model.trackHomeScreenEvent()
            }
            //Track Editions Screen View
            model.trackArchiveScreenEvent(appConfig.archive)
        },
        onCreate = {
            shouldRefreshData.value = true
        }
    )

    // The constant key runs this setup once each time the composable enters composition.
    LaunchedEffect(true) {
        model.setupArchiveFragment(context)
    }

    // Fills the FragmentContainer to a full-screen View
    AndroidView(
        factory = { context ->
            FragmentContainerView(context).apply {
                // The replace transaction below looks up this same id, so the two must stay equal.
                id = container
            }
        },
        modifier = Modifier.fillMaxSize(),
        update = {
            if (todaysPaperFragment?.value != null) {
                // The fragment is tagged with its simple class name, and commitAllowingStateLoss
                // allows the swap even after the activity state is saved.
                fragmentManager.beginTransaction()
                    .replace(
                        container,
                        todaysPaperFragment.value!!,
                        todaysPaperFragment.value!!.javaClass.simpleName
                    )
                    .commitAllowingStateLoss()
            }
        }
    )
}
