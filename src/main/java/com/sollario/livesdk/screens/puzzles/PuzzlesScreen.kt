/*
 * Shows the puzzles loaded by PuzzlesViewModel, with loading, error and empty states, and sends
 * taps either to the puzzle viewer or to an account action event. On first composition it asks the
 * view model to load puzzles for the url and to check whether puzzles are gated. The UI then
 * follows viewModel.state. A bookmark tap toggles the bookmark at once and shows a snackbar. If
 * the snackbar's action is performed, the caller's cancel callback runs and the bookmark is
 * toggled back.
 */
package com.sollario.livesdk.screens.puzzles

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.ui.shared.CustomSnackBar
import com.sollario.livesdk.ui.shared.LoadingScreen
import com.sollario.livesdk.ui.shared.PuzzleItem
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.PuzzlesViewModel
import com.sollario.reader_sdk.ReaderManagerInstance
import kotlinx.coroutines.launch

@Composable
fun PuzzlesScreen(appConfigResponse: AppConfig, url: String, viewModel: PuzzlesViewModel, navController: NavHostController) {
    // remember keeps the same state flow across recompositions, and collectAsState recomposes the
    // screen whenever a new state is emitted.
    val uiState by remember { viewModel.state }.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The key is the constant true, so this runs once each time the screen enters composition, not
    // on every recomposition. getPuzzles is always called before checkPuzzlesAreGated.
    LaunchedEffect(true) {
        viewModel.getPuzzles(url, appConfigResponse)
        viewModel.checkPuzzlesAreGated()
    }

    val clickHandler =  { puzzle: Puzzle? ->
        if(!viewModel.arePuzzlesGated) {
            //Opening a different puzzle than the last used one resets the last used puzzle
            if (viewModel.state.value.puzzle?.key != puzzle?.key)
                // The current key is compared with the key of the puzzle held in state. For
                // example, if the last used puzzle is A and B is tapped, the last used puzzle is
                // reset; tapping A again keeps it.
                viewModel.resetLastUsedPuzzle()

            navController.navigate(Screens.PuzzleViewer.route + "/" + puzzle?.key)
        }else {
            // For gated puzzles, access needs a non-null security manager that reports either a
            // login or a subscription. Otherwise the MYACCOUNT event is sent and no navigation
            // happens.
            val securityManager = ReaderManagerInstance.getInstance().securityManager
            if(securityManager != null && (securityManager.isLoggedIn() || securityManager.hasSubscription())) {
                //Opening a different puzzle than the last used one resets the last used puzzle
                if (viewModel.state.value.puzzle?.key != puzzle?.key)
                    viewModel.resetLastUsedPuzzle()

                navController.navigate(Screens.PuzzleViewer.route + "/" + puzzle?.key)
            }else
                ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT"))
        }
    }

    // The toggle runs before the snackbar appears, so the list reflects the change straight away.
    // The snackbar only gives a chance to reverse it.
    val bookmarkClickHandler: (Puzzle?, () -> Unit) -> Unit = { puzzle: Puzzle? , cancelBookmarkAction: () -> Unit ->
        puzzle?.let {
            viewModel.bookmarkPuzzle(puzzle)

            scope.launch {
                // A bookmarkStatus of true selects the bookmarking text and false selects the
                // removing text. The field is read after bookmarkPuzzle has been called on the
                // same puzzle.
                val message: String = if(puzzle.bookmarkStatus)
                    TranslateString.getTranslation(context.getString(R.string.ps_bookmarking_puzzle))
                else
                    TranslateString.getTranslation(context.getString(R.string.ps_removing_puzzle))

                // showSnackbar suspends until the snackbar is dismissed or its action is
                // performed, which is why it runs inside scope.launch rather than directly in the
                // click handler.
                val snackBarResult = snackbarHostState.showSnackbar(
                    message = message
                )
                when (snackBarResult) {
                    // Undo first runs the caller's cancel callback, then calls bookmarkPuzzle
                    // again on the same puzzle to reverse the earlier toggle.
                    SnackbarResult.ActionPerformed -> {
                        cancelBookmarkAction.invoke()
                        viewModel.bookmarkPuzzle(puzzle)
                    }

                    SnackbarResult.Dismissed -> {} //Do Nothing
                }
            }
        }
    }

    // The custom snackbar's onDismiss performs the current snackbar's action. Dismissing it
    // therefore yields ActionPerformed and undoes the bookmark change.
    Scaffold (
            snackbarHost = {
                SnackbarHost(
                    hostState = snackbarHostState,
                    snackbar = {
                        CustomSnackBar(
                            message = it.visuals.message,
                            textColor = MaterialTheme.colorScheme.primary,
                            onDismiss = { snackbarHostState.currentSnackbarData?.performAction() }
                        )
                    }
                )
            }
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The branch order sets priority: loading comes before error, and error before
                // empty. So an empty list that arrives with a non-empty error shows the error
                // text.
                when {
                    uiState.isLoading -> {
                        LoadingScreen()
                    }
                    uiState.error.isNotEmpty() -> {
                        Text(text = "Error: ${uiState.error}")
                    }
                    uiState.puzzles.isEmpty() -> {
                        // An empty list with no error is shown as a translated failure message
                        // rather than as an empty list.
                        val error = stringResource(id = R.string.ps_goneWrong)
                        Text(text = TranslateString.getTranslation(error))
                    }
                    else -> {
                        LazyColumn {
                            items(uiState.puzzles) { puzzle ->
                                PuzzleItem(puzzle = puzzle,
                                    clickHandler = clickHandler,
                                    bookmarkClickHandler = bookmarkClickHandler)
                                // A divider is drawn after every item, including the last one.
                                HorizontalDivider(thickness = 1.dp, color = LocalCustomColorPalette.current.dividerColor)
                            }
                        }
                    }
                }
            }
    }
}
