package com.sollario.livesdk.ui.audio

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.livesdk.ui.shared.AudioSheets
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import kotlinx.coroutines.flow.last
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The audio banner, overlay and queue as the app's base screen hosts them, over the playback service: a
 * listen press plays in the banner, which pauses and plays; a second press offers the overlay, which
 * queues it; the queue opens from the banner and seeks the episode and skips to the next. In the queue a queued row is removed and the
 * playing one skipped, and a queued row dragged below another after a long press is moved after it.
 */
@RunWith(RobolectricTestRunner::class)
class AudioBannerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    private val helper get() = SollaRioSdk.sollaRioSdkContainer.audioHelper
    private lateinit var banner: AudioSheetsViewModel

    // The playback service's player fetches the episode's own URL through ContentHosts, from the content server.
    private val first = AudioItem("The bridge question", 760, "00:12:40", "https://feeds.megaphone.fm/riverside-weekly/ep-1.mp3",
        "Riverside Gazette", null, "Riverside Weekly", "audio_podcast")
    private val second = AudioItem("Library late nights", 555, "00:09:15", "https://feeds.megaphone.fm/riverside-weekly/ep-2.mp3",
        "Riverside Gazette", null, "Riverside Weekly", "audio_podcast")

    @Before
    fun setUp() {
        PlaybackServiceTesting.bind()
        val config = (await { SollaRioSdk.sollaRioSdkContainer.getAppConfigUseCase("demo", 1L).last() } as Resource.Success<AppConfig>).data!!
        // A press of an earlier test in this process is still held; the banner skips it as after a cold start.
        banner = AudioSheetsViewModel(helper, SollaRioSdk.audioButtonPressedEvent.value != null)
        ComposeTesting.launch {
            val state = banner.audioBannerState.observeAsState()
            AudioSheets(banner, helper, true, PaddingValues()) { }
            AudioOverlay(config, banner, helper)
            if (state.value == AudioBannerStates.AudioBannerDetails) AudioQueue(banner, helper)
        }
    }

    @After
    fun tearDown() {
        banner.clear()
        helper.reset()
        PlaybackServiceTesting.unbind()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aListenPressPlaysInTheBannerAndASecondIsQueuedAndTheFirstSeekedAndSkipped() {
        SollaRioSdk.audioButtonPressed(first)
        ComposeTesting.pumpUntil { helper.isAudioPlaying().value == true && shown("The bridge question") }
        assertEquals(first, helper.currentItem)
        // A second into the 120 s episode (the test's clock stands still), the banner's bar has barely begun.
        helper.getAudioController(first)?.seekTo(1_045)
        fun bar() = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo]
        ComposeTesting.pumpUntil { bar().current > 0f }
        assertEquals(0f..120f, bar().range)
        assertEquals(1.045f, bar().current, 0.001f)

        compose.onNodeWithContentDescription("Pause").performClick()
        ComposeTesting.pumpUntil { helper.isAudioPlaying().value == false }
        compose.onNodeWithContentDescription("Play").performClick()
        ComposeTesting.pumpUntil { helper.isAudioPlaying().value == true }

        SollaRioSdk.audioButtonPressed(second)
        ComposeTesting.pumpUntil { shown("Add to queue") }
        compose.onNodeWithText("Add to queue").performClick()
        ComposeTesting.pumpUntil { helper.queue.toList() == listOf(first, second) }

        // The banner opens the queue.
        compose.onNodeWithText("The bridge question").performClick()
        ComposeTesting.pumpUntil { banner.audioBannerState.value == AudioBannerStates.AudioBannerDetails }
        // Paused, its slider (in seconds) seeks the episode in the playback service's player.
        helper.pause()
        ComposeTesting.pumpUntil { helper.getAudioController(first)?.isPlaying() == false }
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).onLast()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(95f) }
        ComposeTesting.pumpUntil { helper.getAudioController(first)?.getCurrentPosition() == 95_000L }
        helper.skip(1)
        ComposeTesting.pumpUntil { helper.queue.toList() == listOf(second) && helper.getAudioController(second)?.getCurrentItem() == second }
    }

    private val third = AudioItem("Ready for the storms", 842, "00:14:02", "https://feeds.megaphone.fm/riverside-weekly/ep-3.mp3",
        "Riverside Gazette", null, "Riverside Weekly", "audio_podcast")

    /** The first episode plays, the other two are queued (as the overlay's "Add to queue" does) and the queue opens. */
    private fun openQueueOfThree() {
        SollaRioSdk.audioButtonPressed(first)
        ComposeTesting.pumpUntil { helper.isAudioPlaying().value == true && shown("The bridge question") }
        helper.audioPressed(second, false)
        helper.audioPressed(third, false)
        compose.onNodeWithText("The bridge question").performClick()
        ComposeTesting.pumpUntil { shown("Library late nights") && shown("Ready for the storms") }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun theQueueRemovesAQueuedItemAndSkipsThePlayingOne() {
        openQueueOfThree()

        // Each row's "Remove": a queued one leaves the queue, the playing one is skipped.
        compose.onAllNodesWithText("Remove")[1].performClick()
        ComposeTesting.pumpUntil { helper.queue.toList() == listOf(first, third) && !shown("Library late nights") }
        compose.onAllNodesWithText("Remove")[0].performClick()
        ComposeTesting.pumpUntil { helper.queue.toList() == listOf(third) }
        assertEquals(third, helper.currentItem)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun skippingThePlayingOneOfThreePlaysTheNextInTheQueue() {
        openQueueOfThree()

        compose.onAllNodesWithText("Remove")[0].performClick()
        ComposeTesting.pumpUntil { helper.queue.toList() == listOf(second, third) }
        assertEquals(second, helper.getAudioController(second)?.getCurrentItem())
        assertEquals(listOf(second, third), helper.getAudioController(second)?.getQueue())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aLongPressDragsAQueuedRowBelowAnother() {
        openQueueOfThree()
        // The rows' texts are merged into the sheet's node, so they are found in the unmerged tree.
        fun row(title: String) = compose.onNodeWithText(title, useUnmergedTree = true)

        // The long press's timeout is a delay on the test's clock; then the row (258px here) is moved down 200px.
        row("Library late nights").performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1_000)
        repeat(8) {
            row("Library late nights").performTouchInput { moveBy(Offset(0f, 25f)) }
            compose.waitForIdle()
        }
        row("Library late nights").performTouchInput { up() }
        ComposeTesting.pumpUntil { helper.queue.toList() == listOf(first, third, second) }
    }
}
