/*
 * One cookie from a verification answer, with every field nullable and mutable.
 */
package com.sollario.livesdk.managers.verification

data class Cookie(
	var name: String? = null,
	var value: String? = null,
	var domain: String? = null,
	var path: String? = null
)
