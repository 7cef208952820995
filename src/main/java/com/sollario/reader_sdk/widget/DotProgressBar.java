/*
 * Draws a centred row of equally spaced dots and fills the current one in dark grey. setup stores
 * the count and listener, then selects a page. A tap is turned into the nearest dot's index from
 * its x position; that dot is selected and its index is sent to the listener. The current index is
 * always clamped into 0..count-1, or 0 when there are no dots.
 */
package com.sollario.reader_sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of dots, one a page, the current one filled. Tapping a dot reports its page.
 */
public class DotProgressBar extends View {

    /** Told the page whose dot was tapped. */
    public interface OnProgressUpdateListener {
        void onProgressUpdated(int progress);
    }

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private int mCount;
    private int mCurrent;
    private OnProgressUpdateListener mListener;

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Radius 3 dp and 12 dp between dot centres, both converted to pixels from the display
        // density.
        mRadius = 3 * density;
        mSpacing = 12 * density;
        mDotPaint.setColor(Color.LTGRAY);
        mCurrentPaint.setColor(Color.DKGRAY);
    }

    public void setup(int current, int count, OnProgressUpdateListener listener) {
        // A negative count becomes 0. The count is stored before setCurrentPage so the clamp uses
        // the new count.
        mCount = Math.max(count, 0);
        mListener = listener;
        setCurrentPage(current);
    }

    public void setCurrentPage(int current) {
        // Clamps into 0..count-1: with 5 dots, 7 becomes 4 and -2 becomes 0. With no dots the
        // upper bound is 0, so the index stays 0.
        mCurrent = Math.max(0, Math.min(current, Math.max(mCount - 1, 0)));
        invalidate();
    }

    public int getCurrentPage() {
        return mCurrent;
    }

    private float firstDotX() {
        // Centres the row. For example, a width of 200 px, 5 dots and a spacing of 24 px give 100
        // - 48 = 52, so the dots sit at 52, 76, 100, 124 and 148.
        return getWidth() / 2f - (mCount - 1) * mSpacing / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for one spacing of width per dot and a height of twice the dot's diameter, plus
        // padding. resolveSize then fits these to the parent's constraints.
        int width = (int) (mCount * mSpacing + getPaddingLeft() + getPaddingRight());
        int height = (int) (4 * mRadius + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            canvas.drawCircle(firstDotX() + i * mSpacing, y, mRadius, i == mCurrent ? mCurrentPaint : mDotPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCount == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Counts spacings from the first dot and rounds to the nearest index. With the dots
            // above, x = 90 gives (90 - 52) / 24 ≈ 1.58, so page 2. A tap more than half a spacing
            // beyond either end falls out of range and is ignored.
            int page = Math.round((event.getX() - firstDotX()) / mSpacing);
            if (page >= 0 && page < mCount) {
                setCurrentPage(page);
                if (mListener != null) mListener.onProgressUpdated(page);
            }
        }
        // Claims every event while there are dots, so the view also gets the ACTION_UP of the
        // gesture. With no dots it returns false and the touch passes on.
        return true;
    }
}
