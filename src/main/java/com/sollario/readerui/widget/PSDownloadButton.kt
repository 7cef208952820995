/*
 * A download button that inflates a layout holding an icon, a circular progress bar and an
 * indeterminate spinner, and shows one state at a time by switching their visibilities: not
 * downloaded, working, downloading with progress, complete, or all hidden. The init block calls
 * readAttrs before inflating, because the layout id, drawables, tints and paddings it fills are
 * used during setup. The state methods read each child's visibility at once but change it in a
 * runnable posted to that child. Each method catches any Throwable, wraps it in a ContentException
 * tagged with TAG and reports it through NewsstandManager instead of throwing to the caller.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.widget.CircularProgressBar
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager

open class PSDownloadButton(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Background drawable for the icon view, taken from buttonSelectorDrawable and mutated so that
     * later tinting does not change the shared resource; null means the layout's own background is
     * kept.
     */
    open var mDownloadSelector: Drawable? = null
    /**
     * Icon shown by setNotDownloadedState; it may be tinted in readAttrs and again in
     * setNotDownloaded.
     */
    open var mDownloadImage: Drawable? = null
    /**
     * Icon put in place by setDownloadComplete; if it is null, that call clears the icon view's
     * image.
     */
    open var mDownloadCompleteImage: Drawable? = null
    /**
     * The three child views are found by id in init and stay null if the chosen layout lacks that
     * id; every use goes through a safe call, so a missing child is skipped.
     */
    protected open var mDownloadImageView: ImageView? = null
    protected open var mProgressBar: CircularProgressBar? = null
    protected open var mSpinner: ProgressBar? = null

    /**
     * Default layout. readAttrs may replace it with downloadButtonLayout, and init inflates
     * whatever value is here after readAttrs returns.
     */
    protected open var mLayoutId = R.layout.ps_widget_downloadbutton
    /**
     * A colour of 0 means no tint for the whole group of colour fields, so a fully transparent
     * colour cannot be used as a tint.
     */
    protected open var mTintColour = 0
    protected open var mIconTintColour = 0
    protected open var mCompleteIconTintColour = 0
    /**
     * Paddings are in pixels and applied only when greater than 0, so 0 leaves the view's current
     * padding as it is.
     */
    protected open var mIconPadding = 0
    protected open var mCompleteIconPadding = 0
    protected open var mSpinnerTintColour = 0

    init {
        // Errors anywhere in setup are reported and not thrown, so a bad attribute leaves a partly
        // set up button instead of failing inflation.
        try {
            readAttrs(attrs)

            // With this view as the root, inflate attaches the layout to this FrameLayout and
            // returns the root, so the lookups below search its new children.
            val view = inflate(context, mLayoutId, this)
            if (view != null) {
                mDownloadImageView = view.findViewById(R.id.ps_downloadButton_image)
                if (mDownloadSelector != null) {
                    mDownloadImageView?.background = mDownloadSelector
                    // The tint is applied only when a selector exists. ImageView.setColorFilter
                    // tints the image content, not the background.
                    if (mTintColour != 0) {
                        mDownloadImageView?.setColorFilter(mTintColour, PorterDuff.Mode.SRC_ATOP)
                    }
                }
                mProgressBar = view.findViewById(R.id.ps_downloadButton_progress)
                mSpinner = view.findViewById(R.id.ps_downloadButton_spinner)
                if (mSpinnerTintColour != 0) {
                    // mutate keeps the colour filter from reaching other spinners that share the
                    // same indeterminate drawable.
                    mSpinner?.indeterminateDrawable?.mutate()?.setColorFilter(
                        PorterDuffColorFilter(mSpinnerTintColour, PorterDuff.Mode.SRC_ATOP)
                    )
                }
                // Puts the button into its starting state; outside edit mode the visible changes
                // come from posted runnables.
                setNotDownloaded()
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.setInternalException(t)
            NewsstandManager.reportError(e)
        }
    }

    /**
     * It runs from the superclass init block. A subclass override therefore runs before the
     * subclass's own property initializers, and it must not rely on them.
     */
    protected open fun readAttrs(attrs: AttributeSet) {
        try {
            val context = context
            val a = context?.obtainStyledAttributes(
                attrs,
                R.styleable.PSDownloadButton
            )
            // recycle is reached only on this path, after every attribute has been read.
            if (a != null) {
                // getResourceId returns the default 0 when the attribute is absent, and each
                // drawable below is loaded only for a non-zero id.
                var id = a.getResourceId(
                    R.styleable.PSDownloadButton_buttonSelectorDrawable,
                    0
                )
                if (id != 0) {
                    // Each loaded drawable is mutated so that the colour filters set here do not
                    // change other users of the same resource.
                    mDownloadSelector = ContextCompat.getDrawable(context, id)?.mutate()
                }
                id = a.getResourceId(R.styleable.PSDownloadButton_iconDrawable, 0)
                if (id != 0) {
                    mDownloadImage = ContextCompat.getDrawable(context, id)?.mutate()
                }
                id = a.getResourceId(R.styleable.PSDownloadButton_completeIconDrawable, 0)
                if (id != 0) {
                    mDownloadCompleteImage = ContextCompat.getDrawable(context, id)?.mutate()
                }
                // The current mLayoutId is the default, so leaving out the attribute keeps the
                // layout chosen before this call.
                mLayoutId =
                    a.getResourceId(R.styleable.PSDownloadButton_downloadButtonLayout, mLayoutId)
                mTintColour = a.getColor(R.styleable.PSDownloadButton_tintColour, 0)

                mIconTintColour = a.getColor(R.styleable.PSDownloadButton_iconTintColour, 0)
                mCompleteIconTintColour =
                    a.getColor(R.styleable.PSDownloadButton_completeIconTintColour, 0)
                // Icon tints are set on the drawables themselves, so they show wherever those
                // drawables are displayed.
                if (mIconTintColour != 0) {
                    mDownloadImage?.setColorFilter(
                        PorterDuffColorFilter(
                            mIconTintColour,
                            PorterDuff.Mode.SRC_ATOP
                        )
                    )
                }
                if (mCompleteIconTintColour != 0) {
                    mDownloadCompleteImage?.setColorFilter(
                        PorterDuffColorFilter(
                            mCompleteIconTintColour,
                            PorterDuff.Mode.SRC_ATOP
                        )
                    )
                }
                // getDimensionPixelSize converts the dimension to whole pixels; for example, 4dp
                // at density 2.0 gives 8.
                mIconPadding =
                    a.getDimensionPixelSize(R.styleable.PSDownloadButton_iconPadding, 0)
                mCompleteIconPadding =
                    a.getDimensionPixelSize(R.styleable.PSDownloadButton_completeIconPadding, 0)

                mSpinnerTintColour =
                    a.getColor(R.styleable.PSDownloadButton_spinnerTintColour, 0)

                a.recycle()
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.setInternalException(t)
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Set Download Button to 'Downloading' state.
     */
    open fun setIsDownloading() {
        try {
            // This check reads the spinner's visibility now, but the change runs later. If a state
            // method was called just before, the value read here may not yet reflect that call's
            // posted change.
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
            // The test is for anything other than VISIBLE, so both INVISIBLE and GONE make the
            // progress bar visible. Its progress value and maximum are left untouched.
            if (mProgressBar?.visibility != View.VISIBLE) {
                mProgressBar?.post {
                    try {
                        mProgressBar?.visibility = View.VISIBLE
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
            // The icon is hidden rather than removed, so the layout keeps its size. An invisible
            // view receives no clicks, so the click handler does not fire in this state.
            if (mDownloadImageView?.visibility == View.VISIBLE) {
                mDownloadImageView?.post {
                    try {
                        mDownloadImageView?.visibility = View.INVISIBLE
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.setInternalException(t)
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Shows the spinner with no visibility check and hides the icon. The progress bar is left
     * alone, so after setIsDownloading both the spinner and the progress bar can be visible.
     */
    open fun setShowWorking() {
        try {
            mSpinner?.post {
                try {
                    mSpinner?.visibility = View.VISIBLE
                } catch (t: Throwable) {
                    val e = ContentException(
                        ContentException.Reason.EXCEPTION,
                        TAG
                    )
                    e.setInternalException(t)
                    NewsstandManager.reportError(e)
                }
            }
            if (mDownloadImageView?.visibility == View.VISIBLE) {
                mDownloadImageView?.post {
                    try {
                        mDownloadImageView?.visibility = View.INVISIBLE
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.setInternalException(t)
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Set Download Button to 'Downloaded' state.
     */
    open fun setDownloadComplete() {
        try {
            // Complete state: spinner and progress bar hidden, and the icon shown with the
            // complete drawable.
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
            // The progress value is not reset here; setNotDownloaded resets it.
            mProgressBar?.post {
                try {
                    mProgressBar?.visibility = View.INVISIBLE
                } catch (t: Throwable) {
                    val e = ContentException(
                        ContentException.Reason.EXCEPTION,
                        TAG
                    )
                    e.setInternalException(t)
                    NewsstandManager.reportError(e)
                }
            }
            mDownloadImageView?.post {
                try {
                    // The image swap, the visibility change and the padding change run together in
                    // one posted runnable, so they take effect in the same pass.
                    mDownloadImageView?.setImageDrawable(mDownloadCompleteImage)
                    if (mDownloadImageView?.visibility != View.VISIBLE) {
                        mDownloadImageView?.visibility = View.VISIBLE
                    }
                    // Padding changes only when mCompleteIconPadding is above 0. For example, with
                    // mIconPadding 8 and mCompleteIconPadding 0, the icon keeps the 8px padding
                    // set by setNotDownloadedState.
                    if (mCompleteIconPadding > 0) {
                        mDownloadImageView?.setPadding(
                            mCompleteIconPadding,
                            mCompleteIconPadding,
                            mCompleteIconPadding,
                            mCompleteIconPadding
                        )
                    }
                } catch (t: Throwable) {
                    val e = ContentException(
                        ContentException.Reason.EXCEPTION,
                        TAG
                    )
                    e.setInternalException(t)
                    NewsstandManager.reportError(e)
                }
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.setInternalException(t)
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Set button state to NOT downloaded
     */
    open fun setNotDownloaded() {
        // Not-downloaded state: spinner hidden, icon restored with its tint, background and
        // padding, and the progress bar hidden and reset to 0.
        try {
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
            // The icon tint is applied again each time. Calling mutate on a drawable that is
            // already mutated returns that same drawable, so the filter is set on the instance the
            // icon view displays.
            if (mDownloadImage != null && mIconTintColour != 0) {
                mDownloadImageView?.post {
                    try {
                        mDownloadImage?.mutate()?.setColorFilter(
                            PorterDuffColorFilter(
                                mIconTintColour,
                                PorterDuff.Mode.SRC_ATOP
                            )
                        )
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
            // In the layout editor the state is applied at once instead of posted, so the preview
            // shows the icon. At runtime it is posted after the tint runnable above, which runs
            // first because both go through the icon view.
            if (!isInEditMode) {
                mDownloadImageView?.post {
                    try {
                        setNotDownloadedState()
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            } else {
                setNotDownloadedState()
            }
            // The reset to 0 happens even when the bar was already hidden, so the next
            // updateProgress starts from an empty bar.
            mProgressBar?.post {
                try {
                    if (mProgressBar?.visibility == View.VISIBLE) {
                        mProgressBar?.visibility = View.INVISIBLE
                    }
                    mProgressBar?.progress = 0f
                } catch (t: Throwable) {
                    val e = ContentException(
                        ContentException.Reason.EXCEPTION,
                        TAG
                    )
                    e.setInternalException(t)
                    NewsstandManager.reportError(e)
                }
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.setInternalException(t)
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Called only from setNotDownloaded, either inside a posted runnable or directly in edit mode,
     * so it changes the icon view without posting.
     */
    protected open fun setNotDownloadedState() {
        try {
            val imageView = mDownloadImageView
            if (imageView != null) {
                imageView.setImageDrawable(mDownloadImage)
                if (imageView.visibility != View.VISIBLE) {
                    imageView.visibility = View.VISIBLE
                }
                // The background is set again only when it differs, for example after a subclass
                // or a caller replaced it.
                if (mDownloadSelector != null && imageView.background != mDownloadSelector) {
                    imageView.background = mDownloadSelector
                }
                // Padding is written only when mIconPadding is above 0; otherwise the padding from
                // the layout, or from a complete-state call, stays.
                if (mIconPadding > 0) {
                    imageView.setPadding(
                        mIconPadding,
                        mIconPadding,
                        mIconPadding,
                        mIconPadding
                    )
                }
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.setInternalException(t)
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Set Download Button progress
     *
     * @param progress current progress value.
     * @param total    maximum progress value, or -1 to keep the current maximum.
     */
    open fun updateProgress(
        progress: Int,
        total: Int = -1
    ) {
        try {
            // Any progress update also leaves the working and icon states: the spinner and the
            // icon are hidden and the progress bar is shown.
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
            if (mDownloadImageView?.visibility == View.VISIBLE) {
                mDownloadImageView?.post {
                    try {
                        mDownloadImageView?.visibility = View.INVISIBLE
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
            // progress and total are captured when this runnable is created, and runnables posted
            // to one view run in order. So with several quick calls, the last call's values are
            // the ones left on screen.
            mProgressBar?.post {
                try {
                    if (mProgressBar?.visibility != View.VISIBLE) {
                        mProgressBar?.visibility = View.VISIBLE
                    }
                    // Only -1 keeps the current maximum; any other value replaces it. For example,
                    // updateProgress(30, 120) sets max 120 and then progress 30, and a later
                    // updateProgress(60) keeps max 120 and shows half.
                    if (total != -1) {
                        mProgressBar?.max = total
                    }
                    mProgressBar?.setProgress(progress)
                } catch (t: Throwable) {
                    val e = ContentException(
                        ContentException.Reason.EXCEPTION,
                        TAG
                    )
                    e.setInternalException(t)
                    NewsstandManager.reportError(e)
                }
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.setInternalException(t)
            NewsstandManager.reportError(e)
        }
    }

    /**
     * The listener goes on the icon view only, not on the whole frame, and it replaces any earlier
     * listener. The handler fires only while the icon is visible. Any Throwable from the handler
     * is reported instead of propagating.
     */
    open fun setClickHandler(clickHandler: () -> Unit) {
        try {
            mDownloadImageView?.setOnClickListener {
                try {
                    clickHandler.invoke()
                } catch (t: Throwable) {
                    val e = ContentException(
                        ContentException.Reason.EXCEPTION,
                        TAG
                    )
                    e.setInternalException(t)
                    NewsstandManager.reportError(e)
                }
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.setInternalException(t)
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Hides all three children without changing drawables, padding or the progress value, so the
     * button shows nothing until another state method is called.
     */
    open fun reset() {
        try {
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
            if (mDownloadImageView?.visibility == View.VISIBLE) {
                mDownloadImageView?.post {
                    try {
                        mDownloadImageView?.visibility = View.INVISIBLE
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
            if (mProgressBar?.visibility == View.VISIBLE) {
                mProgressBar?.post {
                    try {
                        mProgressBar?.visibility = View.INVISIBLE
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                    }
                }
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.setInternalException(t)
            NewsstandManager.reportError(e)
        }
    }

    companion object {
        /**
         * The tag is always this class's simple name, even inside a subclass, because it names
         * PSDownloadButton and not the runtime class.
         */
        val TAG: String = PSDownloadButton::class.java.simpleName
    }
}
