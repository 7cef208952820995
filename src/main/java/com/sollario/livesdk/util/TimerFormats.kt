package com.sollario.livesdk.util

import java.util.Locale

/** Seconds as "m:ss" (125 gives "2:05"). */
fun Long.secondsToMinutesAndSeconds(): String =
    String.format(Locale.US, "%d:%02d", this / 60, this % 60)

/** Milliseconds as a player timer: "m:ss", or "h:mm:ss" from an hour on. */
fun Long.milliSecondsToTimer(): String {
    val totalSeconds = this / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
    else String.format(Locale.US, "%d:%02d", minutes, seconds)
}
