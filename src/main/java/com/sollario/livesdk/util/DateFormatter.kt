/*
 * Declares one reformatting operation that takes the date text and both patterns on every call.
 */
package com.sollario.livesdk.util

interface DateFormatter {
    fun formatDate(dateToFormat: String, inputFormat: String, outputFormat: String): String
}
