/*
 * Stand-in for the Brightcove player SDK's video source (com.brightcove.player.model.Source), which
 * no public registry serves: just the members CastMediaUtil reads (URL and delivery type).
 */
package com.brightcove.player.model

class Source(val url: String?, val deliveryType: DeliveryType)
