/*
 * Wraps a Compose int state in a flow collector, so each emitted value replaces the state's
 * current value.
 */
package com.app.parentapp.screens

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

private fun selectedCollector(
    selected: MutableIntState,
): FlowCollector<Int> {
    return FlowCollector { value ->
        selected.intValue = value
    }
}
