/*
 * Shows downloaded editions as a list in which every row uses the download layout and a
 * DownloadViewHolder, and each row's title is replaced by a publication name. getItemViewType
 * always returns 3, so getLayout and getViewHolder always take their download branch, and the else
 * branches fall back to BasicNewsstandAdapter. onBindViewHolder lets the parent bind first and
 * then calls updatePublicationTitle, which looks the publication up in mPublicationsMap by its
 * lowercased id. deletionCompleted drops a deleted edition from items and signals the removal on
 * the main thread. Every step catches any Throwable and reports it through NewsstandManager
 * instead of rethrowing it.
 */
package com.sollario.readerui.component.adapter

import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.DownloadViewHolder
import java.util.Locale

open class DownloadsAdapter(clickListener: View.OnClickListener, blockedClickListener:View.OnClickListener) : BasicNewsstandAdapter(clickListener,blockedClickListener) {

    /**
     * Maps view type 3 to the download row layout. Because getItemViewType always returns 3, the
     * parent layout is used only when a caller passes some other type.
     */
    override fun getLayout(viewType: Int): Int {
        return when(viewType){
            3 ->{
                R.layout.ps_item_download
            }else ->{
                super.getLayout(viewType)
            }
        }
    }

    /**
     * Creates a DownloadViewHolder for type 3. It then copies any adapter-level download images
     * onto the holder's download button, so every new holder gets the custom images. A null image
     * leaves that button property as it was.
     */
    override fun getViewHolder(view: View, viewType: Int): ContentViewHolder {
        var holder = when (viewType) {
            3 -> {
                DownloadViewHolder(view, mItemClickListener)

            }

            else -> {
                super.getViewHolder(view, viewType)
            }
        }
        // If the download related images are not null, set the buttons to use them
        if(mDownloadImage != null) {
            holder.mDownloadsBtn?.mDownloadImage = mDownloadImage;
        }
        if(mDownloadCompleteImage != null) {
            holder.mDownloadsBtn?.mDownloadCompleteImage = mDownloadCompleteImage;
        }
        if(mDownloadSelectorImage != null) {
            holder.mDownloadsBtn?.mDownloadSelector = mDownloadSelectorImage;
        }
        return holder
    }

    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int){
        super.onBindViewHolder(contentViewHolder,position)
        // The parent binds first, so the title set below overrides any title the parent wrote.
        try{
            if(contentViewHolder is DownloadViewHolder){
                // When items is null, content is null, and updatePublicationTitle leaves the row
                // unchanged.
                val content = items?.get(position)
                updatePublicationTitle(contentViewHolder,  content)
            }
        }catch (t: Throwable){
            // The failure is reported instead of rethrown, so one bad row cannot abort binding.
            val exception = ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
            exception.internalException = t
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Every row shares view type 3, which keeps getLayout and getViewHolder on their download
     * branch.
     */
    override fun getItemViewType(position: Int): Int = 3

    override fun deletionCompleted(content: ReaderEdition?) {
        try{
            // Find the index of the edition to remove
            val pos = items?.indexOf(content) ?: -1;
            if(pos != -1) {
                // The index is taken before the removal so that notifyItemRemoved reports the old
                // position. For example, deleting the third of five editions notifies position 2.
                // RecyclerView change notifications must run on the main thread, so the thread is
                // checked before removing and notifying.
                val currentThreadIsMainThread = Looper.myLooper() == Looper.getMainLooper()
                if (currentThreadIsMainThread) {
                    items?.remove(content)
                    notifyItemRemoved(pos)
                } else {
                    // if we're on a background thread, switch to the main thread, where the
                    // edition is located again, removed and notified together
                    PSThreadManager.getInstance().submitOnUiThread {
                        val uiPos = items?.indexOf(content) ?: -1
                        if (uiPos != -1) {
                            items?.remove(content)
                            notifyItemRemoved(uiPos)
                        }
                    }
                }
            }
        }catch(t:Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
            exception.internalException = t
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Returns the download thumbnail height as a pixel count converted to a string, read from a
     * dimension resource.
     */
    override fun getImageHeight(): String {
        return ReaderManagerInstance.getInstance()
            .applicationContext.resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_download_imageHeight)
            .toString()
    }

    /**
     * Sets the title in one of three ways. With a non-empty publicationId whose lowercased form is
     * a key in mPublicationsMap, the mapped publication's name is used. Otherwise the edition's
     * own non-empty publicationName is used. If neither applies, the title keeps whatever the
     * parent bound.
     */
    protected open fun updatePublicationTitle(contentViewHolder: DownloadViewHolder?, content: BaseContent?) {
        try{
            if (contentViewHolder != null && content is ReaderEdition) {
                // Keys are matched in lowercase using the default locale, so an id of "ABC" looks
                // up "abc". The map's keys must therefore be stored lowercased to match.
                if(!TextUtils.isEmpty(content.publicationId) && (mPublicationsMap?.containsKey(content.publicationId.lowercase(Locale.getDefault())) == true)){
                    val pub = mPublicationsMap?.get(content.publicationId.lowercase(Locale.getDefault()))

                    if(pub != null) {
                        contentViewHolder.mContentTitle?.text = pub.publicationName
                    }
                }else if(!content.publicationName.isNullOrEmpty()) {
                    contentViewHolder.mContentTitle?.text = content.publicationName
                }
            }
        }catch (t:Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
            exception.internalException = t
            NewsstandManager.reportError(exception)
        }

    }
}
