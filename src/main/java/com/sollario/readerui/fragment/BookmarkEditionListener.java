/*
 * Turns a loaded edition into a reader launch on a bookmarked page. deliverContent builds
 * ContentOptions with the page browser activity and the page's number and id, then passes them to
 * the reader manager together with the edition. failed only reports the error, so no reader opens.
 */
package com.sollario.readerui.fragment;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.readerui.component.NewsstandManager;

/** Once the edition of a bookmarked page is loaded, the library opens the reader on that page. */
public class BookmarkEditionListener implements IContentManager.IContentListener<PageCollection> {
    private final LibraryFragment mFragment;
    private final BaseReaderPage mPage;

    public BookmarkEditionListener(LibraryFragment fragment, BaseReaderPage page) {
        mFragment = fragment;
        mPage = page;
    }

    @Override
    public void deliverContent(PageCollection edition) {
        IReaderManager readerManager = ReaderManagerInstance.getInstance();
        ContentOptions options = new ContentOptions();
        options.setActivityClass(readerManager.getClassManager().getPageBrowserClass());
        options.setPageNum(mPage.getPageNum());
        options.setPageId(mPage.getPageId());
        // The activity is read when the edition arrives, not when the listener was made.
        readerManager.loadReader(mFragment.getActivity(), edition, options, null);
    }

    @Override
    public void failed(ContentException exception) {
        NewsstandManager.reportError(exception);
    }
}
