/*
 * Builds the share message for reader content. createMessage picks a template for the shared type
 * from the app config, or the default reader body when that template is null or empty.
 * setShareText then fills its placeholders from the config and the ReaderShare fields. Missing
 * values become empty strings.
 */
package com.sollario.livesdk.util

import android.content.Context
import com.sollario.configlib.model.ConfigModel
import com.sollario.livesdk.enums.SharedTypes
import com.sollario.reader_sdk.util.PSUtils

class ReaderShareTemplate(context: Context,
                          private val appConfig: ConfigModel?,
                          private val readerShare: ReaderShare
) : ShareTemplate(context)
{
    override fun createMessage(sharedType: SharedTypes): String {
        val message =
            when (sharedType) {
                // Both article kinds use the popover template, and an empty string falls back like
                // null.
                SharedTypes.PopoverArticle,
                SharedTypes.TemplateArticle ->
                    appConfig?.app?.popOverArticleMessageTemplate.takeUnless { it.isNullOrEmpty() }
                        ?: readerMsgDefault

                SharedTypes.EditionPage ->
                    appConfig?.app?.shareEditionPageMessageTemplate.takeUnless { it.isNullOrEmpty() }
                        ?: readerMsgDefault

                else -> readerMsgDefault
            }

        return setShareText(message)
    }

    override fun setShareText(msg: String): String {

        val appname = PSUtils.getApplicationName(context) ?: ""
        val publicationName = appConfig?.app?.name ?: ""
        val subscribeUrl = appConfig?.subscriptionsConfig?.loginpage?.subscribeurl ?: ""
        val storeLink = appConfig?.app?.appStoreLink ?: ""
        val headline = readerShare.headline ?: ""
        // With no share link, a literal %s is left where the link goes, and nothing here fills it.
        val shareLink = readerShare.shareLink ?: "%s"
        val publishedName = readerShare.archiveName ?: ""
        val editionName = readerShare.editionName ?: ""
        val pageNum = readerShare.pageNum ?: ""

        // The values are passed by position, so their order must match replacePlaceholders'
        // parameters.
        return replacePlaceholders(msg, appname, publicationName, subscribeUrl, storeLink, headline, shareLink, publishedName, editionName, pageNum)
    }

}
