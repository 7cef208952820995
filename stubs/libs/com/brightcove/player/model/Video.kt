/*
 * Stand-in for the Brightcove player SDK's video model (com.brightcove.player.model.Video), which no
 * public registry serves: just the members CastMediaUtil reads (name, duration in milliseconds,
 * -1 for live, and the properties map).
 */
package com.brightcove.player.model

class Video(val name: String?, val duration: Int, val properties: Map<String, Any?>)
