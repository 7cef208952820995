package com.sollario.reader_sdk.component.endpoints;

import android.net.Uri;

/**
 * Builds image addresses under the content server's base URL. lastModified (when known) is added
 * so a changed image gets a new address.
 */
public class PSEndpointManager implements IEndpointManager {
    private final String mBaseUrl;

    public PSEndpointManager(String baseUrl) {
        mBaseUrl = baseUrl == null ? "" : baseUrl;
    }

    private Uri.Builder base() {
        return Uri.parse(mBaseUrl).buildUpon();
    }

    private static void addIfSet(Uri.Builder builder, String name, String value) {
        if (value != null && !value.isEmpty()) builder.appendQueryParameter(name, value);
    }

    @Override
    public Uri getImageEndpoint(String editionGuid, String pageNum, String publicationGuid, String size, long lastModified) {
        Uri.Builder builder = base().appendPath("editions").appendPath(String.valueOf(editionGuid))
                .appendPath("pages").appendPath(pageNum == null ? "first" : pageNum).appendPath("image");
        addIfSet(builder, "publication", publicationGuid);
        addIfSet(builder, "size", size);
        if (lastModified > 0) builder.appendQueryParameter("lastModified", String.valueOf(lastModified));
        return builder.build();
    }

    @Override
    public Uri getImageByPnumEndpoint(String editionGuid, String pageNum, String height, long lastModified) {
        Uri.Builder builder = base().appendPath("editions").appendPath(String.valueOf(editionGuid))
                .appendPath("pages").appendPath(pageNum == null ? "first" : pageNum).appendPath("image");
        addIfSet(builder, "height", height);
        if (lastModified > 0) builder.appendQueryParameter("lastModified", String.valueOf(lastModified));
        return builder.build();
    }

    @Override
    public Uri getPageJpgEndpoint(String pageId, long lastModified) {
        return getPageJpgEndpoint(pageId, false, lastModified);
    }

    @Override
    public Uri getPageJpgEndpoint(String pageId, boolean encrypted, long lastModified) {
        Uri.Builder builder = base().appendPath(encrypted ? "encrypted" : "pages").appendPath(pageId + ".jpg");
        if (lastModified > 0) builder.appendQueryParameter("lastModified", String.valueOf(lastModified));
        return builder.build();
    }
}
