package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.sp

private class TopicTabTitle(
    private val title: String?,
    private val tabs: List<String>,
    private val index: Int,
    private val textWidths: List<MutableFloatState>
) : @Composable
() -> Unit {

    @Composable
    override fun invoke() {
        // A null title shows as empty text. TopicTabWidthListener is attached only when index <
        // tabs.size; otherwise TopicTabNoWidth takes the position callback.
        Text(
            title ?: "",
            modifier = if (tabs.size > index) Modifier.onGloballyPositioned(
                TopicTabWidthListener(
                    textWidths,
                    index
                )
            ) else Modifier.onGloballyPositioned(TopicTabNoWidth),
            fontSize = 13.sp,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
