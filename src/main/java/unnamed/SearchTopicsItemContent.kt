package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.data.FollowingSectionData
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.viewmodels.TopicSelectorViewModel

/**
 * Row content for search results. Cards here are never draggable, and a click does nothing.
 */
@Composable
internal fun SearchTopicsItemContent(
    items: List<FollowingSectionData>,
    topicSelectorViewModel: TopicSelectorViewModel,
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
        onPressed = {}
    )
    // Divider line between search result items
    HorizontalDivider(
        modifier = Modifier
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
        thickness = 4.dp,
        color = localCustomColorPalette.current.dividerColor
    )
}
