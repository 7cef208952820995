/*
 * Converts between AccessLevel values, their lowercase names, raw access level strings from
 * content, and the meter access values of EntitlementsManager.Factory. stringValue can first remap
 * the raw string through a lookup map and then classifies the result. toMeterAccessLevel converts
 * that result onward.
 */
package com.sollario.livesdk.enums

import com.sollario.livesdk.managers.entitlements.EntitlementsManager

class AccessLevelType {

    enum class AccessLevel {
        FREE, METERED, PREMIUM, ALL, NONE
    }

    companion object {
        /**
         * Get enum string value
         */
        fun enumValue(level: AccessLevel): String {
            // NONE is the only value left for the else branch, so it yields "none".
            return when (level) {
                AccessLevel.FREE -> "free"
                AccessLevel.METERED -> "metered"
                AccessLevel.PREMIUM -> "premium"
                AccessLevel.ALL -> "all"
                else -> "none"
            }
        }

        // Maps a raw access level string, optionally remapped through contentAccessLevel, to an AccessLevel
        fun stringValue(
            meterFreeArticles: Boolean,
            value: String?,
            contentAccessLevel: Map<String, String?>?
        ): AccessLevel {
            var level = value
            // The remap is applied once and is not repeated on the mapped value. A key that maps
            // to null makes level null, which gives NONE.
            if (contentAccessLevel != null && contentAccessLevel.containsKey(level)) {
                level = contentAccessLevel[level]
            }

            // Matching is exact and case-sensitive, so any unlisted string, such as "Premium",
            // stays NONE.
            var accessLevel = AccessLevel.NONE
            when (level) {
                "premium", "paywall", "2", "registered_exclusive", "subscriber_exclusive" -> {
                    accessLevel = AccessLevel.PREMIUM
                }

                "metered", "0", "metering", "registration-required", "data", "digital" -> {
                    accessLevel = AccessLevel.METERED
                }

                "", "1", "all", "free" -> {
                    // When meterFreeArticles is set, free content is metered too: "1" gives
                    // METERED instead of FREE.
                    accessLevel = if (meterFreeArticles) {
                        AccessLevel.METERED
                    } else {
                        AccessLevel.FREE
                    }
                }

                null -> accessLevel = AccessLevel.NONE
            }
            return accessLevel
        }

        fun toMeterAccessLevel(level: AccessLevel): EntitlementsManager.Factory.MeterArticleAccess {
            return when (level) {
                // ALL counts as free. NONE falls to DISABLED.
                AccessLevel.ALL, AccessLevel.FREE -> EntitlementsManager.Factory.MeterArticleAccess.FREE
                AccessLevel.METERED -> EntitlementsManager.Factory.MeterArticleAccess.METERED
                AccessLevel.PREMIUM -> EntitlementsManager.Factory.MeterArticleAccess.PREMIUM
                else -> EntitlementsManager.Factory.MeterArticleAccess.DISABLED
            }
        }
    }

}
