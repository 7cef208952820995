package com.sollario.reader_sdk.component.bookmarks;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.List;

/**
 * The pages the user bookmarked.
 */
public interface IBookmarkManager {
    /** Bookmarks the page (of that edition, if given); notify sends BOOKMARK_ADDED. */
    void addBookmark(BaseReaderPage page, PageCollection edition, boolean notify, IContentManager.IContentListener<BaseReaderPage> listener);

    void addBookmark(BaseReaderPage page, PageCollection edition, boolean notify, boolean storeEdition, IContentManager.IContentListener<BaseReaderPage> listener);

    /** Removes the bookmark; notify sends BOOKMARK_REMOVED. */
    void removeBookmark(BaseReaderPage page, PageCollection edition, boolean notify, IContentManager.IContentListener<BaseReaderPage> listener);

    void removeBookmark(BaseReaderPage page, PageCollection edition, boolean notify, boolean storeEdition, IContentManager.IContentListener<BaseReaderPage> listener);

    void removeBookmarks(List<? extends BaseReaderPage> pages, PageCollection edition, boolean notify, IContentManager.IContentListListener<List<BaseReaderPage>> listener);

    /** Every bookmarked page, newest first. */
    void getAllBookmarks(IContentManager.IContentListListener<List<BaseReaderPage>> listener);

    /** The bookmarked pages of the options' page type ("template" pages ...), newest first. */
    void getAllBookmarks(ContentOptions options, IContentManager.IContentListListener<List<BaseReaderPage>> listener);

    boolean isBookmarked(String pageGuid);
}
