/*
 * A ViewPager whose swipe paging can be turned off with setSwipeEnabled. When paging is off, both
 * touch hooks return false without running ViewPager's own handling. The pager then neither takes
 * drags away from its pages nor pages by itself, and touches stay with the child view.
 */
package com.sollario.reader_sdk.component.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of a reader's pages; paging by swipe can be turned off (while a page is zoomed).
 */
public class PSReaderPager extends ViewPager {
    private boolean mSwipeEnabled = true;

    public PSReaderPager(Context context) {
        super(context);
    }

    public PSReaderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // && short-circuits, so with swiping off, super never sees the event and keeps no drag
        // state from it.
        return mSwipeEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mSwipeEnabled && super.onTouchEvent(event);
    }
}
