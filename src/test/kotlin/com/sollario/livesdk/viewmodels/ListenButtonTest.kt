package com.sollario.livesdk.viewmodels

import android.os.Looper
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A live card's "listen" button: the article is read back from the store; one with an audio file
 * is played by the audio helper (the banner's view model), one without is read by text-to-speech;
 * a press while playing offers the overlay, the item can be queued behind the current one, and
 * playback pauses and resumes.
 */
@RunWith(RobolectricTestRunner::class)
class ListenButtonTest {
    private val container get() = SollaRioSdk.sollaRioSdkContainer
    private lateinit var live: LiveScreenViewModel
    private lateinit var banner: AudioSheetsViewModel

    @Before
    fun setUp() {
        PlaybackServiceTesting.bind()
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        live = container.liveScreenViewModelFactory.create()
        // A press of an earlier test in this process is still held; the banner skips it as after a cold start.
        banner = AudioSheetsViewModel(container.audioHelper, SollaRioSdk.audioButtonPressedEvent.value != null)
        live.fetchArticlesForSubSection("Latest", "feed-news")
        pumpUntil { cards().isNotEmpty() }
    }

    @After
    fun tearDown() {
        PlaybackServiceTesting.unbind()
        banner.clear()
        System.clearProperty(ContentHosts.PROPERTY)
    }

    private fun cards() = live.mPageCacheLiveData.value?.get("feed-news")?.flatMap { it.articleCards }.orEmpty()

    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "not done in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun anArticleWithAudioPlaysAndOneWithoutIsQueuedAsSpeech() {
        val withAudio = cards().first { !it.audio.isNullOrEmpty() }
        live.pressedAudio(withAudio)
        pumpUntil { banner.audioBannerState.value == AudioBannerStates.AudioBannerPlaying }
        val playing = container.audioHelper.queue.single() as AudioItem
        assertEquals("https://feeds.megaphone.fm/riverside-weekly/ep-3.mp3", playing.audio)

        // Pressed while playing: the overlay asks whether to play now or queue it.
        val withoutAudio = cards().first { it.articleHeadline == "Council approves new library opening hours" }
        live.pressedAudio(withoutAudio)
        pumpUntil { banner.audioBannerState.value == AudioBannerStates.AudioBannerOverLay }
        banner.addToQueue()
        val queue = container.audioHelper.queue
        assertEquals(2, queue.size)
        assertTrue(queue[1] is TTSData)
        assertEquals(AudioBannerStates.AudioBannerPlaying, banner.audioBannerState.value)

        // Paused, then played again from the head of the queue.
        container.audioHelper.pause()
        assertEquals(false, container.audioHelper.isAudioPlaying().value)
        container.audioHelper.play()
        assertEquals(true, container.audioHelper.isAudioPlaying().value)
        assertEquals(playing, container.audioHelper.currentItem)
    }
}
