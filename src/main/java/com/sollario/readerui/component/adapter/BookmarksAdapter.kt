/*
 * Shows bookmarked reader pages in a list, using a separate row layout and holder for popup pages.
 * getItemViewType, getLayout and getViewHolder must agree on the two view types, 1 for pages and 2
 * for popups. Binding runs the base class first, then fills in the publication title from
 * mEditionMap and mPublicationsMap, the popup title and the share button's position tag. The
 * download button acts as a bookmark toggle: it shows as complete when the item is bookmarked, and
 * clicking it either adds a bookmark or removes the bookmark together with its row. Failures are
 * wrapped in ContentException and passed to NewsstandManager.reportError instead of being thrown.
 */
package com.sollario.readerui.component.adapter

import android.text.TextUtils
import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.BookmarkViewHolder
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.PopupViewHolder
import java.util.Locale

/**
 * shareClickHandler receives the item under the share button that was tapped; when it is null,
 * share taps do nothing.
 */
open class BookmarksAdapter(clickListener: View.OnClickListener, mBlockedClickListener: View.OnClickListener? = null, protected open val shareClickHandler :((BaseContent) -> Unit)? = null) : BasicContentAdapter<BaseContent>(clickListener, mBlockedClickListener) {

    /**
     * getTitle puts this text and a space in front of every title.
     */
    var mTitlePrefix : String? = null
    /**
     * Keyed by edition guid; it is read for the publication-name fallback and for the subtitle.
     */
    var mEditionMap : Map<String, PageCollection>? = null


    /**
     * Nothing happens here, because onHandleDelete already removes the row itself.
     */
    override fun deletionCompleted(content: BaseContent?) {

    }

    override fun handleDownloadButtonClick(contentViewHolder: ContentViewHolder?, content: BaseContent?) {
        try {
            // A null item or an item that is not bookmarked goes to the add branch; `as?` passes
            // null to addBookmark for anything that is not a BaseReaderPage.
            if(content != null && content.isBookmarked) {
                // This removes the bookmark and also deletes the row from the list.
                onHandleDelete(contentViewHolder, content)
            } else {
                ReaderManagerInstance.getInstance()?.getBookmarkManager()?.addBookmark(content as? BaseReaderPage, null, true, null)
            }
        }catch (th : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(th)
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Popup pages get type 2 and every other item gets type 1; getLayout and getViewHolder switch
     * on these same values.
     */
    override fun getItemViewType(position: Int): Int {
        return if(items.get(position) is PopupPage){
            2
        } else 1
    }

    override fun getLayout(viewType: Int): Int {
        return when(viewType){
            1 -> {
                R.layout.ps_item_bookmark
            }
            2 -> {
                R.layout.ps_item_bookmark_article
            }
            else -> R.layout.view_simple_text
        }
    }

    override fun getViewHolder(view: View, viewType: Int): ContentViewHolder {

        // A PopupViewHolder is stored as a BookmarkViewHolder, so the share-button wiring below
        // applies to both types.
        val holder : BookmarkViewHolder = if(viewType == 2){
            PopupViewHolder(view, mItemClickListener)
        }else {
            BookmarkViewHolder(view, mItemClickListener)
        }

        // Custom download images are copied only when they are set; otherwise the button keeps its
        // own images.
        mDownloadImage?.let {
            holder.mDownloadsBtn?.mDownloadImage = mDownloadImage
        }

        mDownloadCompleteImage?.let {
            holder.mDownloadsBtn?.mDownloadCompleteImage = mDownloadCompleteImage
        }

        mDownloadSelectorImage?.let {
            holder.mDownloadsBtn?.mDownloadSelector = mDownloadSelectorImage
        }

        // The listener is attached once per holder, but the position is read from the holder at
        // click time. Recycled holders therefore share whichever item they are currently bound to.
        // An unknown position yields -1 and the click is ignored.
        holder.mShareButton?.setOnClickListener {
            // the current adapter position of this holder
            val position = holder.adapterPosition
            if(position != -1) {
                items?.let {
                    it.get(position)?.let {
                        shareClickHandler?.invoke(it)
                    }
                }

            }
        }
        return holder
    }

    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        // The base bind runs first so that the steps below can overwrite the title it sets.
        super.onBindViewHolder(contentViewHolder, position)
        try {
            val item = items.get(position)
            updatePublicationTitle(contentViewHolder, item)
            // The popup title is set only for a non-null item.
            item?.let {
                updatePopupTitle(contentViewHolder, item)
            }
            updateShareButton(contentViewHolder, position)
        }catch (th : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(th)
            NewsstandManager.reportError(exception)
        }
    }

    protected open fun updateShareButton(contentViewHolder: ContentViewHolder?, index : Int) {
        try {
            if (contentViewHolder is BookmarkViewHolder) {
                // The bound index is stored as a tag, but the share click in getViewHolder reads
                // adapterPosition instead.
                contentViewHolder.mShareButton?.setTag(R.id.tag_metaPosition, index)
            }
        }catch (th : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(th)
            NewsstandManager.reportError(exception)
        }
    }

    protected open fun updatePopupTitle(contentViewHolder: ContentViewHolder?, content: BaseContent?) {
        try {
            if (contentViewHolder is PopupViewHolder) {
                contentViewHolder.mPopupTitle?.setText(content?.getDisplayName())
            }
        }catch (th : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(th)
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Titles are set only when a BookmarkViewHolder shows a BaseReaderPage.
     */
    protected open fun updatePublicationTitle(contentViewHolder: ContentViewHolder?, content: BaseContent?) {
        try {
            if (contentViewHolder is BookmarkViewHolder && content is BaseReaderPage) {
                // without a publication guid, fall back to the page's edition
                val pubId: String?  = if (TextUtils.isEmpty(content.getPubGuid())) {
                    // When the page has no publication guid and its edition is mapped, there are
                    // two outcomes. For a ReaderEdition the publication name is set directly, and
                    // the empty guid is returned, so the lookup below is skipped. For any other
                    // collection, its publication id is used for the lookup. An edition that is
                    // not mapped leaves the empty guid, and nothing is set.
                    if (mEditionMap?.containsKey(content.editionGuid) == true) {
                        mEditionMap?.get(content.editionGuid)?.let {
                            if (it is ReaderEdition) {
                                contentViewHolder.mContentTitle?.setText(it.getPublicationName())
                                content.getPubGuid()
                            } else {
                               it.getPublicationId()
                            }
                        }
                    } else {
                        content.getPubGuid()
                    }
                }else {
                    content.getPubGuid()
                }
                if (!TextUtils.isEmpty(pubId)) {
                    // The id is lowercased with the default locale before the lookup, so
                    // mPublicationsMap keys must be lowercase to match.
                    if(mPublicationsMap?.containsKey(pubId?.lowercase(Locale.getDefault())) == true) {
                        val pubObject: BaseContent? = mPublicationsMap?.get(pubId?.lowercase(Locale.getDefault()))
                        if (pubObject != null) {
                            contentViewHolder.mContentTitle?.setText(pubObject.getDisplayName())
                        }
                    }
                }
            }
        }catch (th : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(th)
            NewsstandManager.reportError(exception)
        }
    }

    override fun updateDownloadButtonState(contentViewHolder: ContentViewHolder?, content: BaseContent?) {

        try {
            // The bookmark state is shown through the download button: complete when bookmarked,
            // not downloaded otherwise.
            if (content?.isBookmarked == true) {
                contentViewHolder?.mDownloadsBtn?.setDownloadComplete()
            } else {
                contentViewHolder?.mDownloadsBtn?.setNotDownloaded()
            }
        }catch (th : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(th)
            NewsstandManager.reportError(exception)
        }

    }

    override fun getTitle(content: BaseContent?): String? {
        // For example, with prefix "Page", a popup with pageNum 5 gives "Page 5"; other items use
        // their displayName instead.
        if(content is PopupPage){
            return mTitlePrefix + " " + content.pageNum
        }else {
            return mTitlePrefix + " " + content?.displayName
        }
    }

    override fun getSubTitle(content: BaseContent?): String? {
        try {
            if (content is BaseReaderPage) {
                // The edition's name is formatted as a date; an item that is not a page, an
                // unmapped edition or an error all give an empty string.
                mEditionMap?.get(content.getEditionGuid())?.name?.let {
                    return  getFormattedDate(it)
                }
            }
        }catch (th : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(th)
            NewsstandManager.reportError(exception)
        }
        return ""
    }

    override fun getImageUrl(content: BaseContent?): String? {
        try {
            // A popup uses its own thumbnail when one is set; otherwise it falls back to the page
            // JPG endpoint built from pageId and lastModified.
            if (content is PopupPage) {
                if (!TextUtils.isEmpty(content.thumbnailUrl)) {
                    return content.thumbnailUrl
                }
                return ReaderManagerInstance.getInstance().endpointManager.getPageJpgEndpoint(content.pageId, content.lastModified).toString()
            } else if (content is BaseReaderPage) {
                // Other pages request an image by edition guid and displayName, scaled to
                // mImageHeight.
                return ReaderManagerInstance.getInstance().endpointManager.getImageByPnumEndpoint(
                    (content as BaseReaderPage).getEditionGuid(),
                    (content as BaseReaderPage).displayName,
                    mImageHeight,
                    (content as BaseReaderPage).lastModified
                ).toString()
            }
        }catch (th : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(th)
            NewsstandManager.reportError(exception)
        }
        // This empty string is reached for items that are neither kind of page and after a
        // reported failure.
        return ""
    }

    override fun getImagePath(content: BaseContent?): String? {
        try {
            if (content is BaseReaderPage) {
                // Each publication guid gets its own temporary thumbnails directory.
                return ReaderManagerInstance.getInstance().pathManager.getTempDirFor((content as BaseReaderPage).getPubGuid(), "thumbnails")
            }
        }catch (th : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(th)
            NewsstandManager.reportError(exception)
        }
        return ""
    }

    override fun onHandleDelete(holder: ContentViewHolder?, content: BaseContent?) {
        try {
            // The stored bookmark is removed first; the row is then removed only if the item is in
            // the list.
            ReaderManagerInstance.getInstance()?.getBookmarkManager()?.removeBookmark(
                content as? BaseReaderPage, null, true, null
            )
            // The index is -1 when the list is null or does not contain the item, and in that case
            // the list is left alone.
            val index: Int = items?.indexOf(content) ?: -1
            if (index != -1) {
                items?.remove(content)
                notifyItemRemoved(index)
                // Rows after the removed one are rebound so their positions refresh. For example,
                // removing index 1 from 5 items leaves 4, so positions 1 to 3 are refreshed.
                notifyItemRangeChanged(index, (items?.size ?: 0) - index)
            }
        }catch (th : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(th)
            NewsstandManager.reportError(exception)
        }
    }

    override fun getImageHeight(): String? {
        // The thumbnail height is converted from a dimension resource to whole pixels and returned
        // as text.
        return  ReaderManagerInstance.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.ps_urls_thumbnails_bookmark_imageHeight).toString()
    }
}
