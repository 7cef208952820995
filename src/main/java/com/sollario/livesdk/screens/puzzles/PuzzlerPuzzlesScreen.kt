/*
 * Shows a date-filtered list of puzzles fetched from a URL and lets the user open or bookmark one.
 * When puzzles are gated, both actions send an account action event instead. The selected date
 * comes from a stored date-picker preference, or today when none is stored. Each change of that
 * date refetches the puzzles and rechecks gating. The view model's puzzle state drives a loading,
 * error, empty or list view, and the header opens a date picker that writes the chosen date back
 * into the saved state.
 */
package com.sollario.livesdk.screens.puzzles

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.sollario.livesdk.R
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.screens.searchscreen.DatePickerView
import com.sollario.livesdk.ui.shared.CustomSnackBar
import com.sollario.livesdk.ui.shared.LoadingScreen
import com.sollario.livesdk.ui.shared.PuzzlerPuzzleItem
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.PuzzlerPuzzlesViewModel
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.readerui.util.DateUtils

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import kotlinx.coroutines.launch

@Composable
fun PuzzlerPuzzlesScreen(
    url: String,
    viewModel: PuzzlerPuzzlesViewModel,
    navController: NavHostController
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Remembering the flow keeps the same object across recompositions, and collectAsState
    // recomposes this screen on each new emission.
    val puzzlesState = remember { viewModel.puzzlesState }.collectAsState()
    val showDatePicker = remember { mutableStateOf(false) }
    // rememberSaveable keeps the chosen date across configuration changes, so this initializer
    // runs only on first composition. A stored preference is converted from its timestamp;
    // otherwise today's date is formatted as "yyyy/MM/dd".
    val selectedDate = rememberSaveable {
        mutableStateOf(
            ReaderManagerInstance.getInstance().preferenceManager.getDatePickerValue(url)
                ?.let {
                    DateUtils.convertMillisToDate(it.dateTimestamp)
                }
                ?: DateUtils.formatDateFromToDate(System.currentTimeMillis(), targetPattern = "yyyy/MM/dd")
        )
    }
    // Keyed on the date value, so the effect is cancelled and restarted whenever the date changes,
    // running the fetch and gate check once per distinct date.
    LaunchedEffect(selectedDate.value) {
        viewModel.getPuzzlesFromUrl(url, DateUtils.formatDateFromToDate(selectedDate.value))
        viewModel.checkPuzzlesAreGated()
    }
    // The puzzle is nullable; if both the saved puzzle id and the clicked id are null, they
    // compare equal and no reset happens.
    val clickHandler = { puzzle: PuzzleItem? ->
        if (!viewModel.arePuzzlesGated) {
            // Reset puzzle progress if we select a different puzzle to the one saved
            if(viewModel.puzzlesState.value.puzzlerPuzzle?.puzzleid != puzzle?.puzzleid){
                viewModel.resetLastUsedPuzzle()
            }
            // URLEncoder turns "/" into "%2F", so the puzzle URL stays a single route segment
            // after the puzzle id.
            val encodedUrl =
                URLEncoder.encode(puzzle?.url, StandardCharsets.UTF_8.toString())
            navController.navigate(Screens.PuzzleViewer.route + "/" + puzzle?.puzzleid + "/" + encodedUrl)
        } else {
            // Gated puzzles never navigate; they only emit the "MYACCOUNT" action event.
            ActionEventBus.sendActionEvent(
                ActionEvent(
                    "MYACCOUNT"
                )
            )
        }
    }
    // Calls bookmarkPuzzle before choosing the message, then picks it from bookmarkStatus. True
    // gives the bookmarking text, while false or null gives the removing text.
    val bookmarkClickHandler: (PuzzleItem) -> Unit = { puzzle: PuzzleItem ->
        if (!viewModel.arePuzzlesGated) {
            viewModel.bookmarkPuzzle(puzzle)
            scope.launch {
                val message = if ((puzzle.bookmarkStatus) == true) {
                    TranslateString.getTranslation(context.getString(R.string.ps_bookmarking_puzzle))
                } else {
                    TranslateString.getTranslation(context.getString(R.string.ps_removing_puzzle))
                }
                // showSnackbar suspends inside the launched coroutine until the snackbar is
                // dismissed or its action is performed.
                val result = snackbarHostState.showSnackbar(message = message)
                when (result) {
                    SnackbarResult.Dismissed -> {
                    }

                    // Reached when the custom snackbar's onDismiss calls performAction;
                    // bookmarkPuzzle is then called again with the same puzzle.
                    SnackbarResult.ActionPerformed -> {
                        viewModel.bookmarkPuzzle(puzzle)
                    }
                }
            }
        } else {
            ActionEventBus.sendActionEvent(
                ActionEvent(
                    "MYACCOUNT"
                )
            )
        }
    }
    Scaffold(
        snackbarHost = {
            SnackbarHost(
                snackbarHostState
            ) {
                CustomSnackBar(
                    message = it.visuals.message,
                    textColor = MaterialTheme.colorScheme.primary,
                    onDismiss = { snackbarHostState.currentSnackbarData?.performAction() }
                )
            }
        }
    ) { it ->
        Column(
            modifier = Modifier
                .padding(top = it.calculateTopPadding(), bottom = it.calculateBottomPadding())
        ) {
            DateHeader(
                dateString = DateUtils.formatDate(selectedDate.value),
                onDateChangedClicked = { showDatePicker.value = true }
            )
            // Checks run in order, so a loading state hides any error, and a non-empty error is
            // shown even when the puzzle list is also empty.
            if (puzzlesState.value.isLoading) {
                LoadingScreen()
            } else if(puzzlesState.value.error.isNotEmpty()){
                Text(text = "Error: ${puzzlesState.value.error}")
            } else if (puzzlesState.value.puzzles.isEmpty()) {
                Text(TranslateString.getTranslation((stringResource(R.string.ps_goneWrong))))
            } else {
                LazyColumn {
                    // Every row shares the same two handlers and is followed by a divider,
                    // including the last row.
                    items(puzzlesState.value.puzzles) { puzzle ->
                        PuzzlerPuzzleItem(
                            puzzle,
                            clickHandler,
                            bookmarkClickHandler
                        )
                        HorizontalDivider(
                            thickness = 1.dp,
                            color = LocalCustomColorPalette.current.dividerColor
                        )
                    }
                }
            }
            when(showDatePicker.value){
                true ->{
                    // The picker is composed only while the flag is true. A null selection is
                    // ignored, and a non-null one replaces selectedDate, which restarts the effect
                    // above.
                    DatePickerView(
                        onDismiss = { showDatePicker.value = false },
                        date = "",
                        onDateSelected = { date ->
                            date?.let { selectedDate.value = it }
                        }
                    )
                }
                false ->{
                }
            }
        }
    }
}
