/*
 * Builds the share text when a link is present, placing the masked link into a %s slot in the
 * description or after the description and title. Without a link, the parent class builds the
 * text.
 */
package com.sollario.livesdk.managers

import android.content.Context
import com.sollario.reader_sdk.IReaderManager
import com.sollario.readerui.component.sharing.NewsstandSharingManager

class LiveSharingManager(readerManager: IReaderManager) : NewsstandSharingManager(readerManager) {

    override fun buildShareBody(context: Context?, title: String?, description: String?, shareLink: String?): String {
        if (!shareLink.isNullOrEmpty()) {
            val maskedHttpUrl = maskUrl(context, shareLink)
            val mBody: String
            if (!description.isNullOrEmpty()) {
                // For example, "Read %s" becomes "Read " followed by the masked URL, and the title
                // is left out.
                if (description.contains("%s")) {
                    mBody = description.replace("%s", maskedHttpUrl.toString())
                } else {
                    mBody = "$description\n\n$title\n$maskedHttpUrl"
                }
            } else {
                mBody = "$title\n$maskedHttpUrl"
            }
            return (mBody.trim().trimIndent() + "\n\n")
        } else {
            return super.buildShareBody(context, title, description, shareLink)
        }
    }

}
