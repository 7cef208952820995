/*
 * Contract for view models that build and refresh an article card's video player and handle
 * sharing; implementations decide how players are created and updated.
 */
package com.sollario.livesdk.viewmodels

import android.content.Context
import com.cnx.connatixplayersdk.external.ElementsPlayer
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.data.model.ArticleCardData

interface AbstractViewModel {

    fun updatePlayer(connatixPlayer: ElementsPlayer, cardData: ArticleCardData, function: () -> Unit)

    fun createPlayer(context: Context, videoId: ArticleCardData? = null, size: Pair<Int, Int>): ElementsPlayer?
    fun pressedShare(shared: Shareable, context: Context)
}
