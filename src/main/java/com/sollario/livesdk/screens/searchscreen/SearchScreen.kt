/*
 * Shows a full-screen search view built with Jetpack Compose, backed by a view model taken from
 * the SDK container's factory. SearchScreen holds the screen-level state: the selected category,
 * the date range strings and the visibility flags. It also starts the effects for tracking,
 * fetching config, collecting events and re-running the search when the category changes.
 * FullScreenModalBox draws the top bar, query field, category selector, result count, loading
 * spinner, paired result lists and an optional date range picker. Each search started here calls
 * viewModel.performSearch with the query lowercased and trimmed, the current category and the two
 * date strings.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.viewmodels.SearchScreenViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SearchScreen(navController: NavHostController,
                 selectedItem: (contentID: String,node: String,section: String) -> Unit) {

    // Tied to this composition, so searches launched through it from onDateSelected are cancelled
    // when SearchScreen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // remember keeps create() from running again on recomposition; closeAction later tells the
    // same factory to destroy the view model.
    val viewModel =
        remember { SollaRioSdk.sollaRioSdkContainer.searchScreenViewModelFactory.create() }

    // Stays null until the LiveData emits, and the content below is not drawn while it is null.
    val categories by viewModel.catgories.observeAsState()
    // The initial value is computed only on first composition, so if categories are still null
    // then, the selection starts at Category.All and later emissions do not change it.
    val selectedCategory = remember { mutableStateOf<Category>(categories?.firstOrNull() ?: Category.All) }

    // Empty strings stand for no date bound; the top bar's clear action passes empty strings back
    // through onDateSelected.
    var startDate by remember { mutableStateOf("") }
    var endDate by remember { mutableStateOf("") }

    var isVisible by remember { mutableStateOf(false) }
    var initiateClose by remember { mutableStateOf(false) }

    // Remembered so the same lambda survives recomposition; it destroys the view model before
    // navigating up, and its Boolean result is the one navigateUp returns.
    val closeAction: () -> Boolean = remember {
        {
            SollaRioSdk.sollaRioSdkContainer.searchScreenViewModelFactory.destroyViewModel()
            navController.navigateUp()
        }
    }

    // Keyed on Unit, so the tracking event fires once each time the screen enters composition, not
    // on recomposition.
    LaunchedEffect(Unit) {
        viewModel.trackSearchScreenEvent()
    }

    // Routes the system back gesture through closeAction so the view model is destroyed just as it
    // is with the close button.
    BackHandler {
        closeAction()
    }

    // Runs on first composition and again on each category change, using the dates held at that
    // moment; a blank query is skipped, so switching category with an empty field starts no
    // search, while "  Solar " is searched as "solar".
    LaunchedEffect(selectedCategory.value){
        if(viewModel.searchQuery.value.isBlank().not()) {
            viewModel.performSearch(
                viewModel.searchQuery.value.lowercase().trim(), selectedCategory.value, startDate, endDate
            )
        }
    }

    // Listen for events
    LaunchedEffect(true) {
        // fetchConfig runs before collection starts; collect keeps this effect suspended while it
        // receives events, so nothing placed after it would run until collection ends.
        viewModel.fetchConfig()
        viewModel.sharedFlow.collect(
            SearchScreenEventCollector(
                selectedItem = selectedItem
            )
        )
    }

    // After hiding the content, the 300 ms wait runs before the flag is reset, so a later change
    // to true starts the sequence again.
    LaunchedEffect(initiateClose) { // Wait for the initiateClose to be true
        if (initiateClose) {
            isVisible = false
            delay(300)
            initiateClose = false
        }
    }

    LaunchedEffect(Unit) { // Show the content on entry
        isVisible = true
    }

    // Both transitions are None, so changes to isVisible show or hide the content at once.
    AnimatedVisibility(visible = isVisible,
        modifier = Modifier.fillMaxSize(),
        enter = EnterTransition.None,
        exit = ExitTransition.None) {
        // The null check guards the categories!! below, which reads the same observed value in
        // this composition.
        if (categories != null) {
            // The initiateClose parameter receives closeAction, not the initiateClose state flag.
            FullScreenModalBox(
                initiateClose = { closeAction() },
                coroutineScope = coroutineScope,
                searchQuery = viewModel.searchQuery,
                categories = categories!!,
                selectedCategory = selectedCategory,
                viewModel = viewModel,
                onDateSelected = { newStartDate, newEndDate ->
                    viewModel.resetEmptyState()
                    startDate = newStartDate
                    endDate = newEndDate
                    coroutineScope.launch {
                        // Uses the new dates passed in and runs even when the query is blank,
                        // unlike the category effect; clearing passes "" and "", which searches
                        // again without date bounds.
                        viewModel.performSearch(
                            viewModel.searchQuery.value.lowercase().trim(),
                            selectedCategory.value,
                            newStartDate,
                            newEndDate
                        )
                    }
                },
                startDate = startDate,
                endDate = endDate
            )
        }
    }
}

/**
 * Lays out the search body. searchQuery and selectedCategory are state holders owned by the caller
 * and written directly here, while date picker visibility and the filter-applied flag are local to
 * this function.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun FullScreenModalBox(
    initiateClose: () -> Unit,
    coroutineScope: CoroutineScope,
    searchQuery: MutableState<String>,
    categories: List<Category>,
    selectedCategory: MutableState<Category>,
    viewModel: SearchScreenViewModel,
    startDate: String,
    endDate: String,
    onDateSelected: (String, String) -> Unit
) {

    // Passed on to the article and page item builders.
    val context = LocalContext.current
    // Can be null, which is why searchClick hides it with a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    val showDatePicker = remember {
        mutableStateOf(false)
    }

    // A second scope owned by this function, separate from SearchScreen's coroutineScope; it runs
    // searchClick and the article items' work.
    val scope = rememberCoroutineScope()

    // Only drives the top bar's filter indicator: it becomes true when the picker returns a range
    // and false when the filter is cleared.
    val isDateFilterApplied = remember {
        mutableStateOf(false)
    }

    // Shared with ArticleItemContent so article rows can post snackbars into this Scaffold.
    val snackbarHostState = remember { SnackbarHostState() }

    // Only the Scaffold's top and bottom padding are applied to the Box; no horizontal insets are
    // used.
    Scaffold(
        snackbarHost = {
            SnackbarHost(snackbar = {
                Snackbar(
                    snackbarData = it, modifier = Modifier
                        .padding(bottom = 32.dp)
                )
            }, hostState = snackbarHostState)
        },
        content = {
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        top = it.calculateTopPadding(), bottom = it.calculateBottomPadding()
                    )
                    .background(MaterialTheme.colorScheme.background)
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Read on each recomposition of this Column; it drives the result count, the
                    // spinner and both result lists.
                    val state = viewModel.searchScreenState.value
                    val config = viewModel.appConfig

                    val calendarIcon = ImageVector.vectorResource(id = R.drawable.calendar)

                    // onClear first re-runs the search through onDateSelected with empty dates,
                    // then turns off the filter indicator.
                    SearchScreenTopBar(
                        config = config,
                        datePickerIcon = calendarIcon,
                        isDateFilterApplied = isDateFilterApplied.value,
                        onClose = initiateClose,
                        onClear = {
                            onDateSelected("", "")
                            isDateFilterApplied.value = false
                        },
                        onDatePickerClick = {
                            showDatePicker.value = true
                        })

                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp)
                    ) {

                        // Typing only updates the caller-owned query and resets the empty state; a
                        // search starts only from the keyboard's search action or the leading
                        // icon, where searchClick builds a lambda that is called at once with the
                        // dates of this composition.
                        OutlinedTextField(value = searchQuery.value,
                            textStyle = MaterialTheme.typography.labelSmall.copy(
                                fontWeight = FontWeight.Normal,
                                fontSize = 14.sp,
                                letterSpacing = 0.sp,
                                lineHeight = 19.sp,
                            ),
                            placeholder = { searchKeywordPlaceholder() },
                            onValueChange = {
                                searchQuery.value = it // Update the state
                                viewModel.resetEmptyState()
                            },
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = {
                                searchClick(
                                    keyboardController,
                                    scope,
                                    viewModel,
                                    searchQuery,
                                    selectedCategory,
                                    startDate,
                                    endDate
                                )()
                            }),
                            leadingIcon = {
                                IconButton(onClick = {
                                    searchClick(
                                        keyboardController,
                                        scope,
                                        viewModel,
                                        searchQuery,
                                        selectedCategory,
                                        startDate,
                                        endDate)()
                                }) {
                                    Icon(
                                        painter = painterResource(id = R.drawable.search_icon),
                                        contentDescription = "",
                                        tint = LocalCustomColorPalette.current.textColor
                                    )
                                }
                            },
                            maxLines = 1,
                            modifier = Modifier
                                .fillMaxWidth()
                        )

                        // One row holds the category selector on the left and the result count
                        // pushed to the right by the spacer.
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(top = 15.dp)
                        ) {

                            // The selector appears only when there are at least two categories;
                            // with one or none, the selection keeps its initial value.
                            if (categories.size > 1) {
                                SearchCategoryView(
                                    viewModel.appConfig, categories, selectedCategory = selectedCategory.value
                                ) {
                                    // Writing the shared state retriggers the category-keyed
                                    // effect in SearchScreen, which re-runs a non-blank query.
                                    selectedCategory.value = it
                                }
                            }

                            // fill = false lets the spacer take no more than the room left, so the
                            // count sits at the end without squeezing the selector.
                            Spacer(
                                modifier = Modifier.weight(2f, fill = false)
                            )

                            // The count appears only when at least one result list is non-empty
                            // and no search is loading.
                            if ((state.searchPageResults.isEmpty()
                                        .not() || state.searchArticleResults.isEmpty().not()) && state.isLoading.not()
                            ) {
                                val resultCount = state.resultCount
                                // Uses the plural for counts above one, so 1 gives "1 result", 3
                                // gives "3 results" and 0 gives "0 result".
                                val resultText = if (resultCount > 1) "$resultCount results"
                                else "$resultCount result"

                                Text(
                                    text = resultText,
                                    color = LocalCustomColorPalette.current.textColor,
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.bodyMedium.copy(
                                        fontWeight = FontWeight.Normal,
                                        fontSize = 16.sp,
                                        letterSpacing = 0.sp,
                                        lineHeight = 19.sp
                                    )
                                )
                            }
                        }

                        // While loading, the spinner replaces the whole list, including the
                        // no-results item.
                        if (state.isLoading) {
                            CircularProgressIndicator(
                                modifier =
                                    Modifier
                                        .align(Alignment.CenterHorizontally)
                                        .padding(top = 40.dp)
                            )
                        } else {
                            // Items are ordered as the article header and rows, then the pages
                            // header and rows, then the no-results item last.
                            LazyColumn(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(top = 12.dp, bottom = 16.dp),
                                reverseLayout = false, // Keeps items in natural order
                                verticalArrangement = Arrangement.spacedBy(16.dp) // Vertical spacing
                            ) {

                                if (state.searchArticleResults.isEmpty().not()) {

                                    item {
                                        // The header colour is borderColor in dark theme and
                                        // textColor in light theme; the page header uses the same
                                        // rule.
                                        val backgroundColor = if (isSystemInDarkTheme()) {
                                            LocalCustomColorPalette.current.borderColor
                                        } else {
                                            LocalCustomColorPalette.current.textColor
                                        }
                                        Text(
                                            text = "Articles",
                                            style = MaterialTheme.typography.labelSmall.copy(
                                                fontWeight = FontWeight.Normal,
                                                fontSize = 14.sp,
                                                letterSpacing = 0.sp,
                                                lineHeight = 19.sp,
                                                color = backgroundColor
                                            )
                                        )
                                    }

                                    // Groups results into rows of at most two; for example, 5
                                    // articles give rows of 2, 2 and 1, so items receives 3.
                                    val articlePairs = state.searchArticleResults.chunked(2)
                                    items(articlePairs.size) {
                                        // ArticleItemContent returns a function that is called at
                                        // once with the LazyItemScope and the row index, which
                                        // picks the pair from articlePairs.
                                        ArticleItemContent(context, articlePairs, viewModel, snackbarHostState, scope)(this, it)
                                    }
                                }
                                if (state.searchPageResults.isEmpty().not()) {

                                    item {
                                        val backgroundColor = if (isSystemInDarkTheme()) {
                                            LocalCustomColorPalette.current.borderColor
                                        } else {
                                            LocalCustomColorPalette.current.textColor
                                        }
                                        Text(
                                            text = "Pages and documents",
                                            style = MaterialTheme.typography.labelSmall.copy(
                                                fontWeight = FontWeight.Normal,
                                                fontSize = 14.sp,
                                                letterSpacing = 0.sp,
                                                lineHeight = 19.sp,
                                                color = backgroundColor
                                            )
                                        )
                                    }

                                    // Pages are paired the same way, so 4 pages give 2 rows.
                                    val pagePairs = state.searchPageResults.chunked(2)
                                    items(pagePairs.size) {
                                        PageItemContent(context, pagePairs, viewModel)(this, it)
                                    }
                                }
                                // Added whatever the results are; whether it draws anything is
                                // decided inside NoResultsItemContent.
                                item {
                                    NoResultsItemContent(viewModel, searchQuery)(this)
                                }
                            }
                        }
                    }
                }

                // Drawn inside the Box over the Column while the flag is set; dismissing clears
                // the flag, and a selection sets the filter indicator and turns null bounds into
                // empty strings before passing them up.
                if (showDatePicker.value) {
                    DateRangePickerView(onDismiss = {
                        showDatePicker.value = false
                    }, startDate = startDate, endDate = endDate, onDateSelected = { newStartDate, newEndDate ->
                        isDateFilterApplied.value = true
                        onDateSelected(newStartDate ?: "", newEndDate ?: "")
                    })
                }
            }
        })
}

// Hides the keyboard and runs the search for the current query
fun searchClick(
    keyboardController: SoftwareKeyboardController?,
    scope: CoroutineScope,
    viewModel: SearchScreenViewModel,
    searchQuery: MutableState<String>,
    selectedCategory: MutableState<Category>,
    startDate: String,
    endDate: String
): () -> Unit = {
    keyboardController?.hide()
    scope.launch {
        // Hides the keyboard first, then launches the search in the given scope, so it is
        // cancelled with that scope; a query of "  Wind Farm " is sent as "wind farm".
        viewModel.performSearch(
            searchQuery.value.lowercase().trim(),
            selectedCategory.value,
            startDate,
            endDate
        )
    }
}
