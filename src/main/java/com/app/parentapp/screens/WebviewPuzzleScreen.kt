/*
 * Shows a date-filtered list of puzzles from a view model supplied by the SDK container, with a
 * date header, a date range picker, bookmarking with a snackbar, and navigation to a web viewer.
 * The selected end date drives loading: a change to it reruns the fetch, and the view model's
 * state flow decides whether a spinner, an error, a fallback message or the list is drawn. The
 * picker writes the range back into saveable state and stores the end date per app guid in the
 * reader preferences, so it becomes the starting selection next time.
 */
package com.app.parentapp.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.model.PuzzleDetails
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.screens.puzzles.DateHeader
import com.sollario.livesdk.screens.searchscreen.DateRangePickerView
import com.sollario.livesdk.ui.shared.CustomSnackBar
import com.sollario.livesdk.ui.shared.LoadingScreen
import com.sollario.livesdk.ui.shared.WebviewPuzzleItemScreen
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.misc.DatePickerSetting
import com.sollario.readerui.util.DateUtils
import android.net.Uri
import java.net.URLEncoder
import java.time.LocalDate
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebviewPuzzleScreen(appConfig: AppConfig, navController: NavController) {

    val context = LocalContext.current
    // Remembered so recomposition reuses one view model instead of asking the factory again.
    val puzzleViewModel = remember {
        SollaRioSdk.getSollaRioSdkContainer().webviewPuzzleViewModelFactory.create()
    }
    val puzzleScreenState = remember { puzzleViewModel.puzzleScreenState }
    val uiState by puzzleScreenState.collectAsState()

    // Null when the config has no guid or an empty one; in that case no fetch is ever started and
    // the list stays on whatever the initial state shows.
    val appGuid = appConfig.app?.puzzleappguid.takeIf { !it.isNullOrEmpty() }
    // Defaults span the last seven days ending today, as yyyy-MM-dd strings; rememberSaveable
    // keeps a picked range across configuration changes.
    var startDate by rememberSaveable { mutableStateOf(getStringDateLabel(startDate = true)) }
    var endDate by rememberSaveable { mutableStateOf(getStringDateLabel(startDate = false)) }
    // Prefers the end date stored for this guid, converted from millis to yyyy-MM-dd, and falls
    // back to today.
    var selectedDate by rememberSaveable {
        mutableStateOf(
            ReaderManagerInstance.getInstance().preferenceManager.getDatePickerValue(appGuid)
                ?.let { DateUtils.convertMillisToDate(it.dateTimestamp, "yyyy-MM-dd") } ?: endDate
        )
    }
    var showDatePicker by remember {
        mutableStateOf(false)
    }
    val coroutineScope = rememberCoroutineScope()

    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed only on selectedDate, so the fetch reruns when the picker sets a new end date;
    // startDate is read at that moment but a change to it alone starts no fetch.
    LaunchedEffect(selectedDate) {
        if (appGuid != null) {
            puzzleViewModel.fetchPuzzles(
                appGuid,
                startDate,
                selectedDate
            )
        }
    }

    // The PDF link is URL-encoded so its slashes don't split the route into extra segments, and an
    // empty guid becomes a single space so the last route segment is never empty; the list always
    // passes an empty guid here.
    val onPuzzleClick = { pdfUrl: String, heading: String, puzzleGuid: String ->
        val encodedPdfUrl = URLEncoder.encode(pdfUrl, "UTF-8")
        val updatedSubHeading = if (puzzleGuid.isEmpty()) " " else puzzleGuid
        navController.navigate(Screens.WebviewLoader.route + "/$encodedPdfUrl" + "/${Uri.encode(heading)}" + "/$updatedSubHeading")
    }

    // The view model is called first, then a coroutine shows the snackbar, because showSnackbar
    // suspends until the snackbar is dismissed or its action is taken.
    val bookmarkClickHandler: (PuzzleDetails) -> Unit = { puzzleDetails: PuzzleDetails ->
        puzzleViewModel.bookmarkPuzzle(puzzleDetails)
        coroutineScope.launch {
            // The message is picked from bookmarkStatus on the details object passed in.
            val message = if (puzzleDetails.bookmarkStatus)
                TranslateString.getTranslation(context.getString(R.string.ps_bookmarking_puzzle))
            else
                TranslateString.getTranslation(context.getString(R.string.ps_removing_puzzle))
            val result = snackbarHostState.showSnackbar(
                message = message
            )
            // Taking the snackbar action calls bookmarkPuzzle a second time with the same details.
            if (result == SnackbarResult.ActionPerformed) {
                puzzleViewModel.bookmarkPuzzle(puzzleDetails)
            }
        }
    }

    Scaffold(
        Modifier
            .fillMaxSize()
            .background(
                Color.Red
            ),
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState
            ) { snackbarData ->
                CustomSnackBar(
                    message = snackbarData.visuals.message,
                    containerColor = MaterialTheme.colorScheme.primary,
                    onDismiss = {
                        snackbarHostState.currentSnackbarData?.dismiss()
                    }
                )
            }
        }, content = { padding ->

            Column(
                Modifier
                    .fillMaxSize()
                    .padding(
                        top = padding.calculateTopPadding(),
                        bottom = padding.calculateBottomPadding()
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // selectedDate is turned from yyyy-MM-dd into yyyy/MM/dd before
                // DateUtils.formatDate builds the header label; tapping the header opens the
                // picker.
                DateHeader(
                    DateUtils.formatDate(
                        DateUtils.formatDateFromToDate(
                            selectedDate, "yyyy-MM-dd", "yyyy/MM/dd"
                        )
                    )
                ) {
                    showDatePicker = true
                }

                // Checked in order, so loading hides any earlier error, and an error hides an
                // empty result.
                if (uiState.isLoading) {
                    LoadingScreen()
                } else if (uiState.error.isNotEmpty()) {
                    Text("Error: ${uiState.error}")
                } else if (uiState.noResultsFound || uiState.puzzles.isEmpty()) {
                    Text(TranslateString.getTranslation(stringResource(R.string.ps_goneWrong)))
                } else {
                    LazyColumn(modifier = Modifier.fillMaxWidth()) {
                        // The index is ignored; each row builds its click handler from its own
                        // puzzleItem, not from the argument the item screen passes back.
                        itemsIndexed(uiState.puzzles) { _, puzzleItem ->
                            val handler = { _: PuzzleDetails ->
                                puzzleViewModel.puzzleClicked()
                                onPuzzleClick(
                                    puzzleItem.url.extractPdfUrl(),
                                    puzzleItem.name,
                                    ""
                                )
                            }

                            // Remembered per row and rebuilt only when bookmarkClickHandler is a
                            // different instance.
                            val bookHandler = remember(bookmarkClickHandler) {
                                { puzzleDetails: PuzzleDetails ->
                                    bookmarkClickHandler(puzzleDetails)
                                }
                            }

                            WebviewPuzzleItemScreen(
                                puzzle = puzzleItem,
                                clickHandler = handler,
                                bookmarkClickHandler = bookHandler,
                                true
                            )

                            HorizontalDivider(
                                thickness = 1.dp,
                                color = LocalCustomColorPalette.current.dividerColor
                            )
                        }
                    }
                }

                if (showDatePicker) {
                    // Only runs while the picker is open, so the toggle always closes it.
                    val onCloseDatePicker = { showDatePicker = !showDatePicker }
                    // Setting selectedDate to the new end date is what triggers the LaunchedEffect
                    // fetch. The same value is stored in millis under appGuid, so the next visit
                    // starts from it.
                    val onDateRangeSelect = { newStartDate: String, newEndDate: String ->
                        startDate = newStartDate
                        endDate = newEndDate
                        selectedDate = newEndDate
                        ReaderManagerInstance.getInstance().preferenceManager.saveDatePickerValue(
                            DatePickerSetting(
                                appGuid,
                                DateUtils.convertDateToMillis(selectedDate, "yyyy-MM-dd")
                            )
                        )
                    }

                    // The picker works with yyyy/MM/dd, so dashes are swapped for slashes going in
                    // and back coming out. A null bound from the picker becomes an empty string.
                    DateRangePickerView(
                        onDismiss = onCloseDatePicker,
                        startDate = startDate.replace('-', '/'),
                        endDate = endDate.replace('-', '/'),
                        onDateSelected = { newStart, newEnd -> onDateRangeSelect(newStart?.replace('/', '-') ?: "", newEnd?.replace('/', '-') ?: "") }
                    )
                }
            }
        })
}

/** Today (end of the range) or seven days before it (start), as yyyy-MM-dd. */
private fun getStringDateLabel(startDate: Boolean): String =
    (if (startDate) LocalDate.now().minusDays(7) else LocalDate.now()).toString()

/** The PDF a puzzle link points to: a query value ending in .pdf, else the link itself. */
private fun String.extractPdfUrl(): String {
    // Only query values are checked, never the path, so a link whose path ends in .pdf but has no
    // such query value is returned unchanged.
    val uri = Uri.parse(this)
    // getQueryParameter gives the first decoded value for each name, and names with no value are
    // dropped. The first value ending in .pdf in any letter case wins, so a query like file=p.PDF
    // yields p.PDF.
    return uri.queryParameterNames.mapNotNull { uri.getQueryParameter(it) }
        .firstOrNull { it.endsWith(".pdf", ignoreCase = true) } ?: this
}
