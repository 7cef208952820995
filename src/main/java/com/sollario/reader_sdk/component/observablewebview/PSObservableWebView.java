/*
 * A WebView that can drop all touch input, can keep its vertical scroll position at the top, and
 * reports its content's scroll range to a callback. The callback gets computeVerticalScrollRange()
 * when forceCalculate is called and after every size change. A callback set after the first layout
 * misses that first report unless forceCalculate is called.
 */
package com.sollario.reader_sdk.component.observablewebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A web view whose touches can be blocked, whose vertical scrolling can be turned off, and which
 * reports its content height (in pixels) when it is measured again.
 */
public class PSObservableWebView extends WebView {
    private boolean mShouldBlockTouch;
    private boolean mDisableVerticalScroll;
    private Function1<Integer, Unit> mRecalculatedScrollCallback;

    public PSObservableWebView(Context context) {
        super(context);
    }

    public PSObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean shouldBlockTouch() {
        return mShouldBlockTouch;
    }

    public void setShouldBlockTouch(boolean block) {
        mShouldBlockTouch = block;
    }

    public void setDisableVerticalScroll(boolean disable) {
        mDisableVerticalScroll = disable;
    }

    public void setOnRecalculatedScrollCallback(Function1<Integer, Unit> callback) {
        mRecalculatedScrollCallback = callback;
    }

    /** Reports the content height now. */
    public void forceCalculate() {
        // With no callback set, the call does nothing and the scroll range is not computed.
        if (mRecalculatedScrollCallback != null) {
            mRecalculatedScrollCallback.invoke(computeVerticalScrollRange());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super means the WebView does not scroll or follow links
        // and does not claim the gesture. The event goes back to the parent.
        if (mShouldBlockTouch) return false;
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Only the y offset is replaced. With vertical scroll disabled, scrollTo(0, 400) becomes
        // scrollTo(0, 0), and View.scrollBy ends here too, while horizontal offsets pass through
        // unchanged.
        super.scrollTo(x, mDisableVerticalScroll ? 0 : y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first so the new size is in place before the range is read and reported.
        super.onSizeChanged(w, h, oldw, oldh);
        forceCalculate();
    }
}
