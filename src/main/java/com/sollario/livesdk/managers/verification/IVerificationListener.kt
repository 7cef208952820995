package com.sollario.livesdk.managers.verification

import com.sollario.reader_sdk.component.`object`.content.ContentException

interface IVerificationListener {
	fun response(response: VerificationResponse?, params: HashMap<String, Any>)
	fun failed(exception: ContentException?)
}
