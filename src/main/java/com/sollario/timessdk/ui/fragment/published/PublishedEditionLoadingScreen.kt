package com.sollario.timessdk.ui.fragment.published

import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.utilities.ColourUtils

open class PublishedEditionLoadingScreen : BaseFragment() {

    /**
     * Each view reference stays null if its id is missing from the layout, and every later use is
     * null-guarded, so a custom layout may leave out any of them.
     */
    protected open var mWatermarkImage: AppCompatImageView? = null
    protected open var mCoverImage: AppCompatImageView? = null
    protected open var mHeaderImage: AppCompatImageView? = null
    protected open var mEditionName: AppCompatTextView? = null
    protected open var mEditionDate: AppCompatTextView? = null
    protected open var mProgressBar: ProgressBar? = null
    protected open var mDownloadLabel: AppCompatTextView? = null
    protected open var mCopyrightText: AppCompatTextView? = null

    protected open var mListener: IPublishedEditionListener? = null

    /**
     * These edition fields are read by setupComponents and removeListener, so assign them before
     * the screen is set up.
     */
    open var mEdition: TemplateEdition? = null
    open var mPublishedEdition: PublishedEdition? = null
    open var mPullout: TemplatePullout? = null

    /**
     * Looks up the views, tints the background and text from the reader styling manager, and tints
     * the progress bar. Any exception is reported, and the views after the failing step stay null.
     */
    override fun setupViews(root: View?) {
        super.setupViews(root)

        if (root != null) {
            try {
                ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(root, "reader_primary")

                val textColor = ReaderManagerInstance.getInstance().stylingManager.getColor("reader_text_primary")

                mWatermarkImage = root.findViewById(R.id.published_loading_watermark)
                this.mCoverImage = root.findViewById(R.id.published_loading_coverImage)
                this.mHeaderImage = root.findViewById(R.id.published_loading_headerImage)
                mEditionName = root.findViewById<AppCompatTextView>(R.id.published_loading_editionName)?.apply {
                    setTextColor(textColor)
                }
                mEditionDate = root.findViewById<AppCompatTextView>(R.id.published_loading_editionDate)?.apply {
                    setTextColor(textColor)
                }
                mDownloadLabel = root.findViewById<AppCompatTextView>(R.id.published_loading_downloadLabel)?.apply {
                    setTextColor(textColor)
                }

                mProgressBar = root.findViewById(R.id.published_loading_progressBar)
                mProgressBar?.let {
                    // The fallback tint comes from the app theme's brand colour, but only when
                    // that string is non-empty. A null or empty brand colour passes Int.MAX_VALUE
                    // as the default to getColor instead.
                    val brandColor = SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor
                    val defaultColor = brandColor?.takeIf { it.isNotEmpty() }?.let { ColourUtils.convertRgbToColour(it) }
                            ?: Int.MAX_VALUE
                    val progressBarTint = ReaderManagerInstance.getInstance().stylingManager.getColor("progress_bar", defaultColor)

                    // A resolved tint of 0 leaves the progress drawable's own colouring untouched.
                    if (progressBarTint != 0)
                        it.progressDrawable.setColorFilter(progressBarTint, PorterDuff.Mode.SRC_ATOP)
                }

                mCopyrightText = root.findViewById(R.id.published_loading_copyright)

            } catch (ex:Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
            }
        }
    }

    /**
     * Fills the views and wires the download listener. The steps run in order inside one try, so
     * an exception stops all the later steps, including listener registration.
     */
    override fun setupComponents() {
        super.setupComponents()

        try {
            SdkManagerInstance.getInstance()?.configModel?.let { config ->
                config.styling?.reader?.let { reader ->
                    if(reader.useEditionNameLoadingScreen)
                        // With the flag set, the published edition's name is shown even when it is
                        // null. Otherwise the fixed string resource is used.
                        mEditionName?.text = mPublishedEdition?.name
                    else
                        mEditionName?.text = getString(R.string.loading_screen_default_edition_name)

                    reader.loadingScreen?.let { screen ->
                        screen.fontMap?.let { screenFonts ->
                            if(screenFonts.containsKey(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)) {
                                val font = screenFonts[TemplateConsts.TemplateFonts.FONT_DESCRIPTION]
                                if(font != null) {
                                    mCopyrightText?.let { text->
                                        ColourUtils.convertRgbToColour(font.color).let {
                                            if(it != 0)
                                                text.setTextColor(it)

                                        }

                                        if(!TextUtils.isEmpty(font.name))
                                            text.typeface = SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(font.name)

                                        // A font size of 0 or below keeps the layout's text size.
                                        // A positive size such as 12 becomes 12f in the view's
                                        // default unit.
                                        if(font.size > 0)
                                            text.textSize = font.size.toFloat()

                                    }
                                }
                            }
                        }
                    }
                }



                //Set copyright text (if available)
                config.app?.copyright?.let { copyright->
                    if(!copyright.isNullOrEmpty()) {
                        mCopyrightText?.text = copyright
                    }
                }
            }

            // The date is whatever the SDK formats from the published timestamp, which may be null
            // when the edition or timestamp is absent.
            mEditionDate?.text = SdkManagerInstance.getInstance()?.formatTimeStampToDate(mPublishedEdition?.datePublished)

            //Load edition header image
            mHeaderImage?.let {
                // The logo is looked up from the template edition, not the published edition.
                val logoImage = SdkManagerInstance.getInstance()?.getLogo(mEdition)
                if(!TextUtils.isEmpty(logoImage)) {
                    logoImage.let { imageUrl->
                        it.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, imageUrl)
                        //Logo
                        ReaderManagerInstance.getInstance()?.imageManager?.loadImage(it, imageUrl)
                    }
                }
            }

            // Load edition image
            mCoverImage?.let {
                // A pullout thumbnail takes priority. For example, with a pullout thumbnail and an
                // edition image both present, the thumbnail is loaded.
                val imageUrl = mPullout?.thumbnail ?: mPublishedEdition?.image
                if(!TextUtils.isEmpty(imageUrl)) {
                    imageUrl.let { src ->
                        it.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, imageUrl)
                        ReaderManagerInstance.getInstance()?.imageManager?.loadImage(it, src)
                    }
                }
            }

            // Load watermark image
            mWatermarkImage?.let {
                // The watermark URL comes only from the app config and is loaded only when
                // non-empty.
                val imageUrl = SdkManagerInstance.getInstance()?.configModel?.app?.watermarkURL
                if(!TextUtils.isEmpty(imageUrl)) {
                    imageUrl.let { src ->
                        it.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, src)
                        ReaderManagerInstance.getInstance()?.imageManager?.loadImage(it, src)
                    }
                }
            }


            // Only two callbacks act: the end of the first stage relabels the download text, and
            // each progress update moves the bar by the stage counts, not the overall current and
            // total.
            mListener = object : IPublishedEditionListener {
                override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                    updateDownloadLabel()
                }

                override fun progressUpdate(editionGuid: String, stageProgress: Int, stageTotal: Int, current: Int, total: Int) {
                    updateProgress(stageProgress, stageTotal)
                }

                override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                }

                override fun secondStageComplete() {
                }

                override fun failed(ex: ContentException?) {

                }
            }
            // Registration needs both a listener and an edition GUID. Without a GUID no progress
            // reaches this screen.
            mListener?.let { mPublishedEdition?.editionGUID?.let { guid->SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadsManager?.addListener(guid, it) } }

        } catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_published_loadingscreen
    }

    /**
     * Posting queues the text change on the label's UI thread, whichever thread the listener is
     * called from. The inner try catches failures that happen when the posted block later runs,
     * since the outer try has already returned by then.
     */
    protected open fun updateDownloadLabel() {
        try {
            mDownloadLabel?.let {
                it.post {
                    try {
                        mDownloadLabel?.text = getString(R.string.published_loading_opening)
                    } catch (ex: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
                    }
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * For example, a stage progress of 3 with a stage total of 10 sets the bar to 3 out of 10. The
     * update is posted so that it runs on the view's UI thread.
     */
    protected open fun updateProgress(current: Int, total: Int) {
        try {
            mProgressBar?.let {
                it.post {
                    mProgressBar?.max = total
                    mProgressBar?.progress = current
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * The listener is removed before the base class tears down, so the downloads manager stops
     * calling into this fragment after it is destroyed.
     */
    override fun onDestroy() {
        try {
            removeListener()
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        super.onDestroy()
    }

    /**
     * The listener is removed under the GUID it was registered with. Nothing is removed if the
     * listener was never created or the GUID is null.
     */
    protected open fun removeListener() {
        try {
            mListener?.let { listener ->
                mPublishedEdition?.editionGUID?.let {
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadsManager?.removeListener(it, listener)
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }
}
