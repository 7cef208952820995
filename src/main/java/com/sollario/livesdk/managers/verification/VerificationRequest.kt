package com.sollario.livesdk.managers.verification

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/** POSTs the verification body as JSON and answers with the JSON reply. */
class VerificationRequest(
	url: String,
	body: JSONObject,
	listener: Response.Listener<JSONObject>,
	errorListener: Response.ErrorListener
) : JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener)
