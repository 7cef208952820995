package com.sollario.configlib.util

import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState.ITEM_STATE
import com.sollario.utilities.ColourUtils

/**
 * Builds the states of toolbar items.
 */
open class StateMachineUtils {

    /**
     * The item's DEFAULT state, drawn from the item's own text, icon and colours, and stored as the
     * item's DEFAULT state (so changes made to it later show on the item). The padding and the
     * item's position in its bar are the caller's layout; the state doesn't keep them.
     */
    open fun makeDefaultState(item: ToolbarItem, padding: Padding?, position: Int): PSConfigItemState {
        val state = PSConfigItemState()
        state.label = item.text
        state.url = item.iconUrl
        state.textColor = ColourUtils.convertRgbToColour(item.color)
        state.tintColor = ColourUtils.convertRgbToColour(item.tintColor)
        state.backgroundColor = ColourUtils.convertRgbToColour(item.backgroundColor)
        state.enabled = true
        val states = item.itemStates ?: HashMap<ITEM_STATE, PSConfigItemState>().also { item.itemStates = it }
        states[ITEM_STATE.DEFAULT] = state
        return state
    }
}
