/*
 * Draws a progress ring as a custom View: a light grey full circle as the track, with a dark grey
 * arc on top that has rounded ends. The arc starts at the top and sweeps clockwise through
 * progress/max of 360 degrees. The setters clamp progress into 0..max and call invalidate, so
 * onDraw repaints with the new sweep.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class CircularProgressBar extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;
    private int mMax = 100;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke of 3 dp converted to pixels, e.g. 6 px at a density of 2; track and arc share it.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.DKGRAY);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        // Clamps into 0..max, so with max 100 a value of 130 is stored as 100 and -5 as 0, and the
        // arc never passes a full circle.
        mProgress = Math.max(0f, Math.min(progress, mMax));
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        // Max is kept at 1 or more, so the sweep division in onDraw never divides by zero.
        // Progress is clamped again against the new max.
        mMax = Math.max(max, 1);
        setProgress(mProgress);
    }

    public void setProgressColor(int colour) {
        mProgressPaint.setColor(colour);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke, because the stroke is centred on the path and would
        // otherwise be clipped at the view's edges.
        float inset = mProgressPaint.getStrokeWidth() / 2;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(mBounds, mTrackPaint);
        // A start angle of -90 degrees is the top of the ring; e.g. progress 25 of max 100 sweeps
        // 90 degrees, a quarter.
        canvas.drawArc(mBounds, -90f, 360f * mProgress / mMax, false, mProgressPaint);
    }
}
