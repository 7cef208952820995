package com.sollario.readerui.fragment;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.readerui.component.NewsstandManager;

import kotlin.jvm.internal.Ref;

/**
 * Counts the editions still to delete down as each is deleted (or fails): the settings' progress
 * dialog shows how many are done, and goes when none is left.
 */
public class DeleteEditionListener implements IContentManager.IContentListener<PageCollection> {
    private final Ref.IntRef mRemaining;
    private final SettingsFragment mFragment;

    public DeleteEditionListener(Ref.IntRef remaining, SettingsFragment fragment) {
        mRemaining = remaining;
        mFragment = fragment;
    }

    @Override
    public void deliverContent(PageCollection deleted) {
        countDown();
    }

    @Override
    public void failed(ContentException exception) {
        NewsstandManager.reportError(exception);
        countDown();
    }

    private void countDown() {
        mRemaining.element--;
        if (mFragment.getMProgressDialog() == null) return;
        if (mRemaining.element <= 0) {
            mFragment.getMProgressDialog().dismiss();
        } else {
            mFragment.getMProgressDialog().setProgress(mFragment.getMProgressDialog().getMax() - mRemaining.element);
        }
    }
}
