/*
 * Shows a tab title in 13sp body text, with an empty string for a null title. Only when index is
 * within tabs does it pass a width listener for that index to onGloballyPositioned; otherwise it
 * passes TopicTabNoWidth.
 */
package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.sp

@Composable
internal fun TopicTabTitle(
    title: String?,
    tabs: List<String?>,
    index: Int,
    textWidths: List<MutableFloatState>
) {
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
