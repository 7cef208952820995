package com.sollario.reader_sdk.component.images;

import android.content.Context;
import android.widget.ImageView;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;

/**
 * Loads images into views, or as bytes.
 */
public interface IImageManager {
    void loadImage(ImageView view, String url);

    void loadImage(ImageView view, String url, IContentManager.IContentListener<ByteContent> listener);

    void loadImage(ImageView view, String url, ImageOptions options, IContentManager.IContentListener<ByteContent> listener);

    /** The image's bytes, from the disk cache or the URL. */
    void downloadImage(Context context, String url, IContentManager.IContentListener<ByteContent> listener);
}
