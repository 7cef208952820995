/*
 * Small extension helpers: an English ordinal formatter for yyyy-MM-dd strings, conditional
 * Modifier chaining for Compose, and a case-insensitive String lookup on Bundle.
 */
package com.sollario.livesdk.util

import android.os.Bundle
import androidx.compose.ui.Modifier
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun String.convertDateToPuzzler() : String {
    try {
        val calendar = Calendar.getInstance()
        val dateString = this
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        val date = dateFormat.parse(dateString)

        if (date != null) {
            calendar.time = date
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val formattedDate = when {
                // 11, 12 and 13 take 'th' even though they end in 1, 2 and 3; checking them first
                // keeps 11 from becoming 11st.
                day in 11..13 -> {
                    SimpleDateFormat("d'th' MMMM yyyy", Locale.getDefault()).format(date)
                }
                // Day 21 gives 21 % 10 == 1, so it prints as "21st"; day 22 gives "22nd".
                day % 10 == 1 -> {
                    SimpleDateFormat("d'st' MMMM yyyy", Locale.getDefault()).format(date)
                }
                day % 10 == 2 -> {
                    SimpleDateFormat("d'nd' MMMM yyyy", Locale.getDefault()).format(date)
                }
                day % 10 == 3 -> {
                    SimpleDateFormat("d'rd' MMMM yyyy", Locale.getDefault()).format(date)
                }
                else -> {
                    SimpleDateFormat("d'th' MMMM yyyy", Locale.getDefault()).format(date)
                }
            }
            return formattedDate
        }
    } catch (e: Throwable){
        e.printStackTrace()
    }
    // Unparseable input or any thrown error returns the original string unchanged.
    return this
}

fun Modifier.conditional(condition : Boolean,
                         ifTrue : Modifier.() -> Modifier, ifFalse : (Modifier.() -> Modifier)? = null) : Modifier {
    // The lambdas run on a fresh Modifier and their result is appended with then, so they build
    // only the extra part. With condition false and no ifFalse, the receiver is returned as is.
    return if (condition) then(ifTrue(Modifier)) else if (ifFalse != null) then(ifFalse(Modifier)) else this
}

fun Bundle.getAnyCaseString(key: String, fallbackKey: String? = null): String? {
    val lowercaseKey = key.lowercase()
    // If several keys differ only by case, the first one in keySet iteration order is used.
    val foundKey = keySet().find { it.lowercase() == lowercaseKey }
    // The fallback key is only tried when no key matches at all
    return if (foundKey != null) get(foundKey) as? String else fallbackKey?.let { getAnyCaseString(it) }
}
