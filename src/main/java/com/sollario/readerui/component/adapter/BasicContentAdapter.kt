/*
 * Binds a list of generic items into archive-style RecyclerView rows with a title, subtitle, cover
 * image, download button and optional date picker. Subclasses supply the item data and the
 * download and delete behaviour through the abstract members, and this class wires them into
 * onBindViewHolder and loadImage. Construction copies colour settings from the reader
 * configuration into companion fields that every instance shares, and caches the subclass's
 * imageHeight. Date strings can be reformatted through up to two input patterns and one output
 * pattern set by setDateFormats. Nearly every step catches any Throwable and hands it to
 * NewsstandManager.reportError instead of letting it escape.
 */
package com.sollario.readerui.component.adapter

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.reader_sdk.widget.TopCropImageView
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

abstract class BasicContentAdapter<T>(clickListener: View.OnClickListener, protected open val mBlockedClickListener: View.OnClickListener? = null, protected open val datePickerClickListener: ContentViewHolder.DatePickerClickListener? = null) :
    BaseRecyclerViewAdapter<T, ContentViewHolder>(clickListener) {

    /**
     * Text for the date picker button. Null means no date is chosen, so a bind shows the default
     * label and hides the clear button.
     */
    protected open var mDateFormatted: String? = null

    /**
     * Set once in init from the subclass's imageHeight.
     */
    protected open var mImageHeight: String? = null
    /**
     * When false, bound rows hide their date picker container.
     */
    protected open var mShowDatePicker = false;
    /**
     * Applied only to TopCropImageView rows whose top cropping is turned off.
     */
    protected open var mImageScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
    /**
     * Declared above init so that its null initializer runs before freshHashMaps fills it. If it
     * were declared below init, that initializer would run after init and wipe the map.
     */
    protected var mItemState: HashMap<String, ITEM_STATE>? = null

    /**
     * Stays null until setDateFormats gets a non-empty pattern. While this or the output format is
     * null, getFormattedDate returns its input unchanged.
     */
    protected open var mInputDateFormat: SimpleDateFormat? = null
    protected open var mInputSecondDateFormat: SimpleDateFormat? = null
    protected open var mOutputDateFormat: SimpleDateFormat? = null
    /**
     * Called from init, so an override runs before the subclass's own property initializers.
     */
    protected open fun freshHashMaps() {
        mItemState = HashMap<String, ITEM_STATE>()
    }

    enum class ITEM_STATE {
        DELETING
    }

    /**
     * Does not refresh any rows, so the new text appears only on the next bind.
     */
    open fun setDateFormatted(date: String?) {
        try {
            mDateFormatted = date
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    open fun setShowDatePicker(show: Boolean) {
        try {
            mShowDatePicker = show
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * notifyDataSetChanged re-binds every row, so loadImage applies the new scale type straight
     * away.
     */
    open fun setImageScaleType(scaleType: ImageView.ScaleType) {
        try {
            mImageScaleType = scaleType

            notifyDataSetChanged()
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = t
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * An empty pattern keeps whatever formatter was set before. An invalid pattern makes
     * SimpleDateFormat throw, which is reported; the formatters built before it stay in place.
     */
    open fun setDateFormats(inputFormat: String, inputSecondFormat: String, outputFormat: String) {
        try {
            if (!TextUtils.isEmpty(inputFormat))
                // Uses the device locale at the time of this call, so month and day names follow
                // that locale.
                mInputDateFormat = SimpleDateFormat(inputFormat, Locale.getDefault())

            if (!TextUtils.isEmpty(inputSecondFormat))
                mInputSecondDateFormat = SimpleDateFormat(inputSecondFormat, Locale.getDefault())

            if (!TextUtils.isEmpty(outputFormat))
                mOutputDateFormat = SimpleDateFormat(outputFormat, Locale.getDefault())
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = t
            NewsstandManager.reportError(ce)
        }

    }

    /**
     * Reformats only when the NewsstandManager flag is on and both the first input format and the
     * output format exist. It tries the first format, and if that parse throws it tries the
     * second. If the second also throws or is missing, the original string comes back, so non-null
     * input always yields text.
     */
    protected open fun getFormattedDate(formattedDate: String?): String? {
        if (formattedDate != null && NewsstandManager.useFormatDateInAdapters && mInputDateFormat != null && mOutputDateFormat != null) {
            try {
                // SimpleDateFormat.parse reads from the start of the string and may ignore
                // trailing text, so a string that matches only as a prefix still parses.
                val date = mInputDateFormat?.parse(formattedDate) ?: return formattedDate
                return mOutputDateFormat?.format(date)
            } catch (t: Throwable) {
                //Just assume if we cannot turn our main date string into a date... that it is another format we can use
                try {
                    if (mInputSecondDateFormat == null)
                        return formattedDate

                    val date = mInputSecondDateFormat?.parse(formattedDate) ?: return formattedDate
                    return mOutputDateFormat?.format(date)
                } catch (nfe: Throwable) {
                    Log.w(TAG, "Unable to parse [$formattedDate]")
                    return formattedDate
                }
            }
        }
        return formattedDate
    }

    /**
     * Runs after the property initializers declared above it and before the ones declared below
     * it, such as mLoadingItem.
     */
    init {
        try {
            freshHashMaps()


            // Any null level of the config skips the colour copy and leaves the companion colours
            // at their earlier values.
            val config = ReaderManagerInstance.getInstance().configManager.config
            if (config != null) {
                val archive = config.archive
                if (archive != null) {
                    val settings = archive.settings
                    if (settings != null) {
                        // These are companion fields, so all adapter instances share them and the
                        // latest construction overwrites them.
                        mTextColor = settings.textColor
                        mButtonColor = settings.buttonColor
                        mButtonTextColor = settings.buttonTextColor
                    }
                }
            }

            // imageHeight is abstract and is read during construction, before the subclass's own
            // properties are initialized, so an override must not depend on them.
            mImageHeight = getImageHeight()


        } catch (t : Throwable){
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = t
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Every row is type 1, so getLayout always picks the archive item layout unless a subclass
     * overrides this.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun getLayout(viewType: Int): Int {
        return if (viewType == 1) R.layout.ps_item_archive else R.layout.view_simple_text
    }

    /**
     * The download drawables are applied only when set; otherwise the button keeps its own images.
     */
    override fun getViewHolder(view: View, viewType: Int): ContentViewHolder {
        val vh = ContentViewHolder(view, this.mItemClickListener)
        if (mDownloadImage != null) {
            vh.mDownloadsBtn?.mDownloadImage = mDownloadImage
        }

        if (mDownloadCompleteImage != null) {
            vh.mDownloadsBtn?.mDownloadCompleteImage = mDownloadCompleteImage
        }
        return vh
    }

    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        try {
        // A null item leaves the recycled holder showing whatever it displayed before.
        val currentItem: T? = mList[position]
        if (currentItem != null) {
            contentViewHolder.itemView.setTag(R.id.tag_metaPosition, position)

            if (contentViewHolder.text != null) {
                contentViewHolder.text?.text = getTitle(currentItem)
            }

            updateSubTitle(contentViewHolder, currentItem)

            // Posted to the image view's message queue, so the load runs after this bind returns
            // rather than inside it.
            contentViewHolder.mImageView?.post { loadImage(contentViewHolder, currentItem) }

            if (contentViewHolder.mDownloadsBtn != null) {
                // The lambda captures this bind's item. Re-binding the holder replaces the
                // handler, so a recycled row acts on its current item.
                contentViewHolder.mDownloadsBtn?.setClickHandler {
                    try {
                        handleDownloadButtonClick(contentViewHolder, currentItem)
                    } catch (t: Throwable) {
                        val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        ce.internalException = t
                        NewsstandManager.reportError(ce)
                    }
                }

                // Called on every bind, and only when the row has a download button.
                updateDownloadButtonState(contentViewHolder, currentItem)
            }

            val datePickerContainer = contentViewHolder.mDatePickerContainer
            if (datePickerContainer != null) {

                // Falls back to the default label string while no date is set.
                contentViewHolder.mDatePickerBtn1Text?.text = mDateFormatted ?: datePickerContainer.resources.getString(R.string.ps_newssdand_button_datepicker_default)

                ReaderManagerInstance.getInstance().stylingManager.applyTextColor(contentViewHolder.mDatePickerBtn1Text, "reader_text_primary")
                ReaderManagerInstance.getInstance().stylingManager.applyTextColor(contentViewHolder.mDatePickerBtn2, "reader_text_secondary")
                ReaderManagerInstance.getInstance().stylingManager.applyImageTint(contentViewHolder.mDatePickerBtn1, "button_primary")
                contentViewHolder.mDatePickerBtn2?.let { androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(it, android.content.res.ColorStateList.valueOf(ReaderManagerInstance.getInstance().stylingManager.getColor("brand"))) }
                ReaderManagerInstance.getInstance().stylingManager.applyBackgroundColor(contentViewHolder.mDatePickerBtnClear, "button_primary")

                // The clear button shows only when there is a date to clear.
                if (mDateFormatted == null) {
                    contentViewHolder.mDatePickerBtnClear?.visibility = View.GONE
                } else {
                    contentViewHolder.mDatePickerBtnClear?.visibility = View.VISIBLE
                }

                if (mShowDatePicker) {
                    datePickerContainer.visibility = View.VISIBLE
                } else {
                    datePickerContainer.visibility = View.GONE
                }
            }
        }
        } catch (t : Throwable){
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = t
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Called from onBindViewHolder on every bind of a row that has a download button.
     */
    abstract fun updateDownloadButtonState(contentViewHolder: ContentViewHolder?, content: T?)

    protected open fun updateSubTitle(contentViewHolder: ContentViewHolder, content: T) {
        if (contentViewHolder.subText != null) {
            contentViewHolder.subText?.text = getSubTitle(content)
        }
    }

    /**
     * Runs from the post in onBindViewHolder, so the holder may already be re-bound when it
     * executes.
     */
    protected open fun loadImage(contentViewHolder: ContentViewHolder, content: T) {
        try {
            if (contentViewHolder.mImageView != null) {
                val img = getImageUrl(content)
                // Tags the view with the URL requested for this load.
                contentViewHolder.mImageView?.setTag(R.id.tag_imageUrl, img)

                val options = ImageOptions()
                // Placeholder, fallback and error all use the same cover drawable.
                options.placeholderResource = R.drawable.cover_placeholder
                options.fallbackResource = options.placeholderResource
                options.errorResource = options.fallbackResource

                // MATRIX makes the ImageView draw through its image matrix instead of a fixed fit
                // or crop.
                if (NewsstandManager.useTopCropImages){
                    options.loadedScaleType = ImageView.ScaleType.MATRIX
                    options.errorScaleType = ImageView.ScaleType.MATRIX
                    options.mFallbackScaleType = ImageView.ScaleType.MATRIX
                    options.placeholderScaleType = ImageView.ScaleType.MATRIX
                }

                if (contentViewHolder.mImageView is TopCropImageView){
                    // This flag is separate from useTopCropImages: that one sets the options'
                    // scale types, while this one toggles cropping on the view itself.
                    val useTopCrop = NewsstandManager.useTopCropImagesInAdapters
                    (contentViewHolder.mImageView as TopCropImageView).setCroppingEnabled(useTopCrop)

                    if (!useTopCrop)
                        contentViewHolder.mImageView?.scaleType = mImageScaleType
                }

                // The path from getImagePath goes with the URL from getImageUrl in the same
                // request.
                options.requestedPath = getImagePath(content)

                ReaderManagerInstance.getInstance().imageManager.loadImage(contentViewHolder.mImageView, img, options, object:
                    IContentManager.IContentListener<ByteContent?> {
                    // Both callbacks wrap the hook call, so an exception from a subclass override
                    // is reported instead of being thrown back into the image manager.
                    override fun deliverContent(deliver: ByteContent?) {
                        try {
                            onImageDownloaded(contentViewHolder)
                        } catch (t: Throwable) {
                            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            ce.internalException = t
                            NewsstandManager.reportError(ce)
                        }
                    }

                    override fun failed(ex: ContentException) {
                        try {
                            onImageFailed(ex, contentViewHolder)
                        } catch (t: Throwable) {
                            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            ce.internalException = t
                            NewsstandManager.reportError(ce)
                        }
                    } })
            }
        } catch (t : Throwable){
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = t
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * The result is used both as the image request URL and as the tag_imageUrl value.
     */
    abstract fun getImageUrl(content: T?): String?
    abstract fun getImagePath(content: T?): String?

    abstract fun getSubTitle(content: T?): String?
    abstract fun getTitle(content: T?): String?
    abstract fun handleDownloadButtonClick(contentViewHolder: ContentViewHolder?, content: T?)

    /**
     * Makes the image view visible once its content arrives.
     */
    protected open fun onImageDownloaded(holder: ContentViewHolder?) {
        try {
            if (holder != null && holder.mImageView != null) {
                holder.mImageView?.visibility = View.VISIBLE
            }
        } catch (ex: Exception) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = ex
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Logs and toasts the failure's source and reason name only in debug builds; otherwise it does
     * nothing.
     */
    protected open fun onImageFailed(ce: ContentException, holder: ContentViewHolder?) {
        if (holder != null) {
            try {
                if (PSUtils.isDebug()) {
                    val str = "Source: " + ce.source + System.lineSeparator() + ce.error.name
                    Log.w(TAG, str)

                    PSUtils.displayToast(ReaderManagerInstance.getInstance().applicationContext, str)
                }
            } catch (ex: Exception) {
                val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
                ce.internalException = ex
                NewsstandManager.reportError(ce)
            }
        }
    }

    /**
     * Read once, during init, into mImageHeight.
     */
    abstract fun getImageHeight(): String?

    open var mLoadingItem = -1
    open var mDownloadImage: Drawable? = null
    open var mDownloadCompleteImage: Drawable? = null
    open var mDownloadSelectorImage: Drawable? = null
    open var mPublicationsMap: Map<String, T>? = null

    abstract fun onHandleDelete(holder: ContentViewHolder?, content: T?)
    abstract fun deletionCompleted(content: T?)

    companion object {
        // Used as the tag for log lines and for every reported ContentException.
        val TAG = "PS_BasicContentAdapter"
        protected var mTextColor: String? = null
        protected var mButtonColor: String? = null
        protected var mButtonTextColor: String? = null
    }
}
