/*
 * loadImage fills in default options, tags the view with the URL, shows the placeholder and calls
 * fetch. fetch reads the file requestedPath/hashedName when a path is given, and otherwise asks
 * the content manager for the bytes and writes them back under that path. The callback decodes the
 * bytes and shows them only while the view's tag still equals this URL, but the caller's listener
 * hears the outcome either way. downloadImage passes no path, so it neither reads nor writes the
 * disk cache.
 */
package com.sollario.reader_sdk.component.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.io.File;

/**
 * Loads an image's bytes (from its file under the requested path when cached, else from the URL,
 * then keeps the file) and shows them in the view. The view is tagged (R.id.tag_imageUrl) with the
 * URL it waits for, so a view reused for another image before the bytes come is left alone.
 */
public class PSImageManager implements IImageManager {
    private final IContentManager mContentManager;
    private final ICacheManager mCacheManager;

    public PSImageManager(IContentManager contentManager, ICacheManager cacheManager) {
        mContentManager = contentManager;
        mCacheManager = cacheManager;
    }

    @Override
    public void loadImage(ImageView view, String url) {
        loadImage(view, url, null, null);
    }

    @Override
    public void loadImage(ImageView view, String url, IContentManager.IContentListener<ByteContent> listener) {
        loadImage(view, url, null, listener);
    }

    @Override
    public void loadImage(ImageView view, String url, ImageOptions options, IContentManager.IContentListener<ByteContent> listener) {
        // Default options have every resource at 0 and every scale type null, so show() then
        // leaves the view untouched.
        ImageOptions imageOptions = options != null ? options : new ImageOptions();
        if (TextUtils.isEmpty(url)) {
            // Clearing the tag makes any earlier pending load for this view stop matching, so it
            // cannot overwrite the fallback.
            if (view != null) view.setTag(R.id.tag_imageUrl, null);
            show(view, imageOptions.fallbackResource, imageOptions.mFallbackScaleType);
            // An empty URL ends here with INVALID_URL and no fetch is started.
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.INVALID_URL, getClass().getSimpleName()));
            return;
        }
        // The tag is set before fetch because a disk-cache hit calls back at once, inside fetch.
        if (view != null) view.setTag(R.id.tag_imageUrl, url);
        show(view, imageOptions.placeholderResource, imageOptions.placeholderScaleType);
        fetch(url, imageOptions.requestedPath, new IContentManager.IContentListener<ByteContent>() {
            @Override
            public void deliverContent(ByteContent content) {
                // A reused view whose tag now holds another URL is skipped, so a late result
                // doesn't replace the newer image.
                if (view != null && url.equals(view.getTag(R.id.tag_imageUrl))) {
                    Bitmap bitmap = content == null || content.getContent() == null ? null
                            : BitmapFactory.decodeByteArray(content.getContent(), 0, content.getContent().length);
                    // Bytes that don't decode are routed to failed(), so the view shows the error
                    // image and the listener gets failed, not deliverContent.
                    if (bitmap == null) {
                        failed(new ContentException(ContentException.Reason.EXCEPTION, PSImageManager.class.getSimpleName()));
                        return;
                    }
                    if (imageOptions.loadedScaleType != null) view.setScaleType(imageOptions.loadedScaleType);
                    view.setImageBitmap(bitmap);
                }
                // The listener gets the content even when there is no view or the view has moved
                // on.
                if (listener != null) listener.deliverContent(content);
            }

            @Override
            public void failed(ContentException exception) {
                if (view != null && url.equals(view.getTag(R.id.tag_imageUrl))) {
                    // With no error resource the placeholder is shown again; if both are 0, show()
                    // does nothing.
                    int error = imageOptions.errorResource != 0 ? imageOptions.errorResource : imageOptions.placeholderResource;
                    show(view, error, imageOptions.errorScaleType);
                }
                if (listener != null) listener.failed(exception);
            }
        });
    }

    @Override
    public void downloadImage(Context context, String url, IContentManager.IContentListener<ByteContent> listener) {
        fetch(url, null, listener);
    }

    private static void show(ImageView view, int resource, ImageView.ScaleType scaleType) {
        // A resource of 0 means leave the view as it is.
        if (view == null || resource == 0) return;
        if (scaleType != null) view.setScaleType(scaleType);
        view.setImageResource(resource);
    }

    /** The bytes from the cached file when there is one, else from the URL (then cached). */
    private void fetch(String url, String requestedPath, IContentManager.IContentListener<ByteContent> listener) {
        // The same hashed name serves as the file name for the lookup and for the later save.
        String name = mCacheManager.getHashedName(url);
        if (requestedPath != null) {
            byte[] cached = mCacheManager.getCachedBytesFromDisk(new File(requestedPath, name).getAbsolutePath(), true);
            if (cached != null) {
                if (listener != null) listener.deliverContent(new ByteContent(url, cached));
                return;
            }
        }
        mContentManager.getBytesFromUrl(url, new IContentManager.IContentListener<ByteContent>() {
            @Override
            public void deliverContent(ByteContent content) {
                // A null result is passed on uncached; only bytes fetched with a path are written
                // to disk.
                if (requestedPath != null && content != null) {
                    CachedObject cachedObject = new CachedObject();
                    cachedObject.setUrl(url);
                    // The URL serves as both the key and the url of the cached object.
                    cachedObject.setKey(url);
                    cachedObject.setHashedUrl(name);
                    cachedObject.setFilename(name);
                    cachedObject.setDirPath(requestedPath);
                    cachedObject.setData(content.getContent());
                    mCacheManager.addToCache(cachedObject, url, null);
                }
                if (listener != null) listener.deliverContent(content);
            }

            @Override
            public void failed(ContentException exception) {
                if (listener != null) listener.failed(exception);
            }
        });
    }
}
