/*
 * Specializes the template reader for published editions. It supplies a published-pages adapter
 * and a zipped page browser, and looks up the current edition in the published editions manager to
 * add its link to content options. It refreshes the editions list on resume and on page changes,
 * and shares images by copying an edition's cached bytes into the cache directory. Every override
 * runs its superclass logic and wraps its own steps in a catch that reports a content exception
 * instead of throwing.
 */
package com.sollario.timessdk.ui.fragment.reader

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.reader.PagesAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.pages.SdkPublishedTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedPageBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserFragment
import java.io.File
import java.io.FileOutputStream

open class PublishedTemplateReader: TemplateReader() {

    protected override fun createPagesAdapter(): PagesAdapter {
       return SdkPublishedTemplatesPagesAdapter(childFragmentManager, mDelegate)
    }

    protected override fun createPageBrowserFragment(): TemplatePageBrowserFragment {
        val frag = PublishedPageBrowserFragment()
        try {
            frag.setShowDividers(false)
            frag.setShowTopTitle(false)
            frag.setEnableSkipBtns(false)
            frag.setIsZipped(true)
            frag.setApplyTopMargin(false)
            frag.setApplyItemDecoration(true)
            frag.setApplyHeadlineResize(false)
            frag.setShowPageTitles(false)
            frag.setPageCollection(mPageCollection)
            // The style comes through a safe-call chain, so it is null when the SDK instance or
            // any config level is missing.
            frag.setStyle(SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.pageBrowser)
        }catch (t: Throwable){
            // A failure part-way through still returns the fragment, with only the setters reached
            // so far applied.
            onContentException(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t));
        }

        return frag
    }

    /**
     * Returns a content URI when the image is non-empty, its file exists in the cache directory and
     * no error occurs. It falls back to the superclass result otherwise.
     */
    protected override fun getShareableImage(cacheName: String?, editionGuid: String?, image: String?): Uri? {
        try {
            // The comparison with false is true only when the image is non-null and non-empty.
            if(image?.isNullOrEmpty() == false){
                // For example, "photo.jpg" gives "jpg", while a name with no recognizable
                // extension gives an empty value and falls back to "png".
                var fileExt = MimeTypeMap.getFileExtensionFromUrl(image)
                if(fileExt == null || fileExt.isEmpty()){
                    fileExt = "png"
                }
                val graphicUri = context?.cacheDir.toString() + File.separator + cacheName + "." + fileExt
                val graphic = File(graphicUri)
                // An existing file with this name is reused, so cached bytes are read and written
                // at most once per cache name and extension.
                if (!graphic.exists()) {
                    // The flattened edition list is filtered by GUID, so a match is needed before
                    // anything is written.
                    val edition = SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.getPublishedEditions(null, editionGuid)?.getFlattenedList()?.firstOrNull { it.editionGUID == editionGuid };
                    if(edition != null){
                        // The cached file path is the edition's persistent directory joined
                        // directly with the hashed image name.
                        val cacheKey = SdkManagerInstance.getInstance()?.getReaderManager()?.cacheManager?.getHashedName(image);
                        val filePath = SdkManagerInstance.getInstance()?.getReaderManager()?.pathManager?.getPersistentDirFor(edition.publicationGUID, edition.editionGUID, edition.publishedGUID)
                        val fileBytes = SdkManagerInstance.getInstance()?.getReaderManager()?.cacheManager?.getCachedBytesFromDisk(filePath + cacheKey, false);

                        try {
                            FileOutputStream(graphic).use { savedResource ->
                                savedResource.write(fileBytes)
                                savedResource.flush()
                            }
                        } catch (t: Throwable) {
                            graphic.delete()
                            throw t
                        }
                    }
                }
                // The path segment repeats the name of the file in the cache directory. The URI is
                // returned only when the file exists.
                val uri = Uri.parse("content://" + context?.packageName + File.separator + cacheName + "." + fileExt)
                if (graphic.exists()) return uri
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }
        return super.getShareableImage(cacheName, editionGuid, image)
    }

    /**
     * Superclass options are applied first. The additional URL then becomes the matching edition's
     * link, or null when no edition matches.
     */
    override fun addExtraContentOptions(original: ContentOptions?) {
        super.addExtraContentOptions(original)
        try {
            val edition = SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.getPublishedEditions(null, mPageCollection?.editionGuid)?.getFlattenedList()?.firstOrNull { it.editionGUID == mPageCollection?.editionGuid }
            original?.additionalUrl = edition?.editionLink;
        }catch (t: Throwable){
            onContentException(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t));
        }
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {
            // Refreshes using the edition GUID of the delegate's current edition, every time the
            // fragment resumes.
            SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.refreshEditionList(null, null, mDelegate?.getEdition()?.editionGuid, false);
        }catch (ies: Exception){
            onContentException(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ies));
        }
    }

    override fun onPause(){
        super.onPause()
        try {
            val guid = mCurrentPage?.editionGuid
            // Only a non-null edition GUID is saved, so a missing page keeps the previously stored
            // last-viewed edition.
            if(guid != null)
                ReaderManagerInstance.getInstance().preferenceManager.setLastViewedEdition(guid)
        }catch (iex: Exception){
            this.onContentException(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, iex))
        }
    }

    override fun handleAction(action: Action): Boolean {
        try {
            if (action.getName() == Action.ActionName.PAGE_CHANGED) {
                // Whatever we do on a page change we should refresh the list.
                SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.refreshEditionList(null, null, mDelegate?.getEdition()?.editionGuid, false);
            }
        }catch (t: Throwable){
            onContentException(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t));
        }
        // The superclass always handles the action afterwards, so the refresh is added to
        // page-change handling and never consumes the action.
        return super.handleAction(action)
    }

    override fun onPageChanged(pageIndex: Int, sendAction: Boolean) {
        super.onPageChanged(pageIndex, sendAction)
        try {
            val currentPage = mCurrentPage;
            if(currentPage is TemplatePage){
                // Only pullout template pages are recorded. Their key joins the edition GUID and
                // section with a separator, and its value is set to false.
                if (currentPage.isPullout) {
                    val prefs = context?.getSharedPreferences("previouslyOpened", Context.MODE_PRIVATE)
                    val editor = prefs?.edit();
                    // Using commit writes the preference synchronously before the page-change
                    // handling returns.
                    editor?.putBoolean(PSUtils.insertSeparator(currentPage.editionGuid, currentPage.section), false)?.commit();
                }
            }
        }catch (t: Throwable){
            onContentException(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t));
        }
    }
}
