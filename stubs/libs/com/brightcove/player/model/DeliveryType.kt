/*
 * Stand-in for the Brightcove player SDK's delivery types (com.brightcove.player.model.DeliveryType),
 * which no public registry serves: the kinds of source a video may have.
 */
package com.brightcove.player.model

enum class DeliveryType { DASH, HLS, MP4 }
