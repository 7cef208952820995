package com.sollario.livesdk.screens

import android.app.Application
import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.LiveData
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.SollaRioSdk
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.ContinuationInterceptor

/**
 * Hosts a screen in a plain ComponentActivity, or the activity class given, (registered with Robolectric's package manager, as the
 * app's manifest has none), for a compose rule made with createEmptyComposeRule; and waits on the main
 * looper for answers that arrive through it.
 */
object ComposeTesting {

    fun launch(content: @Composable () -> Unit): ActivityScenario<ComponentActivity> = launch(ComponentActivity::class.java, content)

    fun <A : ComponentActivity> launch(activity: Class<A>, content: @Composable () -> Unit): ActivityScenario<A> {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, activity))
        return ActivityScenario.launch(activity).onActivity { it.setContent(content = content) }
    }

    fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "not done in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * The main thread as Compose and LiveData find it on a device, for a test with a compose rule:
     * - Robolectric empties the main looper between tests. A dispatch that Compose's UI dispatcher had posted is lost
     *   with it, and the dispatcher, which thinks it still waits, posts no other: later snapshot changes are never
     *   applied and Compose never gets idle. Its dispatch is posted again.
     * - Under the compose rule, effects resume on the thread that ended their wait (Room's, the network's), where on
     *   a device they come back to the main one: LiveData takes that thread for the main one.
     * - A coroutine of an earlier test (the tracking systems' own) that fails late is not laid at this test's door
     *   (kotlinx-coroutines-test's catchNonTestRelatedExceptions, internal in its 1.7 line).
     * - The SDK object's audio event, which a new process starts without, holds no item pressed in an earlier test: a
     *   new MainActivity's banner would play it again (its title then stood beside a search result of the same name).
     */
    class MainThreadRule : ExternalResource() {
        init {
            Class.forName("kotlinx.coroutines.test.TestScopeKt")
                .getMethod("setCatchNonTestRelatedExceptions", Boolean::class.javaPrimitiveType).invoke(null, false)
        }

        override fun before() {
            val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
            val dispatch = dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
            val main = Handler(Looper.getMainLooper())
            main.post(dispatch as Runnable)
            ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
                override fun executeOnDiskIO(runnable: Runnable) = Thread(runnable).start()
                override fun postToMainThread(runnable: Runnable) { main.post(runnable) }
                override fun isMainThread() = true
            })
            val event = SollaRioSdk.audioButtonPressedEvent
            LiveData::class.java.getDeclaredField("mData").apply { isAccessible = true }
                .set(event, LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null))
            LiveData::class.java.getDeclaredField("mVersion").apply { isAccessible = true }.setInt(event, -1)
        }

        override fun after() = ArchTaskExecutor.getInstance().setDelegate(null)
    }
}
