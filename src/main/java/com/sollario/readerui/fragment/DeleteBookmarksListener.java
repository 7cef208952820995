/*
 * Chains the settings' clearing steps: once the bookmark removal call returns, it asks the
 * settings fragment to delete the downloaded editions. It does this whether the removal succeeded
 * or failed.
 */
package com.sollario.readerui.fragment;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.readerui.component.NewsstandManager;

import java.util.List;

/** Once the bookmarks are removed (or could not be), the settings go on deleting the downloaded editions. */
public class DeleteBookmarksListener implements IContentManager.IContentListListener<List<BaseReaderPage>> {
    private final SettingsFragment mFragment;

    public DeleteBookmarksListener(SettingsFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void deliverContent(List<BaseReaderPage> removed) {
        mFragment.deleteDownloadedEditions();
    }

    @Override
    public void failed(ContentException exception) {
        // The error is reported but does not stop the chain: downloads are still deleted even if
        // the bookmarks could not be removed.
        NewsstandManager.reportError(exception);
        mFragment.deleteDownloadedEditions();
    }
}
