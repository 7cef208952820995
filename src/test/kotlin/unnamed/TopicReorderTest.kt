package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.bus.TopicSelectorEventBus
import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent
import com.sollario.livesdk.data.FollowingSectionData
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.data.storeTopics
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.livesdk.util.shared.SdkSdkSharedPrefsHelperImpl
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The topic selector's "Following" list: a long-pressed topic dragged below the next one moves there. */
// A tall screen, so every topic row is laid out.
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class TopicReorderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    private fun topic(text: String) = compose.onNodeWithText(text, substring = true, useUnmergedTree = true)

    @Test
    fun aLongPressedTopicDraggedBelowTheNextMovesThere() {
        val viewModel = SollaRioSdk.sollaRioSdkContainer.topicSelectorViewModelFactory.create()
        val topics = viewModel.followingList.apply {
            clear()
            addAll(listOf(FollowingSectionData("Sport"), FollowingSectionData("Culture"), FollowingSectionData("Travel")))
        }
        // The drop stores the new order and then says so on the topic bus. The store outlives the test's
        // application (a write left half done holds it for every later test): the test waits for the write, reads
        // the order stored, then empties the store again.
        val updates = mutableListOf<TopicSelectorUpdateEvent>()
        val listening = CoroutineScope(Dispatchers.Unconfined).launch { TopicSelectorEventBus.topicSelectorUpdateEvents().collect { updates.add(it) } }
        val screen = ComposeTesting.launch {
            DragDropList(ApplicationProvider.getApplicationContext(), viewModel, true, topics) { from, to ->
                topics.add(to, topics.removeAt(from))
            }
        }
        val row = topic("Culture").fetchSemanticsNode().boundsInRoot.top - topic("Sport").fetchSemanticsNode().boundsInRoot.top
        // The long press's timeout is a delay on the test's clock; then three quarters of a row down.
        topic("Sport").performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1_000)
        repeat(6) {
            topic("Sport").performTouchInput { moveBy(Offset(0f, row / 8)) }
            compose.waitForIdle()
        }
        topic("Sport").performTouchInput { up() }
        compose.waitForIdle()
        assertEquals(listOf("Culture", "Sport", "Travel"), topics.map { it.sectionName })
        ComposeTesting.pumpUntil { updates.isNotEmpty() }
        listening.cancel()
        val stored = awaitWithMainLooper {
            SdkSdkSharedPrefsHelperImpl(ApplicationProvider.getApplicationContext()).getPreference(stringPreferencesKey(SharedPrefsConstants.TOPIC_PREFS_KEY.name), "").first()
        }
        assertEquals(listOf("Culture", "Sport", "Travel"), Gson().fromJson(stored, Array<FollowingSectionData>::class.java).map { it.sectionName })
        storeTopics("")
        screen.close()
    }
}
