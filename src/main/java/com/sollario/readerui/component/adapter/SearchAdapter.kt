/*
 * Shows search results as rows built on BookmarksAdapter. It overrides how SearchResult items get
 * their thumbnail URL, cache path, popup text, title and subtitle, and other content types fall
 * through to the parent. Every row uses view type 2 and the search result layout. mPublicationGuid
 * should be set before images are resolved, because it selects the temp directory for thumbnails.
 * Failures in the endpoint and path lookups are reported through NewsstandManager, and the
 * parent's value is returned after them.
 */
package com.sollario.readerui.component.adapter

import android.text.Html
import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.BookmarkViewHolder
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.PopupViewHolder

open class SearchAdapter(
    clickListener: View.OnClickListener,
    mBlockedClickListener: View.OnClickListener? = null,
    override val shareClickHandler: ((content: BaseContent) -> Unit)?
) : BookmarksAdapter(clickListener, mBlockedClickListener, shareClickHandler) {

    /**
     * Picks the temp thumbnails directory returned by getImagePath. It is passed on as is, even
     * when null.
     */
    var mPublicationGuid:String? = null

    /**
     * For a SearchResult, the endpoint manager builds the URL from the result id, page number,
     * mImageHeight and lastModified. If that throws, or the content is some other type, the
     * parent's URL is returned.
     */
    override fun getImageUrl(content: BaseContent?): String? {
        try{
            if(content is SearchResult) {
                return ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(content.id, content.pageNum.toString(), mImageHeight, content.lastModified).toString()
            }
        }catch (t: Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
            exception.internalException = t
            NewsstandManager.reportError(exception)
        }
        return super.getImageUrl(content)
    }

    override fun getImagePath(content: BaseContent?): String? {
        try{
            if(content is SearchResult) {
                // All search thumbnails share one temp folder per publication guid rather than one
                // per result.
                return ReaderManagerInstance.getInstance().getPathManager().getTempDirFor(mPublicationGuid, "thumbnails")
            }
        }catch (t: Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
            exception.internalException = t
            NewsstandManager.reportError(exception)
        }
        return super.getImagePath(content)
    }

    /**
     * Renders the result's text as HTML, so markup in it appears as formatting. super is not
     * called, so popup titles of other content types are left unchanged.
     */
    override fun updatePopupTitle(contentViewHolder: ContentViewHolder?, content: BaseContent?) {
        try{
            if (contentViewHolder is PopupViewHolder && content is SearchResult) {
                contentViewHolder.mPopupTitle?.text = Html.fromHtml(content.text)
            }
        }catch (t: Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
            exception.internalException = t
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * super is never called here, so the parent's publication title logic is skipped for every
     * item in this adapter, not only for search results.
     */
    override fun updatePublicationTitle(contentViewHolder: ContentViewHolder?, content: BaseContent?) {
        if (contentViewHolder is BookmarkViewHolder) {
            if (content is SearchResult) {
                // Search results leave the publication title unchanged
            }
        }
    }

    override fun getSubTitle(content: BaseContent?): String? {
        if(content is SearchResult){
            // A search result's subtitle is its displayName.
            return content.displayName;
        }
        return super.getSubTitle(content)
    }

    override fun getTitle(content: BaseContent?): String? {
        if(content is SearchResult){
            // Joins the prefix and page number with a space; a prefix of "Page" and pageNum 4
            // gives "Page 4".
            return mTitlePrefix + " " + content.pageNum
        }
        return super.getTitle(content)
    }

    /**
     * Returns the search thumbnail height as a pixel count converted to a string, read from a
     * dimension resource.
     */
    override fun getImageHeight(): String {
        return ReaderManagerInstance.getInstance().applicationContext.resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_search_imageHeight).toString()
    }

    /**
     * viewType is ignored, and every row uses the search result layout.
     */
    override fun getLayout(viewType: Int): Int {
        return R.layout.ps_item_search_result
    }

    override fun getItemViewType(position: Int): Int = 2
}
