/*
 * Parses access levels by exact, case-sensitive constant name plus one extra alias for PREMIUM;
 * unknown strings return null.
 */
package com.sollario.livesdk.managers.verification

enum class UserAccessLevel {
	FREE,
	STANDARD,
	PREMIUM;

	companion object {
		private val map = UserAccessLevel.values().associateBy(UserAccessLevel::name).toMutableMap().apply {
			put("matbasic", PREMIUM)
		}
		fun fromString(s: String) = map[s]
	}
}
