package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;

/**
 * A header or footer bar of a reader screen. Its items show once it is loaded; its colour comes
 * from its config.
 */
public class PSNavigationBar extends LinearLayout {
    private boolean mLoaded;

    public PSNavigationBar(Context context) {
        super(context);
    }

    public PSNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the bar's items once it is loaded, hides them until then. */
    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Sets the bar's height in pixels. */
    public void updateHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        setLayoutParams(params);
    }

    public void applyConfig(IConfigNavigationBar config) {
        if (config != null && config.getBackgroundColor() != 0) setBackgroundColor(config.getBackgroundColor());
    }
}
