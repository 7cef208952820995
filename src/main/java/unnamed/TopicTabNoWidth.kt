package unnamed

import androidx.compose.ui.layout.LayoutCoordinates

/** A topic tab title with no width entry: its position is not recorded. */
internal object TopicTabNoWidth : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {}
}
