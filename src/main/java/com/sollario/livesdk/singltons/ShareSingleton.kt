/*
 * Turns an article into a share message and hands it to the system share chooser. The class has
 * one lazily created instance, reached through the companion's instance, because its constructor
 * is private.
 */
package com.sollario.livesdk.singltons

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.enums.SharedTypes
import com.sollario.livesdk.util.ArticleShare
import com.sollario.livesdk.util.ArticleShareTemplate

class ShareSingleton private constructor() {

    fun share(context: Context, appConfig: AppConfig, articlesItem: ArticleShare){

        //Set Article Share Template
        val shareArticle = ArticleShareTemplate(context, appConfig, articlesItem)

        val headline = articlesItem.headline
        // The body text comes from the template built with the same config and article, always in
        // its feed-article form, while the subject is the plain headline.
        val description = shareArticle.createMessage(SharedTypes.FeedArticle)

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/html"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, headline)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, description)

        //Open Dialog
        ContextCompat.startActivity(context, Intent.createChooser(sharingIntent, "ShareWith"), null)
    }

    companion object {
        val instance: ShareSingleton by lazy{ ShareSingleton() }
    }
}
