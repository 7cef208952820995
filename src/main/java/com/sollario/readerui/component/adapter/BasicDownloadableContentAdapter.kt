/*
 * Extends the base content adapter with two row kinds, ordinary archive items and a loading row at
 * mLoadingItem, and with bookkeeping for edition downloads. Three maps, recreated together in
 * freshHashMaps, hold listeners by edition GUID, a value of type S per listener object, and
 * progress by GUID. Subclasses start downloads in downloadEdition and onHandleDownload, and drop
 * an edition's entries with removeArchiveListeners. New view holders get the adapter's download
 * icons and date picker click wiring. Failures in map setup, blocked-click handling and listener
 * removal are reported instead of thrown.
 */
package com.sollario.readerui.component.adapter

import android.view.View

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.LoadingContentViewHolder

import java.util.HashMap

abstract class BasicDownloadableContentAdapter<T, S : Any>(
    clickListener: View.OnClickListener,
    mBlockedClickListener: View.OnClickListener? = null,
    datePickerListener: ContentViewHolder.DatePickerClickListener? = null)
    : BasicContentAdapter<T>(clickListener, mBlockedClickListener, datePickerListener) {

    /**
     * These maps stay null until freshHashMaps assigns them, so the safe calls in
     * removeArchiveListeners do nothing before then.
     */
    protected var mDownloadListeners: HashMap<String, IContentManager.IContentProgressListener<IContent>>? = null
    protected var mDownloadListenersMap: HashMap<Any?, S>? = null
    protected var mDownloadProgress: HashMap<String, Int>? = null

    /**
     * Run by onHandleDownloadBlocked; when null, a blocked download does nothing.
     */
    public var blockedClickHandler : (() -> Unit)?= null
        @JvmName("assignBlockedClickHandler") set

    fun setBlockedClickHandler(handler: (() -> Unit)?) {
        blockedClickHandler = handler
    }

    override fun freshHashMaps() {
        super.freshHashMaps()
        try {
            mDownloadListeners = HashMap()
            mDownloadListenersMap = HashMap()
            mDownloadProgress = HashMap()
        }catch (ex: Throwable) {
            val error = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(ex)
            NewsstandManager.reportError(error)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With mLoadingItem at 5, position 5 gives type 2, the loading row, and every other
        // position gives type 1.
        return  if(position == mLoadingItem) 2 else 1
    }

    override fun getLayout(viewType: Int): Int {
        return when(viewType) {
            1 -> R.layout.ps_item_archive
            // Any other view type falls back to the base adapter's layout.
            2 -> R.layout.ps_item_archive_loading
            else -> super.getLayout(viewType)
        }
    }

    override fun getViewHolder(view: View, viewType: Int): ContentViewHolder {
        // Every type other than 1 gets a LoadingContentViewHolder, which is also handed the
        // blocked-click listener.
        var holder: ContentViewHolder = if(viewType == 1) {
            ContentViewHolder(view, mItemClickListener)
        } else {
            LoadingContentViewHolder(view, mItemClickListener, mBlockedClickListener)
        }

        // Icons are copied only when the adapter has one, so otherwise the button keeps its own.
        if(mDownloadImage  != null)
            holder.mDownloadsBtn?.mDownloadImage = mDownloadImage

        if(mDownloadCompleteImage != null)
            holder.mDownloadsBtn?.mDownloadCompleteImage = mDownloadCompleteImage

        if(mDownloadSelectorImage != null)
            holder.mDownloadsBtn?.mDownloadSelector = mDownloadSelectorImage

        // Both picker buttons send the same pair of views to the listener; the clear button sends
        // them too, with true as the extra argument.
        if(holder.mDatePickerContainer != null) {
            //First picker button
            holder.mDatePickerBtn1?.setOnClickListener {
                datePickerClickListener?.apply {
                    onClick(holder.mDatePickerBtn1Text, holder.mDatePickerBtn2)
                }
            }

            //Date picker button
            holder.mDatePickerBtn2?.setOnClickListener {
                datePickerClickListener?.apply {
                    onClick(holder.mDatePickerBtn1Text, holder.mDatePickerBtn2)
                }
            }

            //Clear selection button
            holder.mDatePickerBtnClear?.setOnClickListener {
                datePickerClickListener?.apply {
                    onClick(holder.mDatePickerBtn1Text, holder.mDatePickerBtn2, true)
                }
            }
        }

        return holder
    }

    /**
     * Handles a blocked attempt to download an edition
     */
    protected fun onHandleDownloadBlocked() {
        try {
            if (blockedClickHandler != null) {
                blockedClickHandler?.invoke()
            }

        } catch (ex: Throwable) {
            val error = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(ex)
            NewsstandManager.reportError(error)
        }
    }

    abstract fun downloadEdition(holder: ContentViewHolder, isButton: Boolean, tag: Int, edition: T)

    abstract fun onHandleDownload(holder: ContentViewHolder?, isButton: Boolean)

    /**
     * The progress and GUID-keyed listener entries go by GUID, but the per-listener map is keyed
     * by the listener object, so callers must pass the same instance they stored.
     */
    protected fun removeArchiveListeners(editionGUID: String, listener: IContentManager.IContentProgressListener<IContent>) {
        try {
            mDownloadProgress?.remove(editionGUID)
            mDownloadListeners?.remove(editionGUID)
            mDownloadListenersMap?.remove(listener)
        } catch (ex: Throwable) {
            val error = ContentException(ContentException.Reason.EXCEPTION, TAG, ex)
            ReaderManager.reportError(error)
        }
    }
}
