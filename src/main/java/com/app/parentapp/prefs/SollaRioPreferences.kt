/*
 * Holds one flag recording whether configuration has been stored.
 */
package com.app.parentapp.prefs

data class SollaRioPreferences(
    val configStored: Boolean
)
