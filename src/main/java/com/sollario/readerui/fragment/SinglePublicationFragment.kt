/*
 * Configures the base paper fragment from one publication model and hosts a newsstand fragment as
 * its child. Each override reads one field of publicationModel and falls back when the model is
 * null: an empty id, no date picker, a null start time and format, and saving the last viewed
 * page. Once the newsstand manager is ready, the child newsstand gets that same manager and is
 * placed in the target container if it is not attached yet.
 */
package com.sollario.readerui.fragment

import com.sollario.readerui.R
import com.sollario.readerui.component.model.PublicationModel

/**
 * The newsstand of one publication (publicationModel): its archive fragment, fed with the
 * publication's group by the newsstand manager.
 */
open class SinglePublicationFragment : BasePaperFragment() {

    /**
     * While this is null, every getter below returns its fallback, so both the group id and the
     * single-publication id are empty strings.
     */
    var publicationModel: PublicationModel? = null

    override fun getLayout(): Int {
        return R.layout.ps_fragment_singlepublication
    }

    override fun getPublicationGroupId(): String {
        return publicationModel?.pubGuid ?: ""
    }

    override fun getSinglePublicationId(): String {
        return publicationModel?.pubGuid ?: ""
    }

    override fun shouldShowDatePicker(): Boolean {
        return publicationModel?.showDatePicker ?: false
    }

    override fun getDatePickerStartTimestamp(): Long? {
        return publicationModel?.datePickerStartTimestamp
    }

    override fun getEditionDateFormat(): String? {
        return publicationModel?.editionDateFormat
    }

    override fun isSaveEditionLastViewedPage(): Boolean {
        // With no model this defaults to true, while the date picker defaults to false.
        return publicationModel?.saveEditionLastViewedPage ?: true
    }

    override fun createPublicationFragment(): BasePublicationFragment? {
        return NewsstandFragment()
    }

    /** The publication fragment shares this fragment's newsstand manager and is shown in the target. */
    override fun newsstandManagerReady() {
        super.newsstandManagerReady()
        val fragment = mNewsstand ?: return
        fragment.mNewsstandManager = mNewsstandManager
        // The isAdded check stops a second call from replacing the child again;
        // commitAllowingStateLoss lets the transaction run even after the state has been saved.
        if (!fragment.isAdded) {
            childFragmentManager.beginTransaction()
                .replace(R.id.ps_singlePublication_fragmentTarget, fragment, "NewsstandFragmentTag")
                .commitAllowingStateLoss()
        }
    }
}
