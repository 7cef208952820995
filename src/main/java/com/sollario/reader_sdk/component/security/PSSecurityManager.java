package com.sollario.reader_sdk.component.security;

import android.content.Context;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;

/**
 * The default security manager: with no login or subscription system, all content is open, no
 * user is logged in and nothing was bought. Subclasses bring the real checks.
 */
public class PSSecurityManager implements ISecurityManager {

    protected IReaderManager mReaderManager;
    protected ReaderManager.StartupListener mStartupListener;
    private boolean mInitComplete;

    public PSSecurityManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public void init(ReaderManager.StartupListener startupListener) {
        mStartupListener = startupListener;
        onInitComplete(true);
    }

    /** Marks the set-up as done and gives the verdict to the start-up listener. */
    protected void onInitComplete(boolean success) {
        mInitComplete = success;
        if (mStartupListener != null) mStartupListener.startupVerdict(success);
    }

    @Override
    public boolean isInitComplete() {
        return mInitComplete;
    }

    @Override
    public boolean hasAccess(String accessType, Boolean isFeedEdition, String editionGuid, String publicationGuid) {
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean hasSubscription() {
        return false;
    }

    @Override
    public boolean isRegistered() {
        try {
            return ReaderPreferences.getUserPrefs().getBoolean("isRegistered", false);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE reason, int index, ISecurityCheckListener returnListener) {
        if (returnListener != null) {
            returnListener.failed(new ContentException(ContentException.Reason.FAILED_ACCESS_CHECK, getClass().getSimpleName()));
        }
    }

    @Override
    public void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE reason, ISecurityCheckListener returnListener) {
        notifyAccessCheckFailure(reason, -1, returnListener);
    }

    @Override
    public void restorePurchases(Context context, ISecurityCheckListener listener) {
        // Nothing can be bought without a payments system, so there is nothing to restore.
        if (listener != null) {
            listener.failed(new ContentException(ContentException.Reason.FAILED_ACCESS_CHECK, getClass().getSimpleName()));
        }
    }

    @Override
    public UserProfile getUserDetails() {
        return new UserProfile();
    }
}
