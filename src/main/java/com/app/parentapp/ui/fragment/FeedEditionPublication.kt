/*
 * Shows a publication's archive of published editions and opens a chosen one in the reader.
 * loadPublicationGroups downloads the editions through the SDK, then its callback stores the
 * model, picks a lead item, flattens editions and their pullouts into mArchiveItems and calls
 * loadArchive, which posts those items to the adapter on the archive container. A tap on a row
 * goes from the click lambda in createAdapter to handleLoadEdition, which resolves a
 * PublishedEdition, checks reader access and hands it to loadPublishedEdition. mPublicationModel
 * supplies the publication guid, name, date format and page-saving flag to these steps. Most steps
 * catch Throwable and report it as a ContentException instead of letting it propagate.
 */
package com.app.parentapp.ui.fragment

import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.TextView

import com.app.parentapp.R
import com.app.parentapp.adapter.FeedEditionArchiveAdapter
import com.sollario.livesdk.activity.ContainerPublishedEditionReaderActivity
import com.sollario.livesdk.ui.fragment.LivePublishedTemplateReader
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.security.ISecurityManager
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.AbstractSimplifiedPublicationFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.util.PublishedEditionsListener

import java.util.ArrayList

open class FeedEditionPublication : AbstractSimplifiedPublicationFragment<PublicationModel, IBrowsable>() {
    /**
     * Read only in createAdapter, where it is copied onto the new adapter, so it must be set
     * before the adapter is created.
     */
    var archiveDateAsEditionName = false
    /**
     * Stores the model and starts a new download at once; a null model still starts a download,
     * with a null publication guid.
     */
    fun setPublicationModel(publications: PublicationModel?) {
        mPublicationModel = publications
        loadPublicationGroups(publications)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Redraws the existing rows on return; any failure is reported as a ContentException.
            if (mArchiveAdapter != null) mArchiveAdapter!!.notifyDataSetChanged()
        } catch (t: Throwable) {
            val cex = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t)
            NewsstandManager.reportError(cex)
        }
    }

    override fun handleSwipeRefresh() {
        // A swipe refresh repeats the full download for the stored model.
        loadPublicationGroups(mPublicationModel)
    }

    /**
     * Date picking has no role here, so both hooks do nothing.
     */
    override fun handleDatePicked(btn1: TextView?, timestamp: Long?) = Unit
    override fun showDatePicker(btn1: TextView?, btn2: TextView?) = Unit
    /**
     * Handed to a FeedEditionArchiveAdapter on each loadArchive call.
     */
    protected open var mCurrentEditions: List<PageCollection>? = null
    /**
     * Flat list from generateArchiveItems; handleLoadEdition also searches it to map a non-edition
     * item back to its edition.
     */
    protected open var mArchiveItems: List<IBrowsable>? = null
    override fun updateDownloads(pageCollection: IBrowsable?) {}

    /**
     * Latest model from the download callback and the only source for generateArchiveItems.
     */
    protected open var mPublishedEditionsModel: PublishedEditionsModel? = null

    override fun getOutputDateFormat(): String? {
            // The publication's own date format wins; the superclass format is used when either
            // the model or its format is null.
            if (mPublicationModel != null && mPublicationModel!!.editionDateFormat != null)
                return mPublicationModel!!.editionDateFormat
            else return super.getOutputDateFormat()
        }

    /**
     * Called to configure Adapter for archive.
     *
     * @return BasicContentAdapter
     */
    override fun createAdapter(): BasicContentAdapter<IBrowsable> {

        // The click handler reads the row position stored under tag_metaPosition, looks the item
        // up in the adapter, and passes it (or null when the adapter has no items) to
        // handleLoadEdition.
        val adapter = FeedEditionArchiveAdapter(
                this.getArchiveItemLayout(),
                this.getArchiveLoadingItemLayout(),
                this.getArchiveItemZeroLayout(),
                this.getArchiveLoadingItemZeroLayout(),
                { v: View ->
                    val editionPosition = v.getTag(R.id.tag_metaPosition) as Int
                    val browseableItem = if (mArchiveAdapter != null && mArchiveAdapter!!.getItems() != null) mArchiveAdapter!!.getItems()!![editionPosition] else null

                    // The check uses == false, so a null model skips it. Otherwise 1 is written
                    // under the edition guid plus "_savedPageRef" before opening; a guid abc gives
                    // the key abc_savedPageRef.
                    if (mPublicationModel?.saveEditionLastViewedPage == false && browseableItem != null) {
                        ReaderPreferences.addInternalPref(browseableItem.getEditionGuid() + "_savedPageRef", 1)
                    }

                    handleLoadEdition(browseableItem)
                },
                {v -> },
                mPublicationModel
        )
        adapter.archiveDateAsEditionName = archiveDateAsEditionName;
        return adapter as BasicContentAdapter<IBrowsable>;
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // Rebuilds the archive view from the items already downloaded; no new download starts.
            loadArchive()
        } catch (t: Throwable) {
            val cex = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName)
            cex.internalException = t
            NewsstandManager.reportError(cex)
        }
    }

    /**
     * Updates the archive adapter's items and current editions on the archive container's thread.
     */
    override fun loadArchive() {
        // The superclass work runs first, then the refresh is posted below.
        super.loadArchive()
        try {
            if (mArchiveContainer != null) {
                // If mArchiveContainer is null, nothing reaches the adapter until a later call.
                // The posted block reads mArchiveItems and mCurrentEditions when it runs, not when
                // it is posted.
                mArchiveContainer!!.post {
                    try {
                        // Items are set before notifyDataSetChanged so the refresh sees the new
                        // list.
                        if (mArchiveAdapter != null) mArchiveAdapter!!.setItems(mArchiveItems)

                        (mArchiveAdapter as? FeedEditionArchiveAdapter)?.mCurrentEditions = mCurrentEditions

                        mArchiveAdapter?.notifyDataSetChanged()
                    } catch (t: Throwable) {
                        val cex = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName)
                        cex.internalException = t
                        NewsstandManager.reportError(cex)
                    }
                }
            }
        } catch (t: Throwable) {
            val cex = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName)
            cex.internalException = t
            NewsstandManager.reportError(cex)
        }

    }



    /**
     * Each edition is followed directly by its non-null pullouts; editions A with pullouts p1 and
     * p2, then B, give [A, p1, p2, B]. Null editions are skipped. The result is null when there is
     * no model or flattened list, and empty when that list is empty.
     */
    protected open fun generateArchiveItems() : List<IBrowsable>? {
        var data = mPublishedEditionsModel?.flattenedList

        if (data != null) {
            val archiveItems: ArrayList<IBrowsable> = ArrayList<IBrowsable>()

            if (data.size > 0) {
                for (edition in data) {

                    if (edition != null) {

                        archiveItems.add(edition)

                        if(edition.pullouts != null && edition.pullouts != null) {
                            for (pullout in edition.pullouts!!) {
                                if(pullout != null) {
                                    archiveItems.add(pullout)
                                }
                            }
                        }
                    }
                }
            }
            // Drops spare capacity, since the list is kept for the life of the archive.
            archiveItems.trimToSize()
            return archiveItems
        }
        return null
    }

    /**
     * Resolves the published edition for the passed item and opens it if access is granted.
     *
     * @param pageCollection selected archive item
     */
    override fun handleLoadEdition(pageCollection: IBrowsable?) {
        try {
            var edition: PublishedEdition? = null
            // Any other item is matched by edition guid against mArchiveItems. Because each
            // edition comes before its pullouts, a pullout sharing its edition's guid resolves to
            // that edition. If the first match is not a PublishedEdition, the cast gives null and
            // nothing opens.
            if (pageCollection is PublishedEdition) {
                edition = pageCollection
            }
            else
            {
                edition = mArchiveItems?.firstOrNull{ it?.getEditionGuid() == pageCollection?.getEditionGuid()} as? PublishedEdition
            }

            edition?.let {
                val securityManager: ISecurityManager? = SdkManagerInstance.getInstance()?.readerManager?.securityManager
                // A missing SDK instance, reader manager or security manager counts as no access.
                val hasSecurityAccess = securityManager?.hasAccess("Reader", true, pageCollection?.getEditionGuid(), mPublicationModel?.pubGuid) ?: false
                // On refusal, the reader security manager is told INVALID_ACCESS, and its success
                // callback opens the same edition; failure does nothing.
                if (hasSecurityAccess) loadPublishedEdition(edition, pageCollection)
                else ReaderManagerInstance.getInstance().securityManager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                        object : ISecurityCheckListener {
                            override fun success() {
                                loadPublishedEdition(edition, pageCollection)
                            }

                            override fun failed(ex: ContentException?) = Unit
                        })
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    protected open fun loadPublishedEdition(edition: PublishedEdition?, browseable: IBrowsable?) {
        edition?.let {
            try {
                val options = ContentOptions()
                // The reader fills reader_fragment_target inside
                // ContainerPublishedEditionReaderActivity, using template pages.
                options.layoutId = com.sollario.reader_sdk.R.id.reader_fragment_target
                options.pageType = "template"
                // For a pullout, its section id becomes pageId, so that page is requested instead
                // of the edition's default.
                if (browseable is TemplatePullout) options.pageId = browseable.sectionid
                options.fragmentClass = LivePublishedTemplateReader::class.java //This is the Default fragment to load the edition issue
                options.activityClass = ContainerPublishedEditionReaderActivity::class.java

                // The reader gets a ReaderEdition built from the published edition's guid,
                // publication guid and link, plus the publication name.
                val pageCollection: PageCollection = ReaderEdition()
                pageCollection.id = edition.getEditionGuid()
                pageCollection.publicationId = edition.getPublicationGUID()
                pageCollection.publicationName = mPublicationModel?.pubName
                pageCollection.url = edition.getEditionLink()

                // TemplateReader is used unless the SDK reports published editions in use; a
                // missing SDK instance counts as not in use.
                if (SdkManagerInstance.getInstance()?.isUsingPublishedEditions != true)
                    ReaderManagerInstance.getInstance().classManager?.setPopupsClass(TemplateReader::class.java)
                else
                    ReaderManagerInstance.getInstance().classManager?.setPopupsClass(LivePublishedTemplateReader::class.java)


                // The loaded and failed callbacks are empty, so the load result has no effect
                // here.
                ReaderManagerInstance.getInstance().loadReader(
                        ReaderManagerInstance.getInstance().activity,
                        pageCollection,
                        options,
                        object : ReaderLoadListener {
                            override fun loaded() {}

                            override fun failed(ex: ContentException) {

                            }

                        })
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            }
        }
    }

    override fun loadPublicationGroups(publications: PublicationModel?) {
        // The account guid comes from the SDK config and the publication guid from the passed
        // model; the other two arguments are null.
        SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadPublishedEditions(null, SdkManagerInstance.getInstance()?.configModel?.getApp()?.accountGuid, publications?.pubGuid, null, object : PublishedEditionsListener{
            override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                try {
                    mPublishedEditionsModel = publishedEditionsModel
                    // The lead item is the first edition of the first group. If either list is
                    // empty, the lead item is null and the archive is still rebuilt and reloaded.
                    mLeadItem = try { publishedEditionsModel?.get(0)?.editions?.get(0) } catch (e: IndexOutOfBoundsException) { null }
                    mArchiveItems = generateArchiveItems()
                    // downloadsComplete runs before the archive is rebuilt, and on both success
                    // and failure.
                    downloadsComplete()
                    loadArchive(); //calls on ui thread internally
                } catch (t: Throwable) {
                    val cex = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t)
                    NewsstandManager.reportError(cex)
                }
            }

            // On failure the previous model and archive items stay, so the archive keeps showing
            // the last successful download.
            override fun failed(ex: ContentException?) {
                Log.d("test", "failed: ")
                ex?.let { NewsstandManager.reportError(it) }
                downloadsComplete()
            }

        })
    }

    /**
     * Replaced on each successful download.
     */
    protected open var mLeadItem: IBrowsable? = null
    /**
     * Set by setPublicationModel and read for the guid, name, date format and
     * saveEditionLastViewedPage.
     */
    protected open var mPublicationModel: PublicationModel? = null
}
