/*
 * Forwards gallery navigation events to openGallery with the image JSON and index; other screen
 * events are ignored.
 */
package unnamed

import com.sollario.livesdk.presentation.ScreenEvents
import kotlinx.coroutines.flow.FlowCollector

class ArticleViewerGalleryCollector(
    private val openGallery: (String, String) -> Unit
) : FlowCollector<ScreenEvents> {
    override suspend fun emit(events: ScreenEvents) {
        if (events is ScreenEvents.NavigateToGallery) {
            openGallery(events.imageJson, events.imageIndex)
        }
    }
}
