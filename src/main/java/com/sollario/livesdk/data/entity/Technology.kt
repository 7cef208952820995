package com.sollario.livesdk.data.entity

/**
 * How a puzzle is played: its page and size.
 */
class Technology {
    var arenaUrl: String? = null
    var height: Int? = null
    var width: Int? = null
    var url: String? = null
    var programmingTechnology: String? = null
}
