/*
 * Draws one row of the reorderable topic list from items[index], and skips pinned items entirely,
 * so they get neither card nor divider. The row being dragged is lifted: it is shifted vertically
 * by the drag displacement, drawn above its neighbours and given a highlight background. Every
 * other row stays in place on the theme background, and a divider follows each shown card.
 */
package unnamed

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.sollario.livesdk.data.FollowingSectionData
import com.sollario.livesdk.ui.dragdrop.DragDropListState
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.viewmodels.TopicSelectorViewModel

@Composable
internal fun DragDropListItemContent(
    items: List<FollowingSectionData>,
    topicSelectorViewModel: TopicSelectorViewModel,
    draggable: Boolean,
    dragDropListState: DragDropListState,
    draggedItem: MutableIntState,
    index: Int
) {
    // items[index] throws if index lies outside the list, so callers must pass an index within
    // items.
    val item = items[index]

    // Pinned items are not shown in the draggable list
    if (item.isPinned) return

    val viewModel = topicSelectorViewModel
    TopicCard(
        topicSelectorViewModel = viewModel,
        section = item,
        modifier = Modifier
            .composed {
                // Only the row the drag state currently tracks gets the displacement; other rows
                // get null and so a translation of 0.
                val offsetOrNull =
                    dragDropListState.elementDisplacement.takeIf {
                        dragDropListState.currentIndexOfDraggedItem == index
                    }
                // The z-index and background go by draggedItem, which the drag handler sets to -1
                // when nothing is dragged, so then no row matches; 1000 against 1 keeps the
                // dragged row drawn over the rows it passes.
                Modifier
                    .graphicsLayer {
                        translationY = offsetOrNull ?: 0f
                    }
                    .zIndex(
                        if (draggedItem.intValue == index)
                            1000f
                        else
                            1f
                    )
            }
            .background(
                if (draggedItem.intValue == index) {
                    // Highlight color for the dragged item
                    Color(AndroidColor.parseColor("#EFEFEF"))
                } else {
                    // Standard background color
                    MaterialTheme.colorScheme.background
                },
                RoundedCornerShape(8.dp)
            )
            .fillMaxWidth()
            .padding(2.dp),
        canDrag = draggable,
        onPressed = {}
    )

    // Divider line between list items
    HorizontalDivider(
        modifier = Modifier
            .padding(start = 6.dp, top = 16.dp, end = 6.dp, bottom = 8.dp),
        thickness = 4.dp,
        color = localCustomColorPalette.current.dividerColor
    )
}
