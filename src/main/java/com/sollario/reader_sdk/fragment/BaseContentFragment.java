package com.sollario.reader_sdk.fragment;

import android.os.Bundle;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;

/**
 * A fragment showing one piece of content (a video, an image ...), handed to it by the courier
 * in its arguments. When its page comes on screen it reports PAGE_VIEWED.
 */
public abstract class BaseContentFragment<T> extends BaseFragment {
    protected T mContent;

    @Override
    @SuppressWarnings("unchecked")
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        IReaderManager readerManager = ReaderManagerInstance.getInstance();
        if (args != null && readerManager != null) {
            Object content = readerManager.getCourierManager().obtainObjectFromBundle(args);
            if (content != null) mContent = (T) content;
        }
    }

    public T getContent() {
        return mContent;
    }

    /** The page came on screen. */
    public void onPageViewed() {
        IReaderManager readerManager = ReaderManagerInstance.getInstance();
        if (readerManager != null) readerManager.getActionManager().notify(createPageViewedAction());
    }

    /** The page left the screen. */
    public void pageNotVisible() {
    }

    /** Decrypts the content when it comes encrypted; true when it did. */
    protected boolean decrypt() {
        return false;
    }

    protected Action createPageViewedAction() {
        Action action = new Action(Action.ActionName.PAGE_VIEWED, getClass().getSimpleName());
        action.addParam(Action.ActionParam.CONTENT, mContent);
        return action;
    }
}
