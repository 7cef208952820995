/*
 * Completes the library's bookmark load in two steps. First it gives LibraryFragment a
 * guid-to-edition map built from the delivered editions, then it passes on the bookmarks it was
 * made with. On failure the map is left as it was, and the bookmarks are still shown.
 */
package com.sollario.readerui.fragment;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.readerui.component.NewsstandManager;

import java.util.HashMap;
import java.util.List;

/** Given the editions of the bookmarks, the library maps them by guid and shows the bookmarks. */
public class EditionListForBookmarks implements IContentManager.IContentListListener<List<PageCollection>> {
    private final LibraryFragment mFragment;
    private final List<BaseReaderPage> mBookmarks;

    public EditionListForBookmarks(LibraryFragment fragment, List<BaseReaderPage> bookmarks) {
        mFragment = fragment;
        mBookmarks = bookmarks;
    }

    @Override
    public void deliverContent(List<PageCollection> editions) {
        HashMap<String, PageCollection> map = new HashMap<>();
        if (editions != null) {
            // A later edition with the same guid replaces an earlier one; a null list gives an
            // empty map.
            for (PageCollection edition : editions) map.put(edition.getEditionGuid(), edition);
        }
        // The map is set before updateBookmarks, so that call already sees it.
        mFragment.setMEditionMap(map);
        mFragment.updateBookmarks(mBookmarks);
    }

    @Override
    public void failed(ContentException exception) {
        NewsstandManager.reportError(exception);
        mFragment.updateBookmarks(mBookmarks);
    }
}
