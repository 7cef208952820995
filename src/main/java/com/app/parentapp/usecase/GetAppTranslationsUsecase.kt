package com.app.parentapp.usecase

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollario.livesdk.network.volley.SollaRioApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Fetches the UI string translations for a language from the localisations host: the shared
 * defaults, or one app's own (by its guid). A missing or unreadable file gives an empty map.
 */
class GetAppTranslationsUsecase(private val api: SollaRioApi) {

    operator fun invoke(lang: String): Flow<Map<String, String>> = invoke(lang, DEFAULT_GUID)

    operator fun invoke(lang: String, appGuid: String): Flow<Map<String, String>> = flow {
        val json = api.getAppTranslations(lang, appGuid)
        val map: Map<String, String>? = try {
            json?.let { Gson().fromJson(it, object : TypeToken<Map<String, String>>() {}.type) }
        } catch (e: Exception) {
            null
        }
        emit(map ?: emptyMap())
    }

    companion object {
        /** The localisations folder that holds the translations shared by every app. */
        const val DEFAULT_GUID = "default"
    }
}
