/*
 * Holds the reader's named colours by name, resolves each to its light or dark value and paints
 * views with it. Fonts are loaded from the app's assets on first request and cached. The dark
 * value is picked when the reader manager reports the DARK theme mode. That mode is read again on
 * every lookup, so a theme switch takes effect at the next call without the colours being added
 * again. Both maps are guarded by the instance lock; the apply methods reach it through the
 * synchronized getColor.
 */
package com.sollario.reader_sdk.component.styling;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.util.Consts;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the named colours; the theme mode of the reader manager picks light or dark ones.
 */
public class PSStylingManager implements IStylingManager {
    private final Context mContext;
    private final IReaderManager mReaderManager;
    /**
     * Keyed by colour name; adding a colour whose name is already present replaces the earlier
     * one.
     */
    private final Map<String, PSColor> mColours = new HashMap<>();
    private final Map<String, Typeface> mFonts = new HashMap<>();

    public PSStylingManager(Context context, IReaderManager readerManager) {
        mContext = context;
        mReaderManager = readerManager;
    }

    @Override
    public synchronized void addColor(PSColor colour) {
        if (colour != null && colour.getName() != null) mColours.put(colour.getName(), colour);
    }

    /**
     * Without a reader manager the light values are always used.
     */
    private boolean isDark() {
        return mReaderManager != null && mReaderManager.getThemeMode() == Consts.ThemeMode.DARK;
    }

    @Override
    public int getColor(String name) {
        return getColor(name, 0);
    }

    @Override
    public synchronized int getColor(String name, int fallback) {
        PSColor colour = mColours.get(name);
        if (colour == null) return fallback;
        return isDark() ? colour.getDarkColour() : colour.getColour();
    }

    @Override
    public synchronized int getColor(String name, String style) {
        PSColor colour = mColours.get(name);
        if (colour == null) return 0;
        return "dark".equalsIgnoreCase(style) ? colour.getDarkColour() : colour.getColour();
    }

    @Override
    public void applyBackgroundColor(View view, String name) {
        int colour = getColor(name);
        // 0 stands for unknown here, so a name not registered, or registered with the value 0,
        // leaves the view's background as it was.
        if (view != null && colour != 0) view.setBackgroundColor(colour);
    }

    @Override
    public void applyBackgroundColor(View view, String name, int fallback) {
        // Unlike the two-argument form, a non-zero fallback is painted when the name is unknown.
        int colour = getColor(name, fallback);
        if (view != null && colour != 0) view.setBackgroundColor(colour);
    }

    @Override
    public void applyImageTint(ImageView view, String name) {
        int colour = getColor(name);
        if (view != null && colour != 0) view.setImageTintList(ColorStateList.valueOf(colour));
    }

    @Override
    public void applyTextColor(TextView view, String name) {
        int colour = getColor(name);
        if (view != null && colour != 0) view.setTextColor(colour);
    }

    @Override
    public synchronized Typeface getFont(String name) {
        if (name == null || name.isEmpty()) return null;
        // A font that could not be loaded is cached as null too, so a missing asset is looked up
        // only once per name.
        if (mFonts.containsKey(name)) return mFonts.get(name);
        Typeface typeface = null;
        // The .ttf file is tried first; createFromAsset throws when the asset is missing, and the
        // loop moves on to .otf.
        for (String extension : new String[]{".ttf", ".otf"}) {
            try {
                typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + name + extension);
                break;
            } catch (RuntimeException e) {
                // not in this form
            }
        }
        mFonts.put(name, typeface);
        return typeface;
    }
}
