/*
 * Provides fixed row-scoped composable content that shows the label Submit in the theme's
 * displayMedium typography.
 */
package com.app.parentapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val appCodeSubmitLabel: (@Composable RowScope.() -> Unit) = { Text(text = "Submit", style= MaterialTheme.typography.displayMedium) }
