/*
 * Reacts to the result of looking up an article after its audio control is pressed. On success it
 * builds one playable item and passes it to the SDK's audio entry point, and on error it logs the
 * key. An article with an audio file becomes an AudioItem, and one without becomes a TTSData built
 * from its headline and description. A null success payload and the loading state do nothing.
 */
package com.sollario.livesdk.viewmodels

import android.util.Log

import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import com.sollario.reader_sdk.component.text_to_speech.TTSDataParser

/**
 * articleKey is used only in the error log, and card supplies the section name for either kind of
 * item.
 */
class PressedAudioResourceHandler(
    private val articleKey: String,
    private val card: ArticleCardData
) {
    suspend fun invoke(
        resource: Resource<ArticlesItem?>,
    ) {
        when (resource) {
            is Resource.Success -> {
                // audioLength serves as both the numeric length (0 when null) and its text form
                // (empty when null).
                resource.data?.let { article ->
                    var audioIAudioItem : IAudioItem = AudioItem(article.headline ?: "",
                        article.audioLength?.toLong() ?: 0,
                        article.audioLength?.toString() ?: "",
                        article.audioFile,
                        article.author ?: "",
                        article.imageURL,
                        card.sectionName,
                        "audio_tts")
                    // A null or empty audioFile switches to TTS.
                    if(article.audioFile.isNullOrEmpty()) {
                        // Post as TTS
                        val contentData = "${article.headline ?: ""}\n\n${article.description ?: ""}"
                        // The id drops "/" and ":", e.g. "a/b:c" becomes "abc".
                        audioIAudioItem = TTSData(
                            article.getFeedUniqueId().replace("/", "")
                                ?.replace(":", ""),  //removing / and : chars from the ID
                            TTSDataParser.parseBodyContentAsText(contentData),
                            article.headline,
                            article.imageURL,
                            card.sectionName,
                            0,
                            article.category
                        )
                    }
                    // Both the recorded and the TTS item reach the SDK through this one call.
                    SollaRioSdk.audioButtonPressed(audioIAudioItem)
                }
            }
            is Resource.Loading -> {

            }
            is Resource.Error -> {
                // The tag is the simple name of String, since articleKey is a String, and the
                // message carries the key itself.
                Log.e(articleKey.javaClass.simpleName,"Replica article not found $articleKey")
            }
        }
    }
}
