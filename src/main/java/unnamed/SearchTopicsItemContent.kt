package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.data.FollowingSectionData
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.viewmodels.TopicSelectorViewModel

/**
 * Row content for search results. Cards here are never draggable, and a click gets both the view
 * model and the shared search text.
 */
@Composable
internal fun SearchTopicsItemContent(
    items: List<FollowingSectionData>,
    topicSelectorViewModel: TopicSelectorViewModel,
    searchText: MutableState<TextFieldValue>,
    index: Int
) {
    // index must be within items. Unlike the reorderable list, pinned items are not skipped
    // here.
    val item = items[index]
    val viewModel = topicSelectorViewModel

    TopicCard(
        topicSelectorViewModel = viewModel,
        section = item,
        modifier = Modifier.padding(0.dp),
        canDrag = false,
        onPressed = SearchTopicsItemClick(viewModel, searchText)
    )
    // Divider line between search result items
    HorizontalDivider(
        modifier = Modifier
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
        thickness = 4.dp,
        color = localCustomColorPalette.current.dividerColor
    )
}

/**
 * A search result's click, after its topic was toggled: the results are taken again for the search
 * text, as the field's onValueChange takes them, so the row shows the topic's new state.
 */
private class SearchTopicsItemClick(
    private val viewModel: TopicSelectorViewModel,
    private val searchText: MutableState<TextFieldValue>
) : () -> Unit {
    override fun invoke() {
        viewModel.searchList.clear()
        viewModel.searchList.addAll(
            viewModel.sectionsList.filter { section ->
                section.subSectionName?.contains(searchText.value.text, ignoreCase = true) == true ||
                    section.sectionName.contains(searchText.value.text, ignoreCase = true)
            }
        )
    }
}
