/*
 * Records when each edition was downloaded and, at startup, removes editions older than the
 * auto-cleaner's interval. saveEditionDownload stores the current time in milliseconds under the
 * edition guid in a private shared-preferences file. init reads every stored entry and collects
 * the guids older than the interval. It removes those keys, then asks a PSContentManager to delete
 * the matching editions. In every branch of init, including the exception path, the startup
 * listener gets startupVerdict(true); when deletion runs, that call comes from the deletion
 * callbacks.
 */
package com.sollario.timessdk.sdk.manager

import android.content.Context
import android.util.Log
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.automation.IAutoCleaner
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * A null mAutoCleaner turns cleanup off, because the interval becomes -1. A content manager that
 * is null or is not a PSContentManager still lets the timestamps be removed, but no edition
 * content is deleted.
 */
open class SdkEditionManager(protected val mContext: Context, protected val mContentManager: IContentManager?, protected val mAutoCleaner: IAutoCleaner?) : ISdkEditionManager {
    companion object {
        /**
         * Name of the preferences file; saveEditionDownload writes each key as an edition guid
         * with a Long millisecond value.
         */
        const val FILE_PREFS_EDITION_TIMESTAMP = "editionDownloadedTimeStamps"
    }

    override fun init(startupListener: ReaderManager.StartupListener?) {
        try {
            // Falls back to -1 so that the check below skips cleanup; an interval of 0 is skipped
            // the same way.
            var cleanUpDays = if(mAutoCleaner != null)
                mAutoCleaner.getSelectedInterval()
            else
                -1

            if (cleanUpDays > 0){
                //We only clean if there is a clean up interval set.
                val prefs = mContext.getSharedPreferences(FILE_PREFS_EDITION_TIMESTAMP, Context.MODE_PRIVATE)
                val storedEditions = prefs.all
                if (!storedEditions.isEmpty()) {
                    val currentTimeStamp = System.currentTimeMillis()

                    val toDeleteList = ArrayList<String>()
                    storedEditions.entries.forEach { entry ->
                        val downloadedTimeStamp = entry.value
                        // Entries whose value is not a Long are never marked for deletion.
                        if (downloadedTimeStamp!=null && downloadedTimeStamp is Long) {
                            val difference = currentTimeStamp - downloadedTimeStamp
                            // Converts days to milliseconds using Long math, because 1000L makes
                            // the product a Long. For example, an interval of 7 gives 604,800,000
                            // ms, so an edition saved 8 days ago (691,200,000 ms) is deleted.
                            if (difference > (cleanUpDays * (1000L*60*60*24))) {
                                Log.w("Robin", "Deletion required: ${entry.key}")
                                toDeleteList.add(entry.key)
                            }
                        }
                    }

                    toDeleteList.trimToSize()
                    if (toDeleteList.size > 0) {
                        //Run Deletions and clean up saved time map.
                        val editor = prefs.edit()
                        for (guid in toDeleteList) {
                            editor.remove(guid)
                        }
                        // The timestamps are committed synchronously before the content deletion
                        // starts, so they stay removed even if that deletion fails.
                        editor.commit()

                        //Delete caches.
                        if (mContentManager != null && mContentManager is PSContentManager) {
                            // These options go along with the guid list to deleteEditionsByGuid.
                            val downloadedOptions = ContentOptions()
                            downloadedOptions.pageType = "template"
                            downloadedOptions.downloaded = true

                            mContentManager
                                    .deleteEditionsByGuid(toDeleteList, object : IContentManager.IContentListListener<List<String>> {
                                        // Success and failure both give a positive verdict, so a
                                        // failed deletion never blocks startup.
                                        override fun deliverContent(content: List<String>?) {
                                            startupListener?.startupVerdict(true)
                                        }

                                        override fun failed(ex: ContentException?) {
                                            startupListener?.startupVerdict(true)
                                        }
                                    }, downloadedOptions)
                        } else
                            startupListener?.startupVerdict(true)
                    }
                    else
                        startupListener?.startupVerdict(true)
                }
                else
                    startupListener?.startupVerdict(true)

            } else
                startupListener?.startupVerdict(true)
        }
        catch (t: Throwable) {
            // Any error is reported, and startup still continues with a positive verdict.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName,t))
            startupListener?.startupVerdict(true)
        }
    }

    /**
     * Calling this again for the same guid overwrites the stored time. This timestamp is what init
     * later compares against the cleanup interval.
     */
    override fun saveEditionDownload(editionGuid: String) {
        try {
            mContext.getSharedPreferences(FILE_PREFS_EDITION_TIMESTAMP, Context.MODE_PRIVATE)
                    .edit().
                            putLong(editionGuid, System.currentTimeMillis()).
                            commit()
        }
        catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName,t))
        }
    }
}
