/*
 * Each endpoint first turns its arguments into an image name, then image() places that name under
 * the base URL, and finish() adds the optional size and lastModified query parameters. The
 * two-argument JPEG method passes false to the three-argument one, so both produce the same
 * address for an unencrypted page.
 */
package com.sollario.reader_sdk.component.endpoints;

import android.net.Uri;

/**
 * Builds the addresses of page images under the content server's base URL:
 * {base}/images/{editionGuid}-p{page}.png (page "first" is page 1) and {base}/images/{pageId}.png,
 * sized by w/h. lastModified (when known) is added so a changed image gets a new address.
 */
public class PSEndpointManager implements IEndpointManager {
    private final String mBaseUrl;

    public PSEndpointManager(String baseUrl) {
        // A null base URL is stored as an empty string, so Uri.parse in image() is not handed
        // null.
        mBaseUrl = baseUrl == null ? "" : baseUrl;
    }

    private static String page(String pageNum) {
        // Null and "first" both map to page "1", so a missing page number asks for the cover; "7"
        // stays "7".
        return pageNum == null || "first".equals(pageNum) ? "1" : pageNum;
    }

    private Uri.Builder image(String name) {
        // The name goes in as a single path segment, so edition "abc" and page "1" give
        // {base}/images/abc-p1.png.
        return Uri.parse(mBaseUrl).buildUpon().appendPath("images").appendPath(name + ".png");
    }

    private static Uri finish(Uri.Builder builder, String name, String value, long lastModified) {
        // A null or empty size or height is left out rather than sent as an empty w or h.
        if (value != null && !value.isEmpty()) builder.appendQueryParameter(name, value);
        // A lastModified of 0 or below is treated as unknown and adds nothing; size "800" with
        // lastModified 0 gives just ?w=800.
        if (lastModified > 0) builder.appendQueryParameter("lastModified", String.valueOf(lastModified));
        return builder.build();
    }

    @Override
    public Uri getImageEndpoint(String editionGuid, String pageNum, String publicationGuid, String size, long lastModified) {
        return finish(image(editionGuid + "-p" + page(pageNum)), "w", size, lastModified);
    }

    @Override
    public Uri getImageByPnumEndpoint(String editionGuid, String pageNum, String height, long lastModified) {
        return finish(image(editionGuid + "-p" + page(pageNum)), "h", height, lastModified);
    }

    @Override
    public Uri getPageJpgEndpoint(String pageId, long lastModified) {
        return getPageJpgEndpoint(pageId, false, lastModified);
    }

    @Override
    public Uri getPageJpgEndpoint(String pageId, boolean encrypted, long lastModified) {
        // No size parameter goes on a page JPEG, and the encrypted form only changes the file
        // name.
        return finish(image(encrypted ? "encrypted-" + pageId : pageId), null, null, lastModified);
    }
}
