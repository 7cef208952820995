/*
 * A LinearLayout that inflates a layout holding an optional title and a RecyclerView, configured
 * from XML attributes. The constructor reads attributes first, because they pick the layout to
 * inflate, the title text and colour, and whether the list is a grid. It then binds the title and
 * recycler, and installs a layout manager only when isGrid was given. setupLayoutManager can be
 * called later to choose or change the arrangement. setAdapter defers attaching the adapter to the
 * recycler's message queue. Errors are wrapped in a ContentException and reported through
 * NewsstandManager.reportError.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.getBooleanOrThrow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.utilities.DeviceUtils

/**
 * This view contains the layout configuration and logic to manage a list of custom views and provides a title header
 * It has been extended here to promote configurability from a common base, rather than build various types of component.
 */

open class PSTitledContentRecycler : LinearLayout {

    companion object {
        val TAG: String = PSTitledContentRecycler::class.java.simpleName
    }

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        try {
            readAttrs(attrs)
            // Views are looked up by id in the inflated layout. A customLayout without one of
            // these ids leaves that field null, and its step is skipped.
            val root: View = inflate(context, mLayoutId, this) ?: return
            mTitle = root.findViewById(R.id.ps_widget_contentRecyclerView_title)
            mTitle?.let {
                // A null or empty title hides the TextView, but the colour is still applied.
                if (!TextUtils.isEmpty(mTitleString)) {
                    it.text = mTitleString
                } else {
                    it.visibility = View.GONE
                }
                it.setTextColor(mTitleTextColor)
            }
            mRecyclerView = root.findViewById(R.id.ps_widget_contentRecyclerView_recyclerView)
            // A local copy allows a smart cast of the mutable property. When the isGrid attribute
            // was absent, no layout manager is set here.
            val isGridLocal = isGrid
            if (isGridLocal != null && mRecyclerView != null)
                setupLayoutManager(context, isGridLocal)
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
	}

	/**
	 * Default layout, replaced by the customLayout attribute when present.
	 */
	protected open var mLayoutId = R.layout.ps_widget_content_recyclerview
	protected open var mTitleString: String? = null
	protected open var mTitleTextColor = Color.BLACK
	 open var mRecyclerView: RecyclerView? = null
	protected open var mTitle: TextView? = null
	protected open var mLayoutAdapter: RecyclerView.LayoutManager? = null
	protected open var mAdapter: BaseRecyclerViewAdapter<*, *>? = null
	/**
	 * Null means the attribute was not set and no arrangement has been chosen yet.
	 * setupLayoutManager always sets it.
	 */
	protected var isGrid: Boolean? = null

     /**
      * A grid gets 2 columns when DeviceUtils.isPhone is true and 3 otherwise; a list is a single
      * horizontal row. If the recycler is null, the manager is only stored.
      */
     open fun setupLayoutManager(context: Context?, isGrid: Boolean = true) {
        try {
         this.isGrid = isGrid
         mLayoutAdapter = if (isGrid) {
             val gridColumnCount = if (DeviceUtils.isPhone(context)) 2 else 3//Only apply if grid
             GridLayoutManager(context, gridColumnCount)
         } else {
             LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
         }
         mRecyclerView?.layoutManager = mLayoutAdapter
        }catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
     }

     protected open fun readAttrs(attrs: AttributeSet?) {
        try {
         context?.let {
             val a = it.obtainStyledAttributes(attrs, R.styleable.PSTitledContentRecycler)
             a?.let {
                 mTitleString = it.getString(R.styleable.PSTitledContentRecycler_title)
                 mTitleTextColor = it.getColor(R.styleable.PSTitledContentRecycler_titleTextColor, Color.BLACK)
                 // Without customLayout the current mLayoutId is kept, which is the default
                 // layout.
                 mLayoutId = it.getResourceId(R.styleable.PSTitledContentRecycler_customLayout, mLayoutId)

                 try {
                     // getBooleanOrThrow throws IllegalArgumentException when the attribute is
                     // undefined. That leaves isGrid null, so the constructor skips layout-manager
                     // setup.
                     isGrid = it.getBooleanOrThrow(R.styleable.PSTitledContentRecycler_isGrid)
                 } catch (exc: IllegalArgumentException) {
                     // attribute not set, keep the current value
                 }

                 // Recycled only after all values have been copied into fields.
                 it.recycle()
             }
         }
        }catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
     }

     open fun setAdapter(adapter: BaseRecyclerViewAdapter<*, *>?) {
        try {
        mAdapter = adapter
         // The adapter is stored at once, but the assignment is posted to run later on the view's
         // thread. The posted block reads mAdapter when it runs, so a second setAdapter before
         // then wins. With a null recycler nothing is posted.
         mRecyclerView?.post {
             try {
                 mRecyclerView?.adapter = mAdapter
             }catch (e: Throwable) {
                 val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                 contentException.setInternalException(e)
                 NewsstandManager.reportError(contentException)
             }
         }
        }catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
	}
}
