/*
 * Builds the share text for an article. createMessage picks a message template by share type, and
 * setShareText fills that template's placeholders from the app config, the article's headline and
 * share link, and the application name.
 */
package com.sollario.livesdk.util

import android.content.Context
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.enums.SharedTypes
import com.sollario.reader_sdk.util.PSUtils

class ArticleShareTemplate(context: Context,
                           private val appConfig: AppConfig,
                           val article: ArticleShare) : ShareTemplate(context) {

    override fun createMessage(sharedType: SharedTypes): String {
        val msg = when (sharedType) {
            SharedTypes.FeedArticle -> {
                // The configured template is used only for FeedArticle and only when non-empty;
                // every other case falls back to msgDefault.
                if (!appConfig.app?.feedArticleMessageTemplate.isNullOrEmpty()) {
                    appConfig.app?.feedArticleMessageTemplate
                } else {
                    msgDefault
                }
            }

            else -> msgDefault
        }
        // Whichever template was chosen goes through the same placeholder replacement, so
        // FeedArticle and default messages are filled identically.
        return setShareText(msg!!)
    }

    override fun setShareText(msg: String): String {
        // A missing publication name, application name or subscribe URL is passed as an empty
        // string, so replacePlaceholders always receives non-null values.
        return replacePlaceholders(
            msg,
            publicationName = appConfig.app?.name ?: "",
            headline = article.headline,
            shareLink = article.shareLink,
            appname = PSUtils.getApplicationName(context) ?: "",
            subscribeUrl = appConfig.subscriptions?.loginpage?.subscribeurl ?: ""
        )
    }
}
