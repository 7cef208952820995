/*
 * Turns JSON into a PublicationGroup made of a main edition, a list of back issues and a list of
 * liftouts, each entry a ReaderEdition built from the same keys. parse does all the work. It
 * creates the result, builds input and output date formats from app string resources, then fills
 * each section and rewrites dates through getFormattedDate. The two formats are fields shared by
 * parse and getFormattedDate, so dates are converted only after parse has set them. Any error
 * drops the whole group, is reported and yields null.
 */
package com.sollario.readerui.component.parser

import android.text.TextUtils
import android.util.Log
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * The class and its members are open, so subclasses can replace the date formats and the date
 * conversion.
 */
open class PubGroupParser : BasicParser<PublicationGroup>() {

    companion object {
        val TAG: String = PubGroupParser::class.java.simpleName
    }

    /**
     * Stays null until a parse finds both format strings non-empty. It is never reset, so a later
     * parse with empty strings keeps the formats from an earlier one.
     */
    protected open var mInputDateFormat: SimpleDateFormat? = null
    protected open var mOutputDateFormat: SimpleDateFormat? = null

    /**
     * Returns the filled group, or null when mRootJson is null after the base call or when any
     * step throws. Sections missing from the JSON leave their fields unset on the new group.
     */
    override fun parse(input: Any?, position: Int): PublicationGroup? {
        super.parse(input, position)
        try {
            if (mRootJson != null) {
                // Create result parent
                mResult = PublicationGroup()

                // Init date formats for output
                val strInputFormat: String = ReaderManagerInstance.getInstance().applicationContext.getString(R.string.ps_dateFormat_pubGroups_input)
                val strOutputFormat: String = ReaderManagerInstance.getInstance().applicationContext.getString(R.string.ps_dateFormat_pubGroups_output)
                // Formats are built only when both strings are non-empty. Otherwise dates are
                // rewritten only if formats remain from an earlier parse.
                if (!TextUtils.isEmpty(strInputFormat) && !TextUtils.isEmpty(strOutputFormat)) {
                    mInputDateFormat = SimpleDateFormat(strInputFormat, Locale.getDefault())
                    mOutputDateFormat = SimpleDateFormat(strOutputFormat, Locale.getDefault())
                }

                // Get main edition
                val joMain: JSONObject? = mRootJson?.optJSONObject("main")
                if (joMain != null) {
                    val readerEdition = ReaderEdition()
                    readerEdition.editionGuid = joMain.optString("editionGUID")
                    readerEdition.publicationId = joMain.optString("publicationGUID")
                    readerEdition.name = joMain.optString("editionName")
                    readerEdition.publicationName = joMain.optString("publicationName")
                    // If the release date key is missing, the edition name becomes the date and
                    // still goes through the formatter. When it does not match the input pattern,
                    // getFormattedDate returns it unchanged.
                    readerEdition.date = joMain.optString("editionReleaseDateTime", readerEdition.name)
                    if (!TextUtils.isEmpty(readerEdition.date) && mInputDateFormat != null && mOutputDateFormat != null) {
                        readerEdition.date = getFormattedDate(readerEdition.date)
                    }
                    // The value is read as seconds and stored as milliseconds, so 1500 becomes
                    // 1500000. A missing key gives 0.
                    readerEdition.lastModified = joMain.optLong("lastModified", 0) * 1000
                    mResult?.mMainPublication = readerEdition
                }

                // Get back issues
                val jaBackIssues: JSONArray? = mRootJson?.optJSONArray("backIssues")
                if (jaBackIssues != null) {
                    val iBackIssues = jaBackIssues.length()
                    // The list is created only when the array is present. Entries that are not
                    // JSON objects are skipped, so the list can be shorter than the array.
                    mResult?.mArchive = ArrayList<ReaderEdition>()
                    for (i in 0 until iBackIssues) {
                        val joBackIssue = jaBackIssues.optJSONObject(i)
                        if (joBackIssue != null) {
                            val readerEdition = ReaderEdition()
                            readerEdition.editionGuid = joBackIssue.optString("editionGUID")
                            readerEdition.publicationId = joBackIssue.optString("publicationGUID")
                            readerEdition.name = joBackIssue.optString("editionName")
                            readerEdition.publicationName = joBackIssue.optString("publicationName")
                            readerEdition.date = joBackIssue.optString("editionReleaseDateTime", readerEdition.name)
                            if (!TextUtils.isEmpty(readerEdition.date) && mInputDateFormat != null && mOutputDateFormat != null) {
                                readerEdition.date = getFormattedDate(readerEdition.date)
                            }
                            readerEdition.lastModified = joBackIssue.optLong("lastModified", 0) * 1000
                            mResult?.mArchive?.add(readerEdition)
                            mResult?.mArchive?.trimToSize()
                        }
                    }
                }

                // Get lift outs
                val jaLiftouts: JSONArray? = mRootJson?.optJSONArray("liftouts")
                if (jaLiftouts != null) {
                    val iLiftouts = jaLiftouts.length()
                    // Liftouts are stored as the group's magazines, using the same key mapping as
                    // back issues.
                    mResult?.mMagazines = ArrayList<ReaderEdition>()
                    for (i in 0 until iLiftouts) {
                        val joLiftout = jaLiftouts.optJSONObject(i)
                        if (joLiftout != null) {
                            val readerEdition = ReaderEdition()
                            readerEdition.editionGuid = joLiftout.optString("editionGUID")
                            readerEdition.publicationId = joLiftout.optString("publicationGUID")
                            readerEdition.name = joLiftout.optString("editionName")
                            readerEdition.publicationName = joLiftout.optString("publicationName")
                            readerEdition.date = joLiftout.optString("editionReleaseDateTime", readerEdition.name)
                            if (!TextUtils.isEmpty(readerEdition.date) && mInputDateFormat != null && mOutputDateFormat != null) {
                                readerEdition.date = getFormattedDate(readerEdition.date)
                            }
                            readerEdition.lastModified = joLiftout.optLong("lastModified", 0) * 1000
                            mResult?.mMagazines?.add(readerEdition)
                            mResult?.mMagazines?.trimToSize()
                        }
                    }
                }
                return mResult
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
        return null
    }

    /**
     * Parses the date with the input pattern and rewrites it with the output pattern, both in the
     * default locale. On null input, a null parse result or any error, it returns the string it
     * was given.
     */
    protected open fun getFormattedDate(dateString: String?): String? {
        try {
            if (dateString != null) {
                val date = mInputDateFormat?.parse(dateString)
                if (date != null) {
                    return mOutputDateFormat?.format(date)
                }
            }
        } catch (t: Throwable) {
            Log.w("javaClass", "Unable to parse [$dateString]")
        }
        return dateString
    }
}
