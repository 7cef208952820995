/*
 * Maps a JSON font node to a Font; a null node gives null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Font
import org.json.JSONObject

/**
 * Parses a font node: {"name", "color", "size"}.
 */
open class FontsConfigParser(protected val configInstance: ConfigInstance) {
    open fun parseFont(node: JSONObject?): Font? {
        if (node == null) return null
        // A missing name or color comes back from optString as an empty string and is stored as
        // null; a missing size becomes 0.
        return Font(
            name = node.optString("name").takeIf { it.isNotEmpty() },
            color = node.optString("color").takeIf { it.isNotEmpty() },
            size = node.optInt("size")
        )
    }
}
