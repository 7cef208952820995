/*
 * Shares through the system chooser. share builds an ACTION_SEND intent with the subject and a
 * body from buildShareBody, using the link after maskUrl. With an image, the image is sent as a
 * stream with read permission granted; otherwise the intent is plain text. Masking only happens
 * after enableUrlMasking(true) and setUrlMask have both been called.
 */
package com.sollario.reader_sdk.component.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sollario.reader_sdk.IReaderManager;

/**
 * Shares through the system chooser: subject, body (message and link) and an image if given.
 */
public class PSSharingManager implements ISharingManager {
    protected IReaderManager mReaderManager;
    protected boolean mUrlMasking;
    protected String mUrlMask;

    public PSSharingManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public void share(Activity activity, String subject, String message, String link, View anchor) {
        // Shares with no image, so the intent is sent as text/plain.
        share(activity, subject, message, link, null, anchor);
    }

    @Override
    public void share(Activity activity, String subject, String message, String link, Uri image, View anchor) {
        // Without an activity nothing is shared, and the method returns silently.
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, buildShareBody(activity, subject, message, maskUrl(link)));
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // createChooser asks the user to pick an app each time, with the subject as the chooser's
        // title.
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /** The text shared: the message, then the link on its own line. */
    public String buildShareBody(Context context, String title, String description, String shareLink) {
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(description)) body.append(description);
        if (!TextUtils.isEmpty(shareLink)) {
            if (body.length() > 0) body.append("\n");
            body.append(shareLink);
        }
        return body.toString();
    }

    /** The link with its scheme and host replaced by the mask, when masking is on. */
    protected String maskUrl(String link) {
        if (!mUrlMasking || TextUtils.isEmpty(mUrlMask) || TextUtils.isEmpty(link)) return link;
        Uri uri = Uri.parse(link);
        // A link with no host, such as a relative path, is returned unchanged.
        if (uri.getHost() == null) return link;
        Uri mask = Uri.parse(mUrlMask.contains("://") ? mUrlMask : "https://" + mUrlMask);
        return uri.buildUpon().scheme(mask.getScheme()).encodedAuthority(mask.getEncodedAuthority()).build().toString();
    }

    @Override
    public void enableUrlMasking(boolean enabled) {
        mUrlMasking = enabled;
    }

    @Override
    public void setUrlMask(String urlMask) {
        mUrlMask = urlMask;
    }
}
