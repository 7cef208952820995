/*
 * Builds a Compose screen where the user follows, unfollows and reorders topic sections across
 * three pager pages: all topics, followed and not followed. TopicSelector owns the pager and tab
 * row and creates one view model, which first loads sections from config and then loads the stored
 * followed set. Each page shows a ToggleAll row and a DragDropList over one of the view model's
 * lists, except that the followed page shows an empty state when nothing is followed. DragDropList
 * adds long-press dragging, scrolling near the list edges and a save when a drag ends.
 * SearchTopicsScreen opens a full-screen dialog that refills the view model's searchList as the
 * user types, so the pages, the search and the toggle actions all share and change the view
 * model's lists.
 */
package unnamed

import android.content.Context
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.FollowingSectionData
import com.sollario.livesdk.screens.topicselector.NoTopicsSelectedScreen
import com.sollario.livesdk.ui.dragdrop.rememberDragDropListState
import com.sollario.livesdk.ui.shared.SettingsSubscreenDescription
import com.sollario.livesdk.ui.shared.SettingsSubscreenTitle
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.TopicSelectorViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Top-level screen. When showHeader is true, a row with back and search icons appears above the
 * title. appConfig only matters in light theme. Tab clicks scroll the pager, and the pager's
 * current page is copied into selectedTabIndex, so the tabs and pages stay in step.
 */
@Composable
fun TopicSelector(
    showHeader: Boolean, appConfig: AppConfig?
) {
    val coroutineScope = rememberCoroutineScope()
    // The collector below writes this value, but the tab row reads pagerState.currentPage
    // directly.
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    val showSearch = remember { mutableStateOf(false) }
    // The three titles set both the page count and the tab order: index 0 is all topics, 1 is
    // following and 2 is not following, matching the branches of the when in the pager.
    val titles = listOf(
        TranslateString.getTranslation(stringResource(R.string.ps_all_topics)), TranslateString.getTranslation(stringResource(R.string.ps_following)), TranslateString.getTranslation(stringResource(R.string.ps_not_following))
    )

    // pageCount is a lambda over titles.size, so the pager has three pages here.
    val pagerState = rememberPagerState(pageCount = titles::size)
    // snapshotFlow turns reads of currentPage into a flow that emits on each page change. Because
    // it is keyed on pagerState, the collector restarts only if a new pager state is created.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { page ->
            selectedTabIndex.intValue = page
        }
    }
    val context = LocalContext.current
    // remember keeps one view model instance across recompositions; without it, each recomposition
    // would create a new model from the factory and the loaded lists would be lost.
    val topicSelectorViewModel = remember { SollaRioSdk.sollaRioSdkContainer.topicSelectorViewModelFactory.create() }

    // These defaults are replaced only in light theme when the config flag is true. Because the
    // check compares with true, a null appConfig or any null step in the chain keeps the defaults.
    var tabBackground = MaterialTheme.colorScheme.background
    var tabTextColor = LocalCustomColorPalette.current.textColor
    var tabUnderLineColor = MaterialTheme.colorScheme.primary
    if (!isSystemInDarkTheme()) {
        if (appConfig?.app?.theme?.useinvertedribboncolors == true) {
            tabBackground = MaterialTheme.colorScheme.primary
            tabTextColor = LocalCustomColorPalette.current.inverseTextColor
            tabUnderLineColor = Color.White
        }
    }

    // Keyed on a constant, so this runs once when the screen enters composition. The config
    // sections are requested before the stored followed sections are loaded.
    LaunchedEffect(true) {
        topicSelectorViewModel.getSectionsFromConfig()
        topicSelectorViewModel.loadFollowedSections(context)
    }
    // The dispatcher is null when no owner is provided, and then the back icon does nothing.
    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val backPressHandler = remember {
        {
            onBackPressedDispatcher?.onBackPressed() // For system back navigation
        }
    }

    // One float state is created per title, so textWidths[i] belongs to tab i. The list is built
    // once and passed whole to every tab.
    val textWidths = remember { titles.map { mutableFloatStateOf(0f) } }

    Column(modifier = Modifier
        .fillMaxSize()
        .padding(horizontal = 0.dp, vertical = 16.dp)
        .background(MaterialTheme.colorScheme.background)){
        // Always called, but it draws nothing unless showSearch is true. The same callback hides
        // it again, both from its back icon and from the dialog's own dismiss request.
        SearchTopicsScreen(topicSelectorViewModel, showSearch.value) {
            showSearch.value = false
        }
        if (showHeader) {
            Row(
                modifier =
                    Modifier
                        .padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.back),
                    contentDescription = "Back",
                    modifier =
                        Modifier
                            .clickable{ backPressHandler() }
                            .padding(horizontal = 16.dp, vertical = 0.dp)
                            .weight(0.1f),
                    tint = LocalCustomColorPalette.current.iconTintColor
                )
                // The weights 0.1, 0.6 and 0.1 split the row between back, space and search, which
                // pushes the search icon toward the end.
                Spacer(modifier = Modifier
                    .weight(0.6f)
                    .size(16.dp))
                Icon(
                    painter = painterResource(R.drawable.search_icon),
                    contentDescription = "Search",
                    modifier =
                        Modifier
                            .clickable{ showSearch.value = true }
                            .padding(horizontal = 8.dp, vertical = 0.dp)
                            .weight(0.1f),
                    tint = LocalCustomColorPalette.current.iconTintColor
                )
            }
        }

        // ?.let leaves out the title entirely when no translation is returned; the description
        // below does the same.
        TranslateString.getTranslation(stringResource(R.string.ps_my_topics))?.let {
            SettingsSubscreenTitle(
                title = it,
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }

        TranslateString.getTranslation(stringResource(R.string.ps_choose_your_topics))?.let {
            SettingsSubscreenDescription(
                description = it,
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 0.dp)
            )
        }


        ScrollableTabRow(
            edgePadding = 0.dp, // Start padding
            selectedTabIndex = pagerState.currentPage,
            modifier = Modifier
                .padding(top = 15.dp)
                .fillMaxWidth()
                .height(35.dp),
            containerColor = tabBackground, // Color for the entire TabRow background
            contentColor = tabTextColor,
            indicator = { tabPositions ->
                if (titles.size > pagerState.currentPage) {
                    // This is reached only while currentPage is below titles.size, so indexing
                    // tabPositions with it stays in range.
                    Canvas(
                        modifier =
                            with(TabRowDefaults) {
                                Modifier
                                    .tabIndicatorOffset(
                                        tabPositions[pagerState.currentPage]
                                    )
                            },
                        onDraw = {
                            val h = size.height
                            val w = size.width
                            if (pagerState.currentPage <= 2) {
                                // The canvas is already offset and sized to the selected tab, so
                                // the line spans its full width. The line sits 5 px
                                // above the bottom with an 8 px stroke.
                                val pageWidth = size.width
                                // Worked example: for a canvas height h of 100 px, the line runs
                                // at y = 95, and the 8 px stroke covers about y 91 to 99.
                                drawLine(
                                    color = tabUnderLineColor,
                                    start =
                                        androidx.compose.ui.geometry
                                            .Offset(
                                                0f,
                                                h -
                                                    5 // Space below text
                                            ),
                                    end =
                                        androidx.compose.ui.geometry
                                            .Offset(
                                                pageWidth,
                                                h - 5
                                            ),
                                    strokeWidth = 8f// Thickness of the underline
                                )
                            }
                        }
                    )
                }
            },
            tabs = {
                titles.forEachIndexed { index, title ->
                    Tab(
                        selected = pagerState.currentPage == index,
                        onClick = {
                            coroutineScope.launch {
                                // scrollToPage jumps without animation. It is a suspend call, so
                                // it runs in a coroutine from the composition-scoped scope.
                                pagerState.scrollToPage(index)
                            }
                        },
                        text = {
                            // Remembers each tab's measured text width
                            TopicTabTitle(title, titles, index, textWidths)
                        }
                    )
                }
            }
        )

        // With userScrollEnabled false, swiping does not change the page; only the tabs and the
        // empty-state callback do.
        HorizontalPager(state = pagerState, pageSpacing = 0.dp, userScrollEnabled = false) { page ->
            when (page) {
                // The all-topics page offers follow-all, and its list is passed with draggable
                // false.
                0 -> {
                    Column() {
                        ToggleAll(true, topicSelectorViewModel)
                        DragDropList(context, topicSelectorViewModel, false, topicSelectorViewModel.sectionsList) { fromIndex, toIndex ->
                            val removedItem = topicSelectorViewModel.sectionsList.removeAt(fromIndex)
                            removedItem.following = false
                            topicSelectorViewModel.sectionsList.add(toIndex, removedItem)
                        }
                    }

                }

                // When nothing is followed, a 0.1-weight spacer sits above an empty-state column
                // of weight 0.7. Its action jumps back to page 0.
                1 -> {
                    Column {
                        if (topicSelectorViewModel.followingList.isEmpty()) {
                            Spacer(modifier = Modifier.weight(0.1f))
                            Column(modifier = Modifier.weight(0.7f)) {
                                NoTopicsSelectedScreen() { coroutineScope.launch { pagerState.scrollToPage(0) } }
                            }
                        } else {
                            ToggleAll(false, topicSelectorViewModel)
                            // This is the only list passed with draggable true. Remove-then-insert
                            // reorders the list in place; for example, moving index 0 to 2 in [A,
                            // B, C, D] gives [B, C, A, D], because index 2 is counted after the
                            // removal.
                            DragDropList(context, topicSelectorViewModel, true, topicSelectorViewModel.followingList) { fromIndex, toIndex ->
                                val temp = topicSelectorViewModel.followingList
                                val removedItem = temp.removeAt(fromIndex)
                                temp.add(toIndex, removedItem)
                            }
                        }
                    }
                }

                // The not-following page offers follow-all, and its list is passed with draggable
                // false.
                2 -> {
                    Column {
                        ToggleAll(true, topicSelectorViewModel)
                        DragDropList(context, topicSelectorViewModel, false, topicSelectorViewModel.unFollowingList) { fromIndex, toIndex ->
                            val temp = topicSelectorViewModel.unFollowingList
                            val removedItem = temp.removeAt(fromIndex)
                            removedItem.following = true
                            temp.add(toIndex, removedItem)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the items in a LazyColumn whose scroll state belongs to the drag-drop state, so one object
 * handles both item moves and edge scrolling. When draggable is true, a long press starts a drag,
 * each movement is passed to the state, and the end of a drag that began on an item stores the
 * followed list through the view model. A null items list shows no rows.
 */
@Composable
fun DragDropList(
    context: Context,
    topicSelectorViewModel: TopicSelectorViewModel,
    draggable: Boolean = false,
    items: List<FollowingSectionData>?,
    modifier: Modifier = Modifier,
    onMove: (Int, Int) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // Holds the coroutine that is currently scrolling the list, so that no new edge scroll starts
    // while one is still active.
    val overScrollJob = remember { mutableStateOf<Job?>(null) }
    val dragDropListState = rememberDragDropListState(onMove = onMove)
    // -1 means no drag is in progress. It is set on drag start, reset to -1 on drag end or cancel,
    // and passed to every row.
    val draggedIndex = remember { mutableIntStateOf(-1) }
    LazyColumn(
        modifier =
            modifier
                .pointerInput(Unit) {
                    // With draggable false, no gesture detector is installed, so rows cannot be
                    // dragged.
                    if (draggable) {
                        detectDragGesturesAfterLongPress(
                            onDragStart = { offset ->
                                dragDropListState.onDragStart(offset)
                                val index = dragDropListState.draggingItemIndex
                                if (index != null) {
                                    // This is set only when the state reports an item under the
                                    // touch point. A long press on empty space leaves -1, so the
                                    // drag end below stores nothing.
                                    draggedIndex.intValue = index // Update dragged index
                                }
                            },
                            onDragEnd = {
                                dragDropListState.onDragEnd()
                                if (draggedIndex.intValue != -1) {
                                    // Stores after every completed drag that began on an item,
                                    // even when the item ends where it started. A cancelled drag
                                    // does not store.
                                    topicSelectorViewModel.storeFollowedList(context)
                                }
                                draggedIndex.intValue = -1 // Reset dragged index
                            },
                            onDragCancel = {
                                dragDropListState.onDragCancel()
                                draggedIndex.intValue = -1 // Reset dragged index
                            },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                dragDropListState.onDrag(dragAmount)
                                if (overScrollJob.value?.isActive == true) return@detectDragGesturesAfterLongPress
                                dragDropListState
                                    .checkForOverScroll()
                                    .takeIf { it != 0f }
                                    ?.let { overScrollValue ->
                                        overScrollJob.value =
                                            coroutineScope.launch {
                                                // A non-zero result from checkForOverScroll is
                                                // scrolled by that amount in a new coroutine. The
                                                // job is kept so that later drag steps return early
                                                // until this scroll finishes.
                                                dragDropListState.lazyListState.scrollBy(overScrollValue)
                                            }
                                    }
                                    ?: run {
                                        // A zero result cancels any edge scroll still running.
                                        overScrollJob.value?.cancel()
                                    }
                            }
                        )
                    }
                }.fillMaxSize()
                .padding(start = 10.dp, top = 10.dp, end = 10.dp),
        state = dragDropListState.lazyListState
    ) {
        // Each row gets the whole list and its own index rather than the single item.
        itemsIndexed(items ?: emptyList()) { index, _ ->
            DragDropListItemContent(items!!, topicSelectorViewModel, draggable, dragDropListState, draggedIndex, index)
        }
    }
}

/**
 * The icon, label and colour follow the section's following flag. A followed section shows the
 * delete icon, the unfollow label and the red text colour; any other section, including a null
 * one, shows the add icon and the follow label. With hasToggleAction false, the name text is
 * hidden, the label is put inside the ps_all format, and a click only calls onPressed. canDrag
 * adds a drag handle on the right.
 */
@Composable
fun TopicCard(
    topicSelectorViewModel: TopicSelectorViewModel,
    section: FollowingSectionData?,
    modifier: Modifier,
    canDrag: Boolean = true,
    hasToggleAction: Boolean = true,
    onPressed: () -> Unit
) {
    val context = LocalContext.current
    val isFollow: Boolean? = section?.following
    val addButtonImage = if (isFollow == true) R.drawable.delete_circle else R.drawable.add_circle
    var buttonLabel = if (isFollow == true) TranslateString.getTranslation(stringResource(R.string.ps_unfollow)) else TranslateString.getTranslation(stringResource(R.string.ps_follow))
    if (!hasToggleAction) {
        // The follow or unfollow label becomes the argument of the ps_all format string; a null
        // label is passed as an empty string.
        buttonLabel = TranslateString.getTranslation(stringResource(R.string.ps_all, buttonLabel ?: "")).toString()
    }
    val textColor = if (isFollow == true) LocalCustomColorPalette.current.secondaryRedTextColor else LocalCustomColorPalette.current.textColor
    Card(
        modifier = modifier,
        shape = RectangleShape,
        colors =
            CardDefaults
                .cardColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(0.9f)
            ) {
                // Without a subsection name only the section name is shown, and the dash here is
                // what BoldBeforeDashItalicAfterText splits on.
                val text = section?.subSectionName?.let { "$it-${section.sectionName}" } ?: section?.sectionName.orEmpty()
                // Example: subsection "Football" with section "Sport" gives "Football-Sport",
                // which is shown as bold "Football", then " - ", then "Sport" at normal weight.
                if (hasToggleAction) BoldBeforeDashItalicAfterText(text)
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp)
                            .clickable {
                                if (hasToggleAction) {
                                    // The view model flips the row, moves it between the following
                                    // lists and stores the choice before onPressed runs.
                                    section?.let { topicSelectorViewModel.toggleFollowing(it, context) }
                                    // onPressed runs after toggleFollowing returns, and it runs
                                    // even when section is null.
                                    onPressed()
                                } else onPressed()
                            },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(addButtonImage),
                        contentDescription = buttonLabel,
                        modifier =
                            Modifier
                                .size(24.dp)
                                .padding(end = 8.dp),
                        tint = textColor
                    )
                    if (buttonLabel != null) {
                        Text(
                            text = buttonLabel,
                            color = textColor,
                            fontSize = 12.sp,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            // The drag handle takes 0.1 of the row width, beside the text column's 0.9.
            if (canDrag) {
                Icon(
                    painter = painterResource(R.drawable.queue_icon),
                    contentDescription = "Draggable Content",
                    modifier =
                        Modifier
                            .weight(0.1f)
                            .padding(end = 16.dp),
                    tint = Color(android.graphics.Color.parseColor("#d7d7d7"))
                )
            }
        }
    }
}

/**
 * Splits at the first dash only, so later dashes stay in the second part: "A-B-C" shows bold "A",
 * then " - ", then "B-C" at normal weight. Text without a dash is all bold. split always returns
 * at least one element, so the first check always passes, and an empty string gives an empty bold
 * span.
 */
@Composable
fun BoldBeforeDashItalicAfterText(text: String, modifier: Modifier = Modifier) {
    val parts = text.split("-", limit = 2) // Split at first dash

    val annotatedText =
        buildAnnotatedString {
            if (parts.isNotEmpty()) {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(parts[0]) // Bold text before dash
                }
            }
            if (parts.size > 1) {
                append(" - ")
                withStyle(SpanStyle(fontWeight = FontWeight.Normal)) {
                    append(parts[1]) // Normal-weight text after dash
                }
            }
        }
    Text(
        text = annotatedText,
        modifier = modifier,
        fontSize = 16.sp,
        lineHeight = 23.sp
    )
}

/**
 * Shows a dialog that fills the screen width, because usePlatformDefaultWidth is false. Each edit
 * to the text clears the view model's searchList and refills it with the sections from
 * sectionsList that match. Results are listed only while the text is not empty. The search text
 * stays remembered while the dialog is hidden.
 */
@Composable
fun SearchTopicsScreen(
    topicSelectorViewModel: TopicSelectorViewModel, showSearch: Boolean, dismissed: () -> Unit
) {
    val searchText = remember { mutableStateOf(TextFieldValue()) }
    // Holds the searchList reference taken at first composition. The filter below changes that
    // same list in place with clear and addAll instead of assigning a new list.
    val searchList = remember { mutableStateOf(topicSelectorViewModel.searchList) }
    if (showSearch) Dialog(onDismissRequest = { dismissed() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(16.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Icon(
                    painter = painterResource(R.drawable.back),
                    contentDescription = "Back",
                    modifier =
                        Modifier
                            .padding(end = 8.dp)
                            .clickable { dismissed() },
                    tint = LocalCustomColorPalette.current.iconTintColor
                )
                Spacer(modifier = Modifier.weight(1f))
                TranslateString.getTranslation(stringResource(R.string.ps_search_topic))?.let {
                    Text(
                        text = it,
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                Spacer(modifier = Modifier.weight(1f)) // Empty space for balance
            }
            // A section matches if its subsection name or its section name contains the text,
            // ignoring case. For example, "ball" matches subsection "Football" and also a section
            // named "Baseball". An empty query matches every section, since contains("") is true,
            // but the list below is hidden in that case.
            OutlinedTextField(
                value = searchText.value,
                onValueChange = { newValue ->
                    searchText.value = newValue
                    topicSelectorViewModel.searchList.clear()
                    topicSelectorViewModel.searchList.addAll(
                        topicSelectorViewModel.sectionsList.filter { section ->
                            section.subSectionName?.contains(newValue.text, ignoreCase = true) == true ||
                                section.sectionName.contains(newValue.text, ignoreCase = true)
                        }
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = "Search") },
                maxLines = 1,
                minLines = 1
            )
            // A 1 dp divider line, drawn as a full-width Spacer with a background colour.
            Spacer(modifier =  Modifier.fillMaxWidth().height(1.dp).background(LocalCustomColorPalette.current.dividerColor))
            Spacer(modifier =  Modifier.height(14.dp))
            LazyColumn {
                if (searchText.value.text.isNotEmpty()) {
                    items(searchList.value.size) { index ->
                        SearchTopicsItemContent(searchList.value, topicSelectorViewModel, searchText, index)
                    }
                }
            }
        }
    }
}

/**
 * When follow is true, the row shows the add icon, the follow-all label and the normal colour, and
 * a click calls followAllSections. When follow is false, it shows the delete icon, the
 * unfollow-all label and the red colour, and a click calls unFollowAllSections. The icon's content
 * description uses the single follow or unfollow label, while the visible text uses the all label.
 * A 4 dp divider comes after the row.
 */
@Composable
fun ToggleAll(follow: Boolean, topicSelectorViewModel: TopicSelectorViewModel) {
    val context = LocalContext.current
    val addButtonImage = if (!follow) R.drawable.delete_circle else R.drawable.add_circle
    val buttonLabelHelper1 = if (!follow) TranslateString.getTranslation(stringResource(R.string.ps_unfollow)) else TranslateString.getTranslation(stringResource(R.string.ps_follow))
    val textColorHelper = if (!follow) LocalCustomColorPalette.current.secondaryRedTextColor else LocalCustomColorPalette.current.textColor
    val buttonLabelHelper2 = if (follow) TranslateString.getTranslation(stringResource(R.string.ps_follow_all)) else TranslateString.getTranslation(stringResource(R.string.ps_unfollow_all))

    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .clickable {
                    if (follow) topicSelectorViewModel.followAllSections(context)
                    else topicSelectorViewModel.unFollowAllSections(context)
                },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(addButtonImage),
            contentDescription = buttonLabelHelper1,
            modifier =
                Modifier
                    .size(24.dp)
                    .padding(end = 8.dp),
            tint = textColorHelper
        )
        // The visible label is left out when its translation is null.
        if (buttonLabelHelper2 != null) {
            TranslateString.getTranslation(buttonLabelHelper2)?.let {
                Text(
                    text = it,
                    color = textColorHelper,
                    fontSize = 12.sp,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), thickness = 4.dp, color = LocalCustomColorPalette.current.dividerColor
    )
}
