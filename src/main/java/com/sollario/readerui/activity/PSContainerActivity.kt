/*
 * Hosts one settings screen chosen by a string extra, with the toolbar title taken from another
 * extra. In onCreate, doPostOnCreate reads both extras, applies the title and hands the target key
 * to loadFragment, which maps it to a fragment and swaps it into the container. setupToolbar
 * reapplies the same title and turns on the up button with a tinted icon, and loadContent reports
 * completion at once. Every step catches any Throwable, wraps it in a ContentException and reports
 * it through NewsstandManager instead of letting it crash the activity.
 */
package com.sollario.readerui.activity

import android.graphics.PorterDuff
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sollario.reader_sdk.activity.BaseToolbarActivity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.automation.Fragment_Setting_ForceDeleteEditions
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.fragment.SettingsFragment
import com.sollario.readerui.fragment.settings.CacheSettingsFragment
import com.sollario.readerui.fragment.settings.DownloadSettingsFragment

open class PSContainerActivity : BaseToolbarActivity() {

    companion object {
        const val TAG = "PSContainerActivity"

        //Arguments
        const val ARGS_TITLE = "activityTitle"
        /**
         * Expected values are the keys matched in loadFragment: "settings", "downloadOptions",
         * "cacheOptions" and "autoDelete".
         */
        const val ARGS_TARGET = "fragmentToContain"
    }

    /**
     * Set only from the ARGS_TITLE extra; stays null when that extra is missing.
     */
    protected var mTitle: String? = null

    var mFragment: Fragment? = null

    override fun getLayout(): Int {
        return R.layout.ps_activity_container
    }

    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        try {
            intent.extras?.let {
                mTitle = it.getString(ARGS_TITLE)
                // The title is set both here and in setupToolbar, so it appears whichever of the
                // two runs after mTitle is read.
                supportActionBar?.setTitle(mTitle)
                val target = it.getString(ARGS_TARGET)
                // A missing or blank target skips loading, leaving the container view empty.
                if (!target.isNullOrBlank()) {
                    loadFragment(target)
                }
            }
        } catch (e:Throwable) {
            // The original throwable is attached as the internal exception so the report keeps the
            // real cause, tagged with TAG.
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun setupToolbar() {
        super.setupToolbar()
        try {
            supportActionBar?.setTitle(mTitle)
            supportActionBar?.setDisplayShowTitleEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            // SRC_ATOP paints the color only where the icon is drawn, so the arrow keeps its shape
            // but takes the configured back-button color.
            mToolbar.navigationIcon?.setColorFilter(ContextCompat.getColor(this, R.color.ps_defaults_backButton), PorterDuff.Mode.SRC_ATOP)
        } catch (e:Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected fun loadFragment(targetFragment:String) {
        try {
            // A key that matches none of the branches leaves mFragment as it was, so with no
            // earlier fragment nothing is committed.
            when (targetFragment) {
                "settings" -> mFragment = SettingsFragment()
                "downloadOptions" -> mFragment = DownloadSettingsFragment()
                "cacheOptions" -> mFragment = CacheSettingsFragment()
                "autoDelete" -> mFragment = Fragment_Setting_ForceDeleteEditions()
            }

            if(mFragment != null && mFragment != null) {
                // Replace removes whatever fragment currently sits in the container before adding
                // the new one.
                supportFragmentManager.beginTransaction()
                        .replace(R.id.ps_container_fragmentTarget, mFragment!!)
                        .commit()
            }
        } catch (e:Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun loadContent() {
        try {
            // Nothing is fetched here, so the base class's load callback is signalled immediately,
            // with false.
            mContentLoadCallback?.loaded(false)
        } catch (e:Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

}
