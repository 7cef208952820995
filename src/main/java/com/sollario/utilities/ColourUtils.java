package com.sollario.utilities;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colours from config strings.
 */
public class ColourUtils {

    /**
     * The colour int of "rgb(r, g, b)", "rgba(r, g, b, a)" (a from 0 to 1), "r, g, b" or "#rrggbb";
     * 0 when the text is empty or not a colour.
     */
    public static int convertRgbToColour(String colour) {
        if (TextUtils.isEmpty(colour)) return 0;
        String text = colour.trim();
        try {
            if (text.startsWith("#")) return Color.parseColor(text);
            int open = text.indexOf('(');
            int close = text.lastIndexOf(')');
            if (open >= 0 && close > open) text = text.substring(open + 1, close);
            String[] parts = text.split(",");
            if (parts.length < 3) return 0;
            int red = Integer.parseInt(parts[0].trim());
            int green = Integer.parseInt(parts[1].trim());
            int blue = Integer.parseInt(parts[2].trim());
            int alpha = 255;
            if (parts.length > 3) alpha = Math.round(Float.parseFloat(parts[3].trim()) * 255f);
            return Color.argb(alpha, red, green, blue);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
