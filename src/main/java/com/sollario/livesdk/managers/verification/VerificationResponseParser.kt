package com.sollario.livesdk.managers.verification

import android.os.Bundle
import com.google.gson.Gson

/**
 * Reads the verification server's JSON into a VerificationResponse; a ttl other than -1 replaces
 * the served one. Returns null when the JSON can't be read.
 */
open class VerificationResponseParser(protected val extras: Bundle?) {
	open fun parse(json: String, ttl: Int): VerificationResponse? {
		return try {
			Gson().fromJson(json, VerificationResponse::class.java)?.apply {
				if (ttl != -1) this.ttl = ttl
			}
		} catch (e: Throwable) {
			null
		}
	}
}
