package com.sollario.livesdk.managers.verification

/**
 * The verification server's answer; ttl is in minutes.
 */
data class VerificationResponse(
	var statusCode: Int? = null,
	var access: Boolean? = null,
	var redirectURL: String? = null,
	var refreshToken: String? = null,
	var publications: List<String>? = null,
	var editions: List<String>? = null,
	var entitlements: List<String>? = null,
	var cookies: List<Cookie?>? = null,
	var ttl: Int? = null,
	var userID: String? = null
)
