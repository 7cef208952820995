/*
 * Provides fixed composable content showing the text Shortcode at 14 sp.
 */
package com.app.parentapp.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

val appCodeShortcodeLabel: (@Composable () -> Unit) = { Text("Shortcode", fontSize = 14.sp) }
