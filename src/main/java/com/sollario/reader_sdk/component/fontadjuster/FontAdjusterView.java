package com.sollario.reader_sdk.component.fontadjuster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;

import java.util.Arrays;

/**
 * A text-size slider: inflates getLayout() and drives its seek bar. progressWasChanged hears the
 * user's moves; a change made by updateProgress sets mDisableCall first so it isn't taken for one.
 */
public abstract class FontAdjusterView extends FrameLayout {
    /** The text sizes from the smallest, as the slider's steps. */
    private static final String[] SIZES = {"textSizeSmall", "textSizeMedium", "textSizeLarge", "textSizeXLarge"};

    protected SeekBar mSeekBar;
    protected boolean mDisableCall;

    public FontAdjusterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayout(), this, true);
        mSeekBar = findSeekBar(this);
        initView();
    }

    protected abstract int getLayout();

    private static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) return (SeekBar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar found = findSeekBar(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Wires the seek bar and shows the current size. */
    protected void initView() {
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressWasChanged(seekBar, progress, fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        updateProgress();
    }

    /** The user moved the slider; subclasses send the size chosen. */
    protected void progressWasChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /** Moves the seek bar to the text size stored in the reader's preferences. */
    protected void updateProgress() {
        IReaderManager readerManager = ReaderManagerInstance.getInstance();
        String size = readerManager == null ? null : readerManager.getPreferenceManager().getFontSize();
        int index = size == null ? -1 : Arrays.asList(SIZES).indexOf(size);
        if (mSeekBar != null && index >= 0 && mSeekBar.getProgress() != index) {
            mDisableCall = true;
            mSeekBar.setProgress(index);
        }
    }
}
