package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.layout.LayoutCoordinates

/** Records the laid-out width of the topic tab title at [index], for the tab indicator. */
internal class TopicTabWidthListener(
    private val textWidths: List<MutableFloatState>,
    private val index: Int
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        textWidths[index].floatValue = coordinates.size.width.toFloat()
    }
}
