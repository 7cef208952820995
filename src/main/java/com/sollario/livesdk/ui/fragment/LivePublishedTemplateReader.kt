/*
 * Extends the published reader's page sharing so that some TemplatePage pages are shared with a
 * subject, message, image and link built here; every other case goes to the base class.
 * doSharePage checks the current pager fragment and the page's template name. It then builds a
 * ReaderShare either for the first article on the page or for the edition page as a whole, renders
 * it through ReaderShareTemplate, and passes the result to the reader's sharingManager. Any
 * exception on the way leaves the shared flag false, so the base share runs instead.
 */
package com.sollario.livesdk.ui.fragment

import android.net.Uri
import com.sollario.livesdk.R
import com.sollario.livesdk.util.ReaderShare
import com.sollario.livesdk.util.ReaderShareTemplate
import com.sollario.livesdk.enums.SharedTypes
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.fragment.reader.PublishedTemplateReader
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage

class LivePublishedTemplateReader : PublishedTemplateReader() {

    /**
     * The page passed in is checked by type, but the fragment tested is whichever one the adapter
     * holds for the pager's current item, not one looked up from the page.
     */
    override fun doSharePage(page: BaseReaderPage?) {
        // Set only after sharingManager.share returns; while it is false, the base class share
        // runs at the end.
        var shared = false
        try {
            if (usable()) {
                val fragment = mPagesAdapter.getExistingFragment(mViewPager.currentItem)
                // Only template and PDF page fragments are handled here; any other fragment falls
                // through to super.
                if (fragment is TemplatePageFragment || fragment is TemplatePdfPage) {
                    if (page is TemplatePage) {
                        //Allow replica PDFs to be shared
                        if (resources.getBoolean(R.bool.flags_reader_allowShareAllPageTypes) || page.originalTemplateName == "templateArticle"
                                || page.originalTemplateName == "page_pdf"
                                || page.originalTemplateName == "replica_pdf_page") {
                            // Without flags_reader_allowShareAllPageTypes, only templateArticle,
                            // page_pdf and replica_pdf_page pass the check above. A
                            // templateSection page reaches the section branch below only when that
                            // flag is true. The low-res flag defaults to false when the SDK
                            // instance or its answer is missing.
                            val shouldUseLowResImages = SdkManagerInstance.getInstance()?.shouldUseLowResImages(mPageCollection?.editionGuid)
                                    ?: false

                            //Share the article
                            val pageId = page.id
                            val configModel = SdkManagerInstance
                                    .getInstance()
                                    ?.configModel

                            //Configure details for sharing!
                            var shareMessage: String
                            var shareSubject: String
                            var shareImage: Uri?

                            val edition = mDelegate?.getPublishedEdition(page.editionGuid)

                            // templateArticle and templateSection pages are shared as an article.
                            // Every other template, including both PDF names, is shared as an
                            // edition page.
                            if (page.originalTemplateName == "templateArticle" || page.originalTemplateName == "templateSection") {
                                val isArticle = page.originalTemplateName == "templateArticle"
                                val shareType = when (isArticle) {
                                    true -> SharedTypes.TemplateArticle
                                    false -> SharedTypes.TemplateSection
                                }
                                //TODO: Expand this to handle multiple articles
                                val article: TemplateArticle? = page.fullArticles?.get(0)
                                // Only the first of fullArticles is used; an empty list throws
                                // here, and through the catch below the share goes to super. The
                                // subject is the headline with every literal <br /> removed, so
                                // "Big<br />News" becomes "BigNews".
                                shareSubject = article?.headline?.replace("<br />", "") ?: ""
                                // checkAsset receives the low-res flag, both the full and small
                                // url of the article's first image, and the delegate edition's
                                // guid; its result and the headline are passed to
                                // getShareableImage.
                                shareImage = getShareableImage(article?.headline, article?.editionGuid, SdkManagerInstance.getInstance()?.checkAsset(shouldUseLowResImages
                                        , article?.images?.get(0)?.image, article?.images?.get(0)?.imageSmall, (mDelegate?.getEdition() as TemplateEdition?)?.editionGuid))

                                //Objects available here...
                                shareMessage = ReaderShareTemplate(requireContext(), configModel, ReaderShare(
                                        shareSubject
                                        , section = article?.sectionName
                                        , uniqueId = article?.id
                                        , byline = article?.byline
                                        , date = article?.dateCreated
                                        , archiveName = mPageCollection?.name
                                        , editionName = edition?.name
                                        , pageNum = page.pageNum.toString()
                                )).createMessage(shareType)
                            } else {
                                // The edition-page share uses the page id as articleId and the
                                // delegate's current section name as sectionDestination.
                                val shareType = SharedTypes.EditionPage
                                //Objects available here...
                                val shareTemplate = ReaderShareTemplate(requireContext(), configModel, ReaderShare(
                                        section = mDelegate?.getCurrentSection()?.name
                                        , date = page.date
                                        , uniqueId = pageId
                                        , archiveName = mPageCollection?.name
                                        , editionName = edition?.name
                                        , pageNum = page.pageNum.toString()
                                ))
                                shareSubject = shareTemplate.createSubject(shareType)
                                // An image is attached only when
                                // flag_reader_attachImageToEditionShare is true; the page
                                // thumbnail url is passed as both the large and the small asset.
                                shareImage = if (resources.getBoolean(R.bool.flag_reader_attachImageToEditionShare)) {
                                    getShareableImage(
                                            pageId
                                            , page.editionGuid
                                            , SdkManagerInstance.getInstance()?.checkAsset(shouldUseLowResImages, page.thumbnailUrl, page.thumbnailUrl, (mDelegate?.getEdition() as TemplateEdition?)?.editionGuid))
                                } else {
                                    null
                                }
                                shareMessage = shareTemplate.createMessage(shareType)
                            }

                            //Create share
                            ReaderManagerInstance.getInstance().sharingManager.share(activity, shareSubject, shareMessage, resources.getString(R.string.defaults_sharing_articleLink)
                                            .replace("{{{pageId}}}", pageId)
                                            .replace("{{{editionId}}}", page.editionGuid!!)
                                            .replace("{{{shortcode}}}", mDelegate?.getShortCode() ?: "")
                                    , shareImage, mRootView)
                            // The link comes from defaults_sharing_articleLink with its three
                            // placeholders replaced. For example, pageId p7, editionGuid e1 and no
                            // shortCode turn .../{{{editionId}}}/{{{pageId}}}?s={{{shortcode}}}
                            // into .../e1/p7?s=. A null editionGuid throws at the !! and so falls
                            // back to super.
                            shared = true
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Errors are reported, not rethrown, and shared stays false.
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION
                    , javaClass.simpleName, ex))
        }
        // Covers every path that did not share: an unusable reader, other fragment or page types,
        // disallowed templates and caught exceptions.
        if (!shared) {
            super.doSharePage(page)
        }
    }
}
