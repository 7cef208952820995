/*
 * Shows a search screen for an edition and listens for reader actions while it is visible.
 * setupArguments stores the edition id from the intent, and doPostOnCreate passes it into the
 * search fragment, puts that fragment in the container and registers the activity as an action
 * observer. The observer is then enabled in onResume, disabled in onPause and removed in
 * onDestroy, so it only reacts while the screen is in the foreground. Header, footer and settings
 * all come from the search section of the shared config. handleAction consumes close and
 * not-supported actions and passes on everything else.
 */
package com.sollario.readerui.activity

import android.text.TextUtils
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.CustomToolbarActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericViewSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.fragment.SearchFragment

open class PSSearchActivity : CustomToolbarActivity(), IActionListener {

    companion object {
        /**
         * Used as the tag on every ContentException this activity reports.
         */
        val TAG = "PS_PSSearchActivity"
    }

    protected var mSearchFragment: SearchFragment? = null
    /**
     * Null unless the intent carried a non-empty "arg_edition_id" extra.
     */
    protected var mEditionGuid: String? = null

    override fun getLayout(): Int {
        return R.layout.ps_activity_search
    }

    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)

        try {
            // Goes through the open factory method so subclasses can supply their own
            // SearchFragment.
            mSearchFragment = getSearchFragment()
            // The edition id is copied once, here, so it only reaches the fragment if
            // setupArguments has filled mEditionGuid before this point.
            mSearchFragment?.mEditionGuid = mEditionGuid
            mSearchFragment?.let {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.ps_search_fragmentTarget, it)
                        .commit()
            }

            // Registration only; the observer is switched on and off in doPostOnResume and
            // onPause, and this registration is undone in onDestroy.
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(this)
        } catch (e:Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun getSearchFragment(): SearchFragment {
        return SearchFragment()
    }

    override fun doPostOnResume(isInitialized: Boolean) {
        super.doPostOnResume(isInitialized)
        // Paired with disableObserver in onPause, so actions are handled only while the activity
        // is resumed.
        ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(this)
    }

    override fun onPause() {
        // The observer is disabled before super.onPause so no action reaches the activity once it
        // starts leaving the foreground.
        ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(this)
        super.onPause()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, so the action manager keeps no reference to the
        // destroyed activity.
        ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        super.onDestroy()
    }

    override fun setupHeader() {
        try {
            // The view is looked up once and reused on later calls.
            if (mHeaderNavBar == null) {
                mHeaderNavBar = findViewById(R.id.navigationBar)
            }
            val config = getConfigHeaderNavBar()
            // With a header config the nav bar is built from it; otherwise it is marked loaded and
            // the bar is hidden so the screen does not wait on it.
            if (config != null) {
                setupHeaderNavBar(config, false, true)
            } else {
                mHeaderNavBar.setLoaded(true)
                hideNavBar(false)
            }
        } catch (e: java.lang.Exception) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun setupArguments() {
        super.setupArguments()
        try {
            if (intent != null && intent.extras != null) {
                val guid: String? = intent.extras?.getString("arg_edition_id", null)
                // TextUtils.isEmpty treats both null and "" as empty, so an empty extra leaves
                // mEditionGuid unchanged.
                if (!TextUtils.isEmpty(guid)) {
                    mEditionGuid = guid
                }
            }
        } catch (e:Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun loadContent() {
        try {
            // Search has nothing to preload, so the base class's load callback is signalled
            // immediately, with false.
            mContentLoadCallback?.loaded(false)
        } catch (e:Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun getConfigHeaderNavBar(): IConfigNavigationBar {
        // Header, footer and settings all read from the search section of the activity's config.
        return config.search.header
    }

    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        return config.search.footer
    }

    override fun getConfigSettings(): PSConfigGenericViewSettings? {
        return config.search.settings
    }

    /**
     * Returns true only when the action was consumed: CLOSE_VIEW triggers back navigation and
     * NOT_SUPPORTED is handed to the action manager. A null action, any other action name, or an
     * exception while handling all fall through and return false.
     */
    override fun handleAction(action: Action?):Boolean {
        if(action != null) {
            try {
                when (action.name) {
                    Action.ActionName.CLOSE_VIEW -> {
                        onBackPressed()
                        return true
                    }
                    Action.ActionName.NOT_SUPPORTED -> {
                        ReaderManagerInstance.getInstance()?.actionManager?.handleNotSupported(this, action)
                        return true
                    }
                    else -> {}
                }
            } catch (e:Exception) {
                val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                contentException.setInternalException(e)
                NewsstandManager.reportError(contentException)
            }
        }
        return false
    }

}
