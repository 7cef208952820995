package com.sollario.reader_sdk.component.styling;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The reader's named colours and fonts, for the current theme.
 */
public interface IStylingManager {
    void addColor(PSColor colour);

    /** The named colour in the current theme, 0 when unknown. */
    int getColor(String name);

    /** The named colour in the current theme, the fallback when unknown. */
    int getColor(String name, int fallback);

    /** The named colour in the given style ("light" or "dark"), 0 when unknown. */
    int getColor(String name, String style);

    void applyBackgroundColor(View view, String name);

    void applyBackgroundColor(View view, String name, int fallback);

    void applyImageTint(ImageView view, String name);

    void applyTextColor(TextView view, String name);

    /** The font of that name from the app's assets (fonts/NAME.ttf or .otf), null when none. */
    Typeface getFont(String name);
}
