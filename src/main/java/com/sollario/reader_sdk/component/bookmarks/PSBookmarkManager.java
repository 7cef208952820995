/*
 * Saves bookmarked pages as rows of the bookmarks table: the page guid, its edition guid, the time
 * it was created, the page's class name and the page as JSON from the database's Gson. Adding,
 * removing and listing run on PSThreadManager's background pool. Each answer to a listener is
 * posted to the UI thread, and so is the optional BOOKMARK_ADDED or BOOKMARK_REMOVED action.
 * Listing rebuilds each page from its class name and JSON, then reloads a template page's HTML
 * from the file at its url. isBookmarked is the one call that queries on the caller's own thread.
 */
package com.sollario.reader_sdk.component.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.content.ReaderDatabase;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps bookmarks in the SDK's database; storeEdition also stores the page's edition so the page
 * can be opened again later.
 */
public class PSBookmarkManager implements IBookmarkManager {
    /**
     * Shared database singleton; its Gson both writes and reads the JSON column, so the stored
     * pages and the rebuilt pages use the same mapping.
     */
    private final ReaderDatabase mDatabase;
    /**
     * Used only to store the edition when storeEdition is set; when it is null, the edition is
     * simply not stored.
     */
    private final IContentManager mContentManager;
    /**
     * May be null, in which case notifyChange drops the action.
     */
    private final IActionManager mActionManager;

    public PSBookmarkManager(Context context, IContentManager contentManager, IActionManager actionManager) {
        mDatabase = ReaderDatabase.getInstance(context);
        mContentManager = contentManager;
        mActionManager = actionManager;
    }

    /**
     * The row key for a page: getId() when set, else getPageId(). A null result means the page
     * cannot be stored, and callers reject such pages.
     */
    private static String guidOf(BaseReaderPage page) {
        return page.getId() != null ? page.getId() : page.getPageId();
    }

    /**
     * The action carries the page object and the same guid used as the row key, so observers can
     * match the action against isBookmarked. Callers post this to the UI thread.
     */
    private void notifyChange(Action.ActionName name, BaseReaderPage page) {
        Action action = new Action(name, getClass().getSimpleName());
        action.addParam(Action.ActionParam.PAGE, page);
        action.addParam(Action.ActionParam.PAGE_GUID, guidOf(page));
        action.addParam(Action.ActionParam.EDITION_GUID, page.getEditionGuid());
        action.addParam(Action.ActionParam.PUBLICATION_GUID, page.getPubGuid());
        if (mActionManager != null) mActionManager.notify(action);
    }

    /**
     * Drops the answer when there is no listener. Otherwise it posts either deliverContent or
     * failed to the UI thread, never both.
     */
    private <T> void answer(IContentManager.IContentListener<T> listener, T content, ContentException error) {
        if (listener == null) return;
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            if (error == null) listener.deliverContent(content);
            else listener.failed(error);
        });
    }

    @Override
    public void addBookmark(BaseReaderPage page, PageCollection edition, boolean notify, IContentManager.IContentListener<BaseReaderPage> listener) {
        addBookmark(page, edition, notify, false, listener);
    }

    @Override
    public void addBookmark(BaseReaderPage page, PageCollection edition, boolean notify, boolean storeEdition, IContentManager.IContentListener<BaseReaderPage> listener) {
        // A page with neither id nor pageId cannot be keyed. It fails as UNKNOWN before any
        // database work, but the failure is still posted to the UI thread.
        if (page == null || guidOf(page) == null) {
            answer(listener, null, new ContentException(ContentException.Reason.UNKNOWN, getClass().getSimpleName()));
            return;
        }
        PSThreadManager.getInstance().submit(() -> {
            try {
                // The edition's guid is copied into the page only when the page has none, and
                // before the JSON is built, so the stored copy carries it.
                if (page.getEditionGuid() == null && edition != null) page.setEditionGuid(edition.getEditionGuid());
                // Set before serializing, so the stored JSON and the page handed back both say
                // bookmarked.
                page.setBookmarked(true);
                ContentValues values = new ContentValues();
                values.put("page_guid", guidOf(page));
                values.put("edition_guid", page.getEditionGuid());
                // Milliseconds since the epoch; getAllBookmarks sorts on this column, newest
                // first.
                values.put("created", System.currentTimeMillis());
                // Kept so getAllBookmarks can rebuild the concrete subclass through Class.forName
                // rather than a bare BaseReaderPage.
                values.put("class_name", page.getClass().getName());
                values.put("json", mDatabase.getGson().toJson(page));
                // CONFLICT_REPLACE makes a repeated add overwrite a conflicting row instead of
                // failing.
                mDatabase.getWritableDatabase().insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // insertEdition is given no listener and runs as its own background job, so its
                // outcome does not change this method's answer.
                if (storeEdition && edition != null && mContentManager != null) mContentManager.insertEdition(edition, null);
                // The action is posted before the listener's answer.
                if (notify) PSThreadManager.getInstance().submitOnUiThread(() -> notifyChange(Action.ActionName.BOOKMARK_ADDED, page));
                answer(listener, page, null);
            } catch (RuntimeException e) {
                answer(listener, null, new ContentException(ContentException.Reason.EXCEPTION, getClass().getSimpleName(), e));
            }
        });
    }

    @Override
    public void removeBookmark(BaseReaderPage page, PageCollection edition, boolean notify, IContentManager.IContentListener<BaseReaderPage> listener) {
        removeBookmark(page, edition, notify, false, listener);
    }

    @Override
    public void removeBookmark(BaseReaderPage page, PageCollection edition, boolean notify, boolean storeEdition, IContentManager.IContentListener<BaseReaderPage> listener) {
        if (page == null || guidOf(page) == null) {
            answer(listener, null, new ContentException(ContentException.Reason.UNKNOWN, getClass().getSimpleName()));
            return;
        }
        PSThreadManager.getInstance().submit(() -> {
            try {
                // Deletes every row with this page guid. Removing a page that has no bookmark is
                // not an error: the flag is still cleared and the page is delivered.
                mDatabase.getWritableDatabase().delete("bookmarks", "page_guid = ?", new String[]{guidOf(page)});
                page.setBookmarked(false);
                if (notify) PSThreadManager.getInstance().submitOnUiThread(() -> notifyChange(Action.ActionName.BOOKMARK_REMOVED, page));
                answer(listener, page, null);
            } catch (RuntimeException e) {
                answer(listener, null, new ContentException(ContentException.Reason.EXCEPTION, getClass().getSimpleName(), e));
            }
        });
    }

    @Override
    public void removeBookmarks(List<? extends BaseReaderPage> pages, PageCollection edition, boolean notify, IContentManager.IContentListListener<List<BaseReaderPage>> listener) {
        PSThreadManager.getInstance().submit(() -> {
            // Collects only the pages actually deleted. Null pages and pages without a guid are
            // skipped silently, and a null or empty list delivers an empty list.
            List<BaseReaderPage> removed = new ArrayList<>();
            try {
                if (pages != null) {
                    for (BaseReaderPage page : pages) {
                        if (page == null || guidOf(page) == null) continue;
                        mDatabase.getWritableDatabase().delete("bookmarks", "page_guid = ?", new String[]{guidOf(page)});
                        page.setBookmarked(false);
                        removed.add(page);
                    }
                }
                // All notifications and the delivery share one UI-thread task, with the
                // notifications first. If a delete throws partway through, the earlier deletes
                // stay done and the listener gets failed.
                PSThreadManager.getInstance().submitOnUiThread(() -> {
                    if (notify) for (BaseReaderPage page : removed) notifyChange(Action.ActionName.BOOKMARK_REMOVED, page);
                    if (listener != null) listener.deliverContent(removed);
                });
            } catch (RuntimeException e) {
                if (listener != null) PSThreadManager.getInstance().submitOnUiThread(() ->
                        listener.failed(new ContentException(ContentException.Reason.EXCEPTION, getClass().getSimpleName(), e)));
            }
        });
    }

    @Override
    public void getAllBookmarks(IContentManager.IContentListListener<List<BaseReaderPage>> listener) {
        getAllBookmarks((ContentOptions) null, listener);
    }

    @Override
    public void getAllBookmarks(ContentOptions options, IContentManager.IContentListListener<List<BaseReaderPage>> listener) {
        // Only the page type "template" filters the list; any other page type, or null options,
        // returns every bookmark.
        boolean templateOnly = options != null && "template".equals(options.getPageType());
        PSThreadManager.getInstance().submit(() -> {
            try {
                Cursor cursor = mDatabase.getReadableDatabase().rawQuery("SELECT class_name, json FROM bookmarks ORDER BY created DESC", null);
                List<BaseReaderPage> pages = new ArrayList<>();
                try {
                    while (cursor.moveToNext()) {
                        // The row's class name picks the Gson target type. One row whose class
                        // cannot be loaded fails the whole request as EXCEPTION. A row that
                        // deserializes to something other than a BaseReaderPage is skipped.
                        Object page = mDatabase.getGson().fromJson(cursor.getString(1), Class.forName(cursor.getString(0)));
                        if (page instanceof BaseReaderPage && (!templateOnly || page instanceof TemplatePage)) {
                            pages.add(withStoredContent((BaseReaderPage) page));
                        }
                    }
                } finally {
                    cursor.close();
                }
                if (listener != null) PSThreadManager.getInstance().submitOnUiThread(() -> listener.deliverContent(pages));
            } catch (ClassNotFoundException | IOException | RuntimeException e) {
                if (listener != null) PSThreadManager.getInstance().submitOnUiThread(() ->
                        listener.failed(new ContentException(ContentException.Reason.EXCEPTION, getClass().getSimpleName(), e)));
            }
        });
    }

    /**
     * A template page's HTML (pageContent) is not kept in the bookmark: as the edition's reader does, it is read from
     * the template file the edition's download stored (the page's url).
     */
    private static BaseReaderPage withStoredContent(BaseReaderPage page) throws IOException {
        String path = page.getUrl();
        // Content is read only for a template page whose content type is not "webview" and whose
        // url names an existing file; other pages keep whatever the JSON held. A read error fails
        // the whole list.
        if (page instanceof TemplatePage && !"webview".equals(page.getContentType()) && path != null && new File(path).exists()) {
            page.setPageContent(new ByteContent(path, Files.readAllBytes(new File(path).toPath())));
        }
        return page;
    }

    @Override
    public boolean isBookmarked(String pageGuid) {
        // Runs on the calling thread. A null guid answers false without touching the database.
        if (pageGuid == null) return false;
        Cursor cursor = mDatabase.getReadableDatabase().rawQuery("SELECT 1 FROM bookmarks WHERE page_guid = ?", new String[]{pageGuid});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
