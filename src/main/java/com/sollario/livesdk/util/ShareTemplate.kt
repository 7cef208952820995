/*
 * Base for share templates. It reads the default subject and body strings from resources once, at
 * construction. Subclasses choose a message and supply the values. createSubject runs the default
 * subject through the subclass's setShareText, so the subject and body are filled with the same
 * values.
 */
package com.sollario.livesdk.util

import android.content.Context
import com.sollario.livesdk.R
import com.sollario.livesdk.enums.SharedTypes

abstract class ShareTemplate(val context: Context)
{
    protected var readerMsgDefault: String = context.getString(R.string.ps_defaults_sharing_reader_body)
    protected var readerArticleMsgDefault: String = context.getString(R.string.ps_defaults_sharing_reader_article_body)
    protected var readerSubjectDefault: String = context.getString(R.string.ps_defaults_sharing_reader_subject)
    protected var msgDefault: String = context.getString(R.string.ps_defaults_sharing_article_body)

    abstract fun createMessage(sharedType: SharedTypes): String
    abstract fun setShareText(msg: String): String

    /**
     * The default ignores sharedType.
     */
    open fun createSubject(sharedType: SharedTypes): String {
        return setShareText(readerSubjectDefault)
    }

    open fun replacePlaceholders(
        msg: String,
        appname: String,
        publicationName: String = "",
        subscribeUrl: String = "",
        storeLink: String = "",
        headline: String = "",
        shareLink: String = "",
        publishedName: String = "",
        editionName: String = "",
        pageNum: String = ""
    ): String {
        // Each replace changes every occurrence. Tokens are swapped in this order, so a value that
        // holds a later token, such as a headline containing {{{SHARE_LINK}}}, is replaced again.
        // Tokens without a passed value are removed, since the defaults are empty.
        return msg
            .replace("{{{APP_NAME}}}", appname)
            .replace("{{{PUBLICATION_NAME}}}", publicationName)
            .replace("{{{SUBSCRIBE_URL}}}", subscribeUrl)
            .replace("{{{APP_STORE_PLAY_STORE_LINK}}}", storeLink)
            .replace("{{{HEADLINE}}}", headline)
            .replace("{{{SHARE_LINK}}}", shareLink)
            .replace("{{{ARCHIVE_NAME}}}", publishedName)
            .replace("{{{EDITION_NAME}}}", editionName)
            .replace("{{{PAGE_NUM}}}", pageNum)
    }
}
