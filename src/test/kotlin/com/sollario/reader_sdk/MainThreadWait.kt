package com.sollario.reader_sdk

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Runs the main looper until [done] holds: the SDK answers on the main thread after working on
 * its own threads.
 */
fun waitOnMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
    while (!done()) {
        check(System.nanoTime() < end) { "no answer within $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
