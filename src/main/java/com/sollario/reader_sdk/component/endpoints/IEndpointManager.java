package com.sollario.reader_sdk.component.endpoints;

import android.net.Uri;

/**
 * The addresses of images on the content server.
 */
public interface IEndpointManager {
    /** The image of a page of an edition ("first" for the cover), sized. */
    Uri getImageEndpoint(String editionGuid, String pageNum, String publicationGuid, String size, long lastModified);

    /** The image of a page of an edition ("first" for the cover), at a height. */
    Uri getImageByPnumEndpoint(String editionGuid, String pageNum, String height, long lastModified);

    /** The JPEG of a page by its id. */
    Uri getPageJpgEndpoint(String pageId, long lastModified);

    /** The JPEG of a page by its id, from the encrypted store when it is encrypted. */
    Uri getPageJpgEndpoint(String pageId, boolean encrypted, long lastModified);
}
