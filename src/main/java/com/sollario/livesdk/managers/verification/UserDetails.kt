/*
 * A mutable record of a user's account details and access, with every field defaulting to null.
 */
package com.sollario.livesdk.managers.verification

data class UserDetails(
	var userName: String? = null,
	var email: String? = null,
	var password: String? = null,
	var access: Boolean? = null,
	var ttl: Int? = null,
	var userAccessLevel: UserAccessLevel? = null
)
