package com.sollario.reader_sdk.component.images;

import android.widget.ImageView;

/**
 * How an image is shown while it loads (placeholder), when there is no URL (fallback) or when it
 * fails (error), and where its file is kept (requestedPath). A resource of 0 leaves the view as is.
 */
public class ImageOptions {
    public int placeholderResource;
    public int fallbackResource;
    public int errorResource;
    public ImageView.ScaleType loadedScaleType;
    public ImageView.ScaleType placeholderScaleType;
    public ImageView.ScaleType errorScaleType;
    public ImageView.ScaleType mFallbackScaleType;
    public String requestedPath;
}
