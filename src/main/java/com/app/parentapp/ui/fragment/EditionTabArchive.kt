/*
 * Shows archive publications in a pager built from EditionTabArchiveAdapter and reports each page
 * selection as a tracking event. updateAdapter passes the archiveDateAsEditionName flag on to the
 * adapter, then posts a tracking call for position 0. onViewPageSelected sends an archiveChange
 * event whose parameters getTrackingParams builds from the adapter's publication at that position,
 * plus a tracking name looked up by GUID in the SDK archive config.
 */
package com.app.parentapp.ui.fragment

import android.graphics.Typeface

import com.app.parentapp.R
import com.app.parentapp.adapter.EditionTabArchiveAdapter
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.MultiPublicationFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager

class EditionTabArchive : MultiPublicationFragment {
    /**
     * All four typefaces are passed as null.
     */
    constructor() : super(null, null, null, null) {
        // Required empty public constructor
    }

    constructor(tabTypeface: Typeface?, selectedTypeface: Typeface?, secondaryTypeface: Typeface?, secondarySelectedTypeface: Typeface?) : super(tabTypeface, selectedTypeface, secondaryTypeface, secondarySelectedTypeface)


    override fun createAdapter(): PublicationPagerAdapter {
        return EditionTabArchiveAdapter(childFragmentManager)
    }

    /**
     * Copied into the adapter only inside updateAdapter, so a change takes effect on the next
     * adapter update.
     */
    var archiveDateAsEditionName = false
    override fun updateAdapter() {
        super.updateAdapter()
        (mAdapter as? EditionTabArchiveAdapter)?.let { archiveAdapter ->
            archiveAdapter.archiveDateAsEditionName = archiveDateAsEditionName
        }

        //Track initial selected item
        mPager?.post {
            onViewPageSelected(0)
        }
    }

    override fun onViewPageSelected(position: Int) {
        super.onViewPageSelected(position)
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
            "com.sollario.feedEdition.archiveChange",
            getTrackingParams(position)
        )
    }

    protected fun getTrackingParams(position: Int): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>()
        try {
            // If the position is outside the contents list, get throws; the catch below then
            // returns the map empty.
            val editionItem = (mAdapter?.contents as ArrayList<PublicationModel>?)?.get(position)
            editionItem?.let {
                params["%PUBLICATION_NAME%"] = it.pubName
                params["%PUBLICATION_GUID%"] = it.pubGuid
                params["%TYPE%"] = it.pubType
                // pubName fills the publication name, archive name and section keys alike.
                params["%ARCHIVENAME%"] = it.pubName
                params["%SECTION%"] = it.pubName
                params["%APPNAME%"] = context?.getString(R.string.app_name)
                // The date is the current epoch time in milliseconds, as a string.
                params["%DATE%"] = System.currentTimeMillis().toString()

                //Locate configModel item
                SdkManagerInstance.getInstance()?.configModel?.archive
                    ?.takeIf { archives -> archives.isNotEmpty() }
                    ?.apply {
                        this.forEach { archive ->
                            archive.items?.find { configItem -> configItem?.guid == it.pubGuid }?.let { configItem ->
                                params["%TRACKNAME%"] = configItem.trackingName
                                // Leaves the whole apply block, so the first matching item across
                                // all archives sets the tracking name.
                                return@apply
                            }
                        }
                    }
            }
        } catch (ex: Throwable) {
            // Any failure returns whatever keys were filled before it.
            ex.printStackTrace()
        }
        return params
    }
}
