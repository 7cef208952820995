/*
 * Builds and configures a NewsstandManager when the fragment is created, waits for it to become
 * ready, then finds or creates the child publication fragment and asks the manager to download
 * publication groups, optionally for a recently picked date. Subclasses supply the group and
 * publication ids and the child fragment. The open hooks feed date picker, date format and
 * last-viewed-page settings into the manager before makeReady is called. Group results arrive
 * through the listener and are forwarded to the child's loadPublicationGroups, and failures at
 * each stage are passed to NewsstandManager.reportError instead of being thrown.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import java.util.HashMap

/**
 * Fragment to add a date picker and a newsstand to the content view(s).
 * @mReadyListener -- Callback listener sent into the fragment that will get called when the newsstand manager is ready.
 * @param mApiKey -- API Key passed to the newsstand manager.
 */

abstract class BasePaperFragment(protected var mReadyListener: (() -> Unit)? = null) : BaseFragment() {

    /**
     * Read only once, in onCreate, so it must be set before onCreate runs to reach the manager.
     */
    var mApiKey: String? = null

    protected var mNewsstand: BasePublicationFragment? = null
    protected var mNewsstandManager: NewsstandManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            activity?.application?.let {
                // The context is set first because initNewsstandManager below reads
                // ReaderPreferences internal prefs.
                ReaderPreferences.setContext(it)
            }
            // Without an activity application this is null, and every null-safe call below,
            // including makeReady, silently does nothing.
            mNewsstandManager = getNewsstandManager()
            mNewsstandManager?.mPublicationGroupId = getPublicationGroupId()
            mNewsstandManager?.mSinglePublicationId = getSinglePublicationId()
            mNewsstandManager?.mApiKey = mApiKey
            mNewsstandManager?.setShowDatePicker(shouldShowDatePicker())
            mNewsstandManager?.setDatePickerStartTimestamp(getDatePickerStartTimestamp())
            mNewsstandManager?.mEditionDateFormat = getEditionDateFormat()
            mNewsstandManager?.setSaveEditionLastViewedPage(isSaveEditionLastViewedPage())
            // The listener is written with non-null types and cast to the nullable Function2 the
            // setter takes. Exceptions from updateContents are caught here, so they are reported
            // rather than escaping into the manager's callback.
            mNewsstandManager?.setPublicationGroupsListener(fun(
                publicationGroup: PublicationGroup, publicationGroups: HashMap<String, ReaderEdition>
            ) {
                try {
                    updateContents(publicationGroup, publicationGroups)
                } catch (t: Throwable) {
                    val ce = ContentException(
                        ContentException.Reason.EXCEPTION,
                        TodaysPaperFragment.TAG
                    )
                    ce.setInternalException(t)
                    NewsstandManager.reportError(ce)
                }
            } as Function2<PublicationGroup?, HashMap<String?, ReaderEdition?>?, Unit?>?)

            // The "firstInit" flag becomes the editionsLoaded argument. Missing prefs or a missing
            // key count as false.
            initNewsstandManager(
                ReaderPreferences.getInternalPrefs()?.getBoolean(
                    "firstInit",
                    false
                ) ?: false
            )
        } catch (t: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.getSimpleName(),
                    t
                )
            )
        }
    }

    abstract fun getPublicationGroupId(): String

    abstract fun getSinglePublicationId(): String

    protected open fun initNewsstandManager(editionsLoaded: Boolean) {
        // The lambda runs once the manager is ready.
        mNewsstandManager?.makeReady(editionsLoaded) {

            //Newsstand manager is ready, check to see if there is a datepicker value already set
            try {
                // This must run before downloadPubGroups, so that mNewsstand exists when groups
                // start arriving at updateContents.
                newsstandManagerReady()
                val datePickerValue =
                    ReaderManagerInstance.getInstance().preferenceManager.getDatePickerValue(
                        getSinglePublicationId()
                    )
                var dateTimestamp: Long? = null
                if (datePickerValue != null) {
                    //Check to see if the date was picked within the last 6 hours, if not we don't want a timestamp to be picked
                    if (datePickerValue.timestamp + 21600000L //This will give the user 6 hours to see the editions
                        > System.currentTimeMillis() //Current time
                    ) {
                        dateTimestamp = datePickerValue.dateTimestamp
                    } else {
                        ReaderManagerInstance.getInstance().preferenceManager.setDatePickerValue(
                            getSinglePublicationId(),
                            null
                        )
                    }
                }
                mNewsstandManager?.downloadPubGroups(dateTimestamp)
                // The ready listener fires only after the download is requested, and never if an
                // earlier step throws.
                mReadyListener?.invoke()
            } catch (t: Throwable) {
                val ce = ContentException(
                    ContentException.Reason.EXCEPTION,
                    NewsstandFragment.TAG
                )
                ce.setInternalException(t)
                NewsstandManager.reportError(ce)
            }
        }
    }

    protected open fun newsstandManagerReady() {
        //If the newsstand fragment doesn't exist yet, create one
        mNewsstand = getExistingPublicationFragment()
        if (mNewsstand == null) {
            mNewsstand = createPublicationFragment()
        }

        //Show the newsstand spinner
        mNewsstand?.mSwipeRefreshLayout?.isRefreshing = true
    }

    protected open fun getExistingPublicationFragment(): BasePublicationFragment? {
        try {
            // The safe cast gives null when no fragment has this tag or it is another type, which
            // makes newsstandManagerReady create a new one.
            return childFragmentManager.findFragmentByTag("NewsstandFragmentTag") as? BasePublicationFragment?
        } catch (t: Throwable) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                TodaysPaperFragment.TAG
            )
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
        return null
    }

    abstract fun createPublicationFragment(): BasePublicationFragment?

    protected open fun getNewsstandManager(): NewsstandManager? {
        activity?.application?.let {
            return NewsstandManager(it)
        } ?: run {
            return null
        }
    }

    protected open fun updateContents(
        publicationGroup: PublicationGroup,
        publicationGroups: HashMap<String, ReaderEdition>
    ) {
        // Only the single group reaches the child fragment. The map of editions is not used here
        // and is left for overrides.
        mNewsstand?.loadPublicationGroups(publicationGroup)
    }

    override fun onDestroy() {
        // The manager is torn down before the base class destroys the fragment.
        mNewsstandManager?.onDestroy()
        super.onDestroy()
    }

    open fun shouldShowDatePicker(): Boolean {
        return false
    }

    open fun getDatePickerStartTimestamp(): Long? {
        return null
    }

    open fun getEditionDateFormat(): String? {
        return null
    }

    /**
     * Passed to setSaveEditionLastViewedPage in onCreate. Unlike the other hooks, it defaults to
     * enabled.
     */
    open fun isSaveEditionLastViewedPage(): Boolean {
        return true
    }
}
