package com.sollario.configlib.model

import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState.ITEM_STATE
import java.util.Locale

/**
 * One item of a toolbar: what it does (action), how it looks, its children and its states.
 * [currentState] starts from the configured state name ("default", "active", "inactive").
 */
class ToolbarItem(
    val action: String? = null,
    val color: String? = null,
    val font: Font? = null,
    val text: String? = null,
    val isAvailablePhone: Boolean? = null,
    val size: Size? = null,
    currentState: String? = null,
    val hideOn: List<String>? = null,
    val tintColor: String? = null,
    val items: List<ToolbarItem>? = null,
    val value: String? = null,
    val iconUrl: String? = null,
    val isButton: Boolean? = null,
    val backgroundColor: String? = null,
    val padding: Padding? = null,
    val subText: String? = null
) {
    var type: String? = null
    var itemType: String? = null
    var guid: String? = null
    var itemStates: HashMap<ITEM_STATE, PSConfigItemState>? = null
    var states: HashMap<ITEM_STATE, PSConfigItemState>? = null

    @set:JvmName("assignCurrentState")
    var currentState: ITEM_STATE? = currentState?.takeIf { it.isNotEmpty() }?.let { name ->
        ITEM_STATE.entries.firstOrNull { it.name == name.uppercase(Locale.ROOT) }
    }

    fun setCurrentState(state: ITEM_STATE?) {
        currentState = state
    }

    /** The item's state of that kind, null when it has none. */
    fun getState(state: ITEM_STATE): PSConfigItemState? = itemStates?.get(state)
}
