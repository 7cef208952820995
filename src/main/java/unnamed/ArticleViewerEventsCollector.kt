/*
 * Mirrors action bar status events into the showActionBar state and ignores every other screen
 * event type.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.sollario.livesdk.presentation.ScreenEvents
import kotlinx.coroutines.flow.FlowCollector

class ArticleViewerEventsCollector(
    private val showActionBar: MutableState<Boolean>
) : FlowCollector<ScreenEvents> {
    override suspend fun emit(events: ScreenEvents) {
        if (events is ScreenEvents.SendActionBarStatus) {
            showActionBar.value = events.status
        }
    }
}
