package com.sollario.reader_sdk.component.sharing;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

/**
 * Shares pages and articles with other apps.
 */
public interface ISharingManager {
    void share(Activity activity, String subject, String message, String link, View anchor);

    void share(Activity activity, String subject, String message, String link, Uri image, View anchor);

    /** Whether shared links are rewritten onto the URL mask. */
    void enableUrlMasking(boolean enabled);

    /** The host (or prefix) that shared links are rewritten onto. */
    void setUrlMask(String urlMask);
}
