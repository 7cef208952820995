/*
 * Stores editions in three tables. The editions table holds one row per edition: the object plus
 * guid, publication guid, page type, downloaded flag and last_modified columns used for filtering.
 * The pages table holds the pages and articles of each edition, told apart by kind and ordered by
 * position. The articles table holds the full articles keyed by their guid. Each public call wraps
 * its work in runForContent or runForList, which run it on PSThreadManager's background pool and
 * post the result or a ContentException to the UI thread. Reads rebuild an edition through
 * readEdition, and URL calls go through fetch.
 */
package com.sollario.reader_sdk.component.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollario.livesdk.network.ContentHosts;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PublicationModel;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.utilities.Listeners;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The content manager: editions, pages and articles in the SDK's database, bytes and text from
 * URLs, the reader config from the app's assets. Work runs off the main thread; answers come on it.
 */
public class PSContentManager implements IContentManager {
    /**
     * Values of the pages table's kind column, which keep an edition's pages apart from its
     * articles.
     */
    private static final String KIND_PAGE = "page";
    private static final String KIND_ARTICLE = "article";
    /**
     * Applied separately to connecting and to reading, so a slow response can take longer than 30
     * seconds in all.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * The application context where one exists, so the manager does not hold on to an activity.
     */
    protected final Context mContext;
    protected final ReaderDatabase mDatabase;

    public PSContentManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDatabase = ReaderDatabase.getInstance(mContext);
    }

    // ---- answering -------------------------------------------------------------------------

    private interface Job<T> {
        /**
         * Lets the work throw any exception, checked or not; runForContent turns it into a
         * ContentException.
         */
        T run() throws Exception;
    }

    /**
     * The job runs even when the listener is null, so writes and deletes still happen and only the
     * answer is dropped. A ContentException thrown by the job reaches the listener unchanged,
     * keeping reasons such as CACHE_ERROR; any other exception is wrapped with reason EXCEPTION.
     */
    private <T> void runForContent(Job<T> job, IContentListener<T> listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                T result = job.run();
                if (listener != null) PSThreadManager.getInstance().submitOnUiThread(() -> listener.deliverContent(result));
            } catch (Exception e) {
                ContentException ce = e instanceof ContentException ? (ContentException) e
                        : new ContentException(ContentException.Reason.EXCEPTION, getClass().getSimpleName(), e);
                if (listener != null) PSThreadManager.getInstance().submitOnUiThread(() -> listener.failed(ce));
            }
        });
    }

    /**
     * Wraps a list listener in an IContentListener that forwards deliverContent and failed
     * directly, so list and single answers share the same threading and error handling.
     */
    private <T> void runForList(Job<T> job, IContentListListener<T> listener) {
        runForContent(job, listener == null ? null : new IContentListener<T>() {
            @Override
            public void deliverContent(T content) {
                listener.deliverContent(content);
            }

            @Override
            public void failed(ContentException exception) {
                listener.failed(exception);
            }
        });
    }

    /**
     * For example, 3 gives "?,?,?". Callers return early on an empty list before building an IN
     * clause with it.
     */
    private static String placeholders(int count) {
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    // ---- editions --------------------------------------------------------------------------

    /** The stored edition with its pages (and articles), null when none. */
    protected PageCollection readEdition(SQLiteDatabase db, String editionGuid) {
        // Only the first object counts, and it must be a PageCollection; otherwise the edition
        // counts as not stored.
        Cursor cursor = db.rawQuery("SELECT class_name, json FROM " + ReaderDatabase.EDITIONS + " WHERE guid = ?", new String[]{editionGuid});
        List<Object> found = mDatabase.objects(cursor);
        if (found.isEmpty() || !(found.get(0) instanceof PageCollection)) return null;
        PageCollection edition = (PageCollection) found.get(0);
        // The pages stored in the JSON are replaced by the pages table's rows in position order;
        // articles are attached only to ReaderEditions.
        edition.setPages(readPages(db, editionGuid, KIND_PAGE));
        if (edition instanceof ReaderEdition) ((ReaderEdition) edition).setArticles(readPages(db, editionGuid, KIND_ARTICLE));
        return edition;
    }

    private List<BaseReaderPage> readPages(SQLiteDatabase db, String editionGuid, String kind) {
        Cursor cursor = db.rawQuery("SELECT class_name, json FROM " + ReaderDatabase.PAGES
                + " WHERE edition_guid = ? AND kind = ? ORDER BY position", new String[]{editionGuid, kind});
        List<BaseReaderPage> pages = new ArrayList<>();
        // Rows that do not come back as a BaseReaderPage are left out.
        for (Object object : mDatabase.objects(cursor)) {
            if (object instanceof BaseReaderPage) pages.add((BaseReaderPage) object);
        }
        return pages;
    }

    /** The stored editions that match; every argument may be null for "any". */
    protected List<PageCollection> readEditions(List<String> editionGuids, boolean downloadedOnly, String pageType, String pubGuid) {
        SQLiteDatabase db = mDatabase.getReadableDatabase();
        // "1 = 1" lets every filter append " AND ..." the same way. For example, guids [a, b] with
        // downloadedOnly and page type "template" give "1 = 1 AND guid IN (?,?) AND downloaded = 1
        // AND page_type = ?" with args [a, b, template]. The args must be added in the same order
        // as their placeholders.
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<>();
        if (editionGuids != null) {
            // A null list means any edition, but an empty list means none, so it returns at once.
            if (editionGuids.isEmpty()) return new ArrayList<>();
            where.append(" AND guid IN (").append(placeholders(editionGuids.size())).append(")");
            args.addAll(editionGuids);
        }
        if (downloadedOnly) where.append(" AND downloaded = 1");
        if (pageType != null) {
            where.append(" AND page_type = ?");
            args.add(pageType);
        }
        if (pubGuid != null) {
            where.append(" AND pub_guid = ?");
            args.add(pubGuid);
        }
        // Newest last_modified first. All guids are collected and the cursor is closed before
        // readEdition runs its own queries.
        Cursor cursor = db.rawQuery("SELECT guid FROM " + ReaderDatabase.EDITIONS + " WHERE " + where
                + " ORDER BY last_modified DESC", args.toArray(new String[0]));
        List<String> guids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) guids.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        List<PageCollection> editions = new ArrayList<>();
        for (String guid : guids) {
            PageCollection edition = readEdition(db, guid);
            // A guid whose row no longer yields a PageCollection is dropped from the result.
            if (edition != null) editions.add(edition);
        }
        return editions;
    }

    /** Stores the edition and its pages and articles, replacing what was stored for it. */
    protected void writeEdition(PageCollection edition) {
        // Thrown before any write. Inside runForContent this reaches the listener as reason
        // EXCEPTION.
        if (edition == null || edition.getEditionGuid() == null) {
            throw new IllegalArgumentException("An edition needs its guid to be stored");
        }
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // The edition row, the page deletes and the page writes commit together. Any exception
        // before setTransactionSuccessful rolls all of them back.
        db.beginTransaction();
        try {
            String guid = edition.getEditionGuid();
            // Starts from the database's values for the whole object; the columns added below are
            // the ones readEditions filters and sorts on.
            ContentValues values = mDatabase.objectValues(edition);
            values.put("guid", guid);
            values.put("pub_guid", edition.getPubGuid());
            values.put("page_type", edition.getPageType());
            values.put("downloaded", edition.isDownloaded() ? 1 : 0);
            values.put("last_modified", edition.getLastModified());
            db.insertWithOnConflict(ReaderDatabase.EDITIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Every page and article row of the edition is removed first, so pages dropped since
            // the last write do not linger. The articles table is not cleared here, so its rows
            // are only overwritten by guid.
            db.delete(ReaderDatabase.PAGES, "edition_guid = ?", new String[]{guid});
            writePages(db, guid, KIND_PAGE, edition.getPages());
            if (edition instanceof ReaderEdition) {
                List<BaseReaderPage> articles = new ArrayList<>();
                // Each article is stored through its getPage() as a page row of kind "article".
                for (int i = 0; i < ((ReaderEdition) edition).getArticles().size(); i++) {
                    articles.add(((ReaderEdition) edition).getArticles().get(i).getPage());
                }
                writePages(db, guid, KIND_ARTICLE, articles);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void writePages(SQLiteDatabase db, String editionGuid, String kind, List<BaseReaderPage> pages) {
        if (pages == null) return;
        // Counts only non-null pages, so positions stay contiguous and readPages restores the
        // order.
        int position = 0;
        for (BaseReaderPage page : pages) {
            if (page == null) continue;
            String pageGuid = page.getId() != null ? page.getId() : page.getPageId();
            // Fallback key from kind and position. For example, pages [A, null, B], where A and B
            // have neither id nor pageId, get "page0" and "page1".
            if (pageGuid == null) pageGuid = kind + position;
            ContentValues values = mDatabase.objectValues(page);
            values.put("edition_guid", editionGuid);
            values.put("page_guid", pageGuid);
            values.put("kind", kind);
            values.put("position", position++);
            db.insertWithOnConflict(ReaderDatabase.PAGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Each page's full articles go to the articles table keyed by article guid. Articles
            // without a guid are skipped, and a repeated guid overwrites the earlier row.
            if (page.getFullArticles() != null) {
                for (TemplateArticle article : page.getFullArticles()) {
                    if (article == null || article.getArticleGuid() == null) continue;
                    ContentValues articleValues = new ContentValues();
                    articleValues.put("article_guid", article.getArticleGuid());
                    articleValues.put("edition_guid", editionGuid);
                    articleValues.put("json", mDatabase.getGson().toJson(article));
                    db.insertWithOnConflict(ReaderDatabase.ARTICLES, null, articleValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }
    }

    /**
     * Removes the edition, page and article rows of each guid in one transaction. Callers pass a
     * non-null list; an empty list commits an empty transaction.
     */
    protected void removeEditions(List<String> editionGuids) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String guid : editionGuids) {
                String[] args = {guid};
                db.delete(ReaderDatabase.EDITIONS, "guid = ?", args);
                db.delete(ReaderDatabase.PAGES, "edition_guid = ?", args);
                db.delete(ReaderDatabase.ARTICLES, "edition_guid = ?", args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Both a null guid and an edition that is not stored fail as CACHE_ERROR.
     */
    private PageCollection editionOrFail(String editionGuid) throws ContentException {
        PageCollection edition = editionGuid == null ? null : readEdition(mDatabase.getReadableDatabase(), editionGuid);
        if (edition == null) throw new ContentException(ContentException.Reason.CACHE_ERROR, getClass().getSimpleName());
        return edition;
    }

    @Override
    public void getEdition(String editionGuid, IContentListener<PageCollection> listener) {
        getEdition(editionGuid, null, listener);
    }

    @Override
    public void getEdition(String editionGuid, ContentOptions options, IContentListener<PageCollection> listener) {
        runForContent(() -> editionOrFail(editionGuid), listener);
    }

    @Override
    public void getEditionListFromDb(boolean downloadedOnly, IContentListListener<List<PageCollection>> listener) {
        runForList(() -> readEditions(null, downloadedOnly, null, null), listener);
    }

    @Override
    public void getEditionListFromDb(List<String> editionGuids, IContentListListener<List<PageCollection>> listener) {
        // A null list reads every stored edition, whatever its download state.
        runForList(() -> readEditions(editionGuids, false, null, null), listener);
    }

    @Override
    public void getEditionListFromDb(List<String> editionGuids, boolean downloadedOnly, IContentListListener<List<PageCollection>> listener, ContentOptions options) {
        // The page type is read from options when the call is made, not when the background job
        // runs.
        String pageType = options == null ? null : options.getPageType();
        runForList(() -> readEditions(editionGuids, downloadedOnly, pageType, null), listener);
    }

    @Override
    public void insertEdition(PageCollection edition, IContentListener<PageCollection> listener) {
        // The listener gets the same object it passed in. A missing guid fails through
        // writeEdition's exception.
        runForContent(() -> {
            writeEdition(edition);
            return edition;
        }, listener);
    }

    /**
     * Stores a template edition with these pages as this page type, unless the same edition is
     * stored already at the same (or a later) update; the listener gets the edition stored.
     */
    public void insertEditionIfNeeded(TemplateEdition edition, List<? extends BaseReaderPage> pages, String pageType, IContentListener<PageCollection> listener) {
        // The write is skipped only when the stored copy is a TemplateEdition and is no older in
        // both cache and lastModified. For example, stored cache 5 and lastModified 100 against
        // incoming cache 5 and lastModified 120 is rewritten. The incoming edition is changed in
        // place, getting the pages and page type, before it is written.
        runForContent(() -> {
            PageCollection stored = edition.getEditionGuid() == null ? null
                    : readEdition(mDatabase.getReadableDatabase(), edition.getEditionGuid());
            if (stored instanceof TemplateEdition
                    && ((TemplateEdition) stored).getCache() >= edition.getCache()
                    && stored.getLastModified() >= edition.getLastModified()) {
                return stored;
            }
            edition.setPages(pages);
            edition.setPageType(pageType);
            writeEdition(edition);
            return edition;
        }, listener);
    }

    @Override
    public void deleteEdition(PageCollection edition, IContentListener<PageCollection> listener) {
        runForContent(() -> {
            // An edition without a guid cannot name its rows, so it fails as UNKNOWN before
            // anything is deleted.
            if (edition == null || edition.getEditionGuid() == null) {
                throw new ContentException(ContentException.Reason.UNKNOWN, getClass().getSimpleName());
            }
            removeEditions(Collections.singletonList(edition.getEditionGuid()));
            // Cleared on the object handed back, so the caller's copy matches the deleted state.
            edition.setDownloaded(false);
            return edition;
        }, listener);
    }

    @Override
    public void deleteEditionsByGuid(List<String> editionGuids, IContentListListener<List<String>> listener, ContentOptions options) {
        // Only editions that are stored and match the filters are deleted, and the result lists
        // exactly those guids, newest first. Null options apply no filters. A false downloaded
        // flag does not limit the deletion to editions that are not downloaded.
        runForList(() -> {
            List<String> toDelete = new ArrayList<>();
            boolean downloadedOnly = options != null && options.getDownloaded();
            String pageType = options == null ? null : options.getPageType();
            for (PageCollection edition : readEditions(editionGuids, downloadedOnly, pageType, null)) {
                toDelete.add(edition.getEditionGuid());
            }
            removeEditions(toDelete);
            return toDelete;
        }, listener);
    }

    @Override
    public void deleteCachedEditions(IContentListListener<List<PageCollection>> listener) {
        // Reads every stored edition with its pages to check the downloaded flag. The editions
        // returned are the objects read just before their rows were removed.
        runForList(() -> {
            List<PageCollection> cached = new ArrayList<>();
            List<String> guids = new ArrayList<>();
            for (PageCollection edition : readEditions(null, false, null, null)) {
                if (!edition.isDownloaded()) {
                    cached.add(edition);
                    guids.add(edition.getEditionGuid());
                }
            }
            removeEditions(guids);
            return cached;
        }, listener);
    }

    // ---- pages and articles ----------------------------------------------------------------

    @Override
    public void getPageFromDb(String editionGuid, String pageGuid, IContentListener<BaseReaderPage> listener) {
        getPageFromDb(editionGuid, pageGuid, null, listener);
    }

    @Override
    public void getPageFromDb(String editionGuid, String pageGuid, String pageType, IContentListener<BaseReaderPage> listener) {
        runForContent(() -> {
            List<String> args = new ArrayList<>();
            // String.valueOf turns a null pageGuid into the text "null". A null editionGuid
            // searches all editions.
            args.add(String.valueOf(pageGuid));
            String where = "page_guid = ?";
            if (editionGuid != null) {
                where += " AND edition_guid = ?";
                args.add(editionGuid);
            }
            Cursor cursor = mDatabase.getReadableDatabase().rawQuery("SELECT class_name, json FROM " + ReaderDatabase.PAGES
                    + " WHERE " + where, args.toArray(new String[0]));
            for (Object object : mDatabase.objects(cursor)) {
                if (!(object instanceof BaseReaderPage)) continue;
                // Only the page type "template" filters, and then only a TemplatePage qualifies.
                // The first matching row wins; when no row matches, the call fails as CACHE_ERROR.
                if (pageType == null || !"template".equals(pageType) || object instanceof TemplatePage) {
                    return (BaseReaderPage) object;
                }
            }
            throw new ContentException(ContentException.Reason.CACHE_ERROR, getClass().getSimpleName());
        }, listener);
    }

    @Override
    public void getTemplateArticlesFromDb(List<String> articleGuids, ContentOptions options, IContentListListener<List<TemplateArticle>> listener) {
        // The result follows the order of the requested guids, not the rows. Guids not stored are
        // left out, and a repeated guid repeats its article; for example, a request for [c, a, c]
        // with a and c stored gives [c, a, c]. A null or empty list gives an empty list without a
        // query.
        runForList(() -> {
            List<TemplateArticle> articles = new ArrayList<>();
            if (articleGuids == null || articleGuids.isEmpty()) return articles;
            Cursor cursor = mDatabase.getReadableDatabase().rawQuery("SELECT article_guid, json FROM " + ReaderDatabase.ARTICLES
                    + " WHERE article_guid IN (" + placeholders(articleGuids.size()) + ")", articleGuids.toArray(new String[0]));
            Map<String, TemplateArticle> byGuid = new HashMap<>();
            try {
                while (cursor.moveToNext()) {
                    byGuid.put(cursor.getString(0), mDatabase.getGson().fromJson(cursor.getString(1), TemplateArticle.class));
                }
            } finally {
                cursor.close();
            }
            for (String guid : articleGuids) {
                TemplateArticle article = byGuid.get(guid);
                if (article != null) articles.add(article);
            }
            return articles;
        }, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends PublicationModel> void getPublication(ContentOptions options, IContentListener<T> listener) {
        // Needs options.uniqueId as the publication guid, otherwise it fails as UNKNOWN. Stored
        // editions that are not ReaderEditions are ignored. The listener's type must be one a
        // ReaderPublication satisfies, because of the unchecked cast.
        runForContent(() -> {
            String pubGuid = options == null ? null : options.getUniqueId();
            if (pubGuid == null) throw new ContentException(ContentException.Reason.UNKNOWN, getClass().getSimpleName());
            ReaderPublication publication = new ReaderPublication();
            publication.setId(pubGuid);
            publication.setPublicationId(pubGuid);
            List<ReaderEdition> editions = new ArrayList<>();
            for (PageCollection edition : readEditions(null, false, options.getPageType(), pubGuid)) {
                if (edition instanceof ReaderEdition) editions.add((ReaderEdition) edition);
            }
            if (editions.isEmpty()) {
                // None stored: the publication's editions as its server lists them, newest first.
                JSONArray listed = new JSONArray(new String(fetch(mContext.getString(R.string.ps_endpoints_baseUrl) + "/editions/" + pubGuid + ".json"), StandardCharsets.UTF_8));
                // Each listed entry must have "eid"; otherwise getString throws and the whole call
                // fails as EXCEPTION. A missing "pubname" becomes an empty string through
                // optString.
                for (int i = 0; i < listed.length(); i++) {
                    ReaderEdition edition = new ReaderEdition();
                    edition.setEditionGuid(listed.getJSONObject(i).getString("eid"));
                    edition.setPublicationName(listed.getJSONObject(i).optString("pubname"));
                    editions.add(edition);
                }
            }
            // The publication takes its name from the first edition, the newest one stored or the
            // first one listed.
            if (!editions.isEmpty()) publication.setPublicationName(editions.get(0).getPublicationName());
            publication.setEditions(editions);
            return (T) publication;
        }, listener);
    }

    // ---- URLs ------------------------------------------------------------------------------

    /**
     * The bytes at the URL (sent to the content server when the app is pointed at one, see
     * ContentHosts); a refused request or an unknown URL fails as CONNECTION_ERROR.
     */
    protected byte[] fetch(String url) throws ContentException {
        // Null and empty URLs both fail as INVALID_URL before any connection is made.
        if (TextUtils.isEmpty(url)) throw new ContentException(ContentException.Reason.INVALID_URL, getClass().getSimpleName());
        URLConnection connection;
        try {
            // ContentHosts may rewrite the URL, but error messages keep the URL the caller gave.
            connection = new URL(ContentHosts.INSTANCE.rewriteUrl(url)).openConnection();
        } catch (MalformedURLException e) {
            throw new ContentException(ContentException.Reason.INVALID_URL, getClass().getSimpleName(), e);
        } catch (IOException e) {
            throw new ContentException(ContentException.Reason.CONNECTION_ERROR, getClass().getSimpleName(), e);
        }
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection instanceof HttpURLConnection) {
                // getResponseCode sends the request. Any status outside 200 to 299, such as 404,
                // fails as CONNECTION_ERROR with "HTTP 404 for" and the URL. Connections that are
                // not HTTP skip this check.
                int status = ((HttpURLConnection) connection).getResponseCode();
                if (status < 200 || status >= 300) {
                    throw new ContentException(ContentException.Reason.CONNECTION_ERROR, getClass().getSimpleName(),
                            new IOException("HTTP " + status + " for " + url));
                }
            }
            // The whole body is read into memory in 8 KB chunks.
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
                return output.toByteArray();
            }
        } catch (IOException e) {
            throw new ContentException(ContentException.Reason.CONNECTION_ERROR, getClass().getSimpleName(), e);
        } finally {
            // Runs after success and after every failure, so each HTTP connection is closed.
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        }
    }

    @Override
    public void getBytesFromUrl(String url, IContentListener<ByteContent> listener) {
        // The ByteContent keeps the URL as the caller gave it, not as rewritten.
        runForContent(() -> new ByteContent(url, fetch(url)), listener);
    }

    @Override
    public void getStringFromUrl(String url, IContentListener<String> listener) {
        // Bytes that are not valid UTF-8 become replacement characters rather than failing.
        runForContent(() -> new String(fetch(url), StandardCharsets.UTF_8), listener);
    }

    // ---- config ----------------------------------------------------------------------------

    /** The config from the asset of that name; the defaults when the app bundles none. */
    @Override
    public void getConfig(String name, IContentListener<PSConfig> listener) {
        // A missing asset and an empty one both give a default PSConfig; malformed JSON fails the
        // call as EXCEPTION.
        runForContent(() -> {
            try (Reader reader = new InputStreamReader(mContext.getAssets().open(name), StandardCharsets.UTF_8)) {
                PSConfig config = mDatabase.getGson().fromJson(reader, PSConfig.class);
                return config == null ? new PSConfig() : config;
            } catch (FileNotFoundException e) {
                return new PSConfig();
            }
        }, listener);
    }

    /** The reader config names no resources to fetch, so this is done at once. */
    @Override
    public void cacheConfigResources(PSConfig config, Listeners.CompleteFailedListener listener) {
        // Answers at once on the calling thread, unlike the other methods. Without a listener
        // nothing happens, and a null config reports failed.
        if (listener == null) return;
        if (config == null) listener.failed();
        else listener.complete();
    }
}
