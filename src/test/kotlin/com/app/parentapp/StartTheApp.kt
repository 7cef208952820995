package com.app.parentapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.screens.ComposeTesting
import com.app.parentapp.viewmodels.AppCodeScreenViewModel
import com.app.parentapp.logins.TestKeyStore
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentHosts
import com.sollario.stubs.ContentServer
import com.sollario.stubs.PlayStoreBilling
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README, "Starting the app"), not a test of the suite: starts the content server
 * stand-in, opens the launcher activity the manifest names as a user opens the app, types the short
 * code (system property `app.shortCode`, `demo` when none is given), prints what each screen shows
 * until MainActivity is up, and saves a PNG of it (`app.screenshot`, by default
 * `target/main-screen.png`). On a code no publication has, it ends once the code screen says so.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTheApp {
    // Compose runs as in the launcher tests (LauncherTest): the main thread as Compose and LiveData find it on a device.
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    @Test
    fun start() {
        val server = ContentServer.start(0)
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        println("Content server stand-in on ${server.baseUrl()}")
        TestKeyStore.install() // Robolectric has no Android key store, which the encrypted preferences need
        val shortCode = System.getProperty("app.shortCode")?.ifEmpty { null } ?: "demo"

        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        PlaybackServiceTesting.bind()
        PlayStoreBilling.install() // the Play Store stand-in, which the payments' billing client binds
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = open(launch)
        show(activity)

        waitFor(20_000) { findNodes(activity).any { SemanticsActions.SetText in it.config } || nextActivity() != null }
        findNodes(activity).firstOrNull { SemanticsActions.SetText in it.config }?.let { field ->
            println("Typing the short code \"$shortCode\" and pressing Next")
            field.config[SemanticsActions.SetText].action!!(AnnotatedString(shortCode))
            idle()
            findNodes(activity).first { it.texts().contains("Next") && SemanticsActions.OnClick in it.config }
                .config[SemanticsActions.OnClick].action!!()
            show(activity)
        }

        // The code screen goes on to MainActivity, or says why not (an unknown code) and stays.
        val codeScreen = ViewModelProvider(activity as ComponentActivity)[AppCodeScreenViewModel::class.java]
        var next: Intent? = null
        waitFor(60_000) { next = nextActivity(); next != null || codeScreen.error.value.isNotEmpty() }
        show(activity)
        if (next == null) {
            println("The code screen stays with its message (above); the app goes no further")
            server.stop()
            return
        }
        activity = open(next!!)
        // The start tab is up when the bottom bar holds the config's tabs and the live tab its sections' stories.
        waitFor(60_000) { findNodes(activity).flatMap { it.texts() }.let { "Search" in it && "News" in it } }
        waitFor(5_000) { false }
        show(activity)

        val png = File(System.getProperty("app.screenshot") ?: "target/main-screen.png").absoluteFile
        png.parentFile?.mkdirs()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${activity.javaClass.simpleName}'s screen as $png")
        server.stop()
    }

    private fun open(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        println("== Opening ${type.simpleName}")
        var activity: Activity? = null
        ActivityScenario.launch<Activity>(intent).onActivity { activity = it }
        return type.cast(activity)!!
    }

    private fun nextActivity(): Intent? =
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity

    /** Runs the main looper, letting background work (network, disk) go on, until done or time is up. */
    private fun waitFor(millis: Long, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    /** Prints the texts on the activity's screen, Compose and classic views alike. */
    private fun show(activity: Activity) {
        idle()
        val texts = LinkedHashSet<String>()
        collect(activity.window.decorView, texts)
        println("-- ${activity.javaClass.simpleName} shows: " + texts.joinToString(" | ").ifEmpty { "(no text)" })
    }

    private fun collect(view: View, texts: MutableSet<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is ViewRootForTest) view.semanticsOwner.allNodes().forEach { texts.addAll(it.texts()) }
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    private fun findNodes(activity: Activity): List<SemanticsNode> {
        val nodes = mutableListOf<SemanticsNode>()
        fun walk(view: View) {
            if (view is ViewRootForTest) nodes.addAll(view.semanticsOwner.allNodes())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return nodes
    }

    private fun androidx.compose.ui.semantics.SemanticsOwner.allNodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all.add(node)
            node.children.forEach(::walk)
        }
        walk(rootSemanticsNode)
        return all
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText))).map { it.text }.filter { it.isNotBlank() }
}
