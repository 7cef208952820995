/*
 * Stores and loads rows of the SQLite `article` table through Room, and joins them with the
 * `bookmark` table to report whether each article has a bookmark. Each public method wraps its
 * work in a Callable and hands it to CoroutinesRoom.execute together with the caller's
 * Continuation, so a Kotlin caller uses these methods as suspend functions. Writes go through
 * three prepared pieces built once in the constructor: a delete-by-key adapter, a shared
 * purge-by-feed statement and an insert-or-update adapter. Reads bind their parameters, resolve
 * column positions by name and copy each cursor row field by field into an ArticleEntity. The four
 * serialized columns pass through one lazily fetched Converters instance that every read and write
 * shares.
 */
package com.sollario.livesdk.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollario.livesdk.article.ImagesItem;
import com.sollario.livesdk.article.VideoItem;
import com.sollario.livesdk.data.entity.ArticleEntity;
import com.sollario.livesdk.data.entity.typeConverters.Converters;
import com.sollario.livesdk.data.model.CardInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements ArticleDao on top of one RoomDatabase. Apart from getRequiredConverters, each method
 * returns whatever CoroutinesRoom.execute returns for the given Continuation rather than the data
 * itself. The adapters and the shared statement are final and built in the constructor, so one
 * instance can serve many calls. The converter cache is the only field that changes after
 * construction. Its access is synchronized, so several coroutines can share an instance while they
 * read and write.
 */
public final class ArticleDao_Impl implements ArticleDao {
  /**
   * Database that owns the connection. Every transaction, query, statement and type-converter
   * lookup in this class goes through this object, so all of them act on the same database.
   */
  private final RoomDatabase __db;

  /**
   * Deletes a single row chosen by the entity's key. Only getUniqueKey is bound, so the other
   * fields of the entity passed in play no part in which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<ArticleEntity> __deletionAdapterOfArticleEntity;

  /**
   * Reusable DELETE by feed guid. The compiled statement is shared between calls, so each use must
   * acquire it, bind its argument and release it again, as purgeArticles does.
   */
  private final SharedSQLiteStatement __preparedStmtOfPurgeArticles;

  /**
   * Insert-or-update adapter used by both upsert methods. It pairs an insert adapter that binds 27
   * values with an update adapter that binds those 27 plus the key a second time for its WHERE
   * clause.
   */
  private final EntityUpsertionAdapter<ArticleEntity> __upsertionAdapterOfArticleEntity;

  /**
   * Cached Converters instance. It stays null until __converters() first runs and is reused after
   * that. It is not final because it is filled lazily, and it should only be read through that
   * synchronized accessor, never directly.
   */
  private Converters __converters;

  /**
   * Only builds the adapter and statement objects and keeps the database reference. No SQL runs
   * here; each statement does its work later, when one of the DAO methods uses it.
   */
  public ArticleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfArticleEntity = new EntityDeletionOrUpdateAdapter<ArticleEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Backquotes around `unique` keep the column name from being read as the SQL keyword
        // UNIQUE. The single placeholder is filled in bind() below.
        return "DELETE FROM `article` WHERE `unique` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ArticleEntity entity) {
        // A null key binds SQL NULL. In SQL, `unique = NULL` is never true, so deleting an entity
        // whose key is null matches no row and removes nothing, without raising an error.
        if (entity.getUniqueKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUniqueKey());
        }
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and hands the same statement to later callers.
    // That is why purgeArticles pairs acquire with release in a finally block.
    this.__preparedStmtOfPurgeArticles = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every article whose articleFeedGuid equals the bound value, however many rows
        // that is. For example, three stored rows with guid "f1" and two with "f2": purging "f1"
        // leaves the two "f2" rows.
        final String _query = "DELETE FROM article WHERE articleFeedGuid = ?";
        return _query;
      }
    };
    // The upsertion adapter combines the insert adapter defined below with the update adapter
    // after it. Room's upsert first tries the INSERT, and when that fails on a uniqueness conflict
    // it runs the UPDATE for the same entity instead. Other errors still propagate to the caller.
    this.__upsertionAdapterOfArticleEntity = new EntityUpsertionAdapter<ArticleEntity>(new EntityInsertionAdapter<ArticleEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // There are 27 columns and 27 placeholders, and the bind() below fills indexes 1 to 27 in
        // exactly this column order. Adding or reordering a column means changing this list, both
        // bind() methods and the UPDATE text. It also means changing every read method's column
        // lookups and its ArticleEntity constructor call.
        return "INSERT INTO `article` (`unique`,`articleId`,`articleFeedGuid`,`articleHeadline`,`imageURL`,`publishedDate`,`audio`,`audioLength`,`author`,`byline`,`itemIndex`,`videos`,`entitlements`,`shareLink`,`contentAccessLevel`,`textDescription`,`description`,`bookmarkStatus`,`images`,`cardInfo`,`category`,`bookmarkType`,`authorImage`,`twitterHandle`,`authorEmail`,`label`,`subheadline`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one entity into the INSERT placeholders. Each nullable field is checked first, so a
      // Java null becomes SQL NULL rather than reaching a bind call with no value.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ArticleEntity entity) {
        // Index 1 is the `unique` key. A conflict on this value is what makes the upsert fall back
        // to the update adapter.
        if (entity.getUniqueKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUniqueKey());
        }
        if (entity.getArticleId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getArticleId());
        }
        if (entity.getArticleFeedGuid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getArticleFeedGuid());
        }
        if (entity.getArticleHeadline() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getArticleHeadline());
        }
        if (entity.getImageURL() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImageURL());
        }
        if (entity.getPublishedDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPublishedDate());
        }
        if (entity.getAudio() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAudio());
        }
        // audioLength is read as a boxed value that may be null. Its non-null value is widened and
        // bound as a double, while the readers load it back with getFloat, so it goes in as double
        // and comes out as Float.
        if (entity.getAudioLength() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getAudioLength());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAuthor());
        }
        if (entity.getByline() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getByline());
        }
        // itemIndex is bound as a SQLite integer through bindLong. The read queries sort by this
        // column, so rows with a NULL here order differently from rows that have a number.
        if (entity.getItemIndex() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getItemIndex());
        }
        // The video list is stored as one text column produced by the converter. If the converter
        // returns null the column is set to NULL, and on read that NULL is passed back into
        // jsonToVideoItemsList.
        final String _tmp = __converters().videoItemsToString(entity.getVideos());
        if (_tmp == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp);
        }
        // Entitlements are a list of strings turned into one string by listOfStringsToJson. They
        // are read back by jsonToListOfStrings, so the two converter methods must stay inverse to
        // each other.
        final String _tmp_1 = __converters().listOfStringsToJson(entity.getEntitlements());
        if (_tmp_1 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_1);
        }
        if (entity.getShareLink() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getShareLink());
        }
        if (entity.getContentAccessLevel() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getContentAccessLevel());
        }
        if (entity.getTextDescription() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getTextDescription());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getDescription());
        }
        // The bookmark flag is stored as an integer, 1 for true and 0 for false, with no NULL
        // branch. The readers turn any nonzero value back into true.
        final int _tmp_2 = entity.getBookmarkStatus() ? 1 : 0;
        statement.bindLong(18, _tmp_2);
        // Images are serialized the same way as videos, with a null converter result stored as
        // NULL.
        final String _tmp_3 = __converters().imageItemsToString(entity.getImages());
        if (_tmp_3 == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, _tmp_3);
        }
        // CardInfo is a single object, not a list, but it is still stored as one text column via
        // cardInfoToString and rebuilt with jsonToCardInfo.
        final String _tmp_4 = __converters().cardInfoToString(entity.getCardInfo());
        if (_tmp_4 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_4);
        }
        if (entity.getCategory() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCategory());
        }
        if (entity.getBookmarkType() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getBookmarkType());
        }
        if (entity.getAuthorImage() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getAuthorImage());
        }
        if (entity.getTwitterHandle() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getTwitterHandle());
        }
        if (entity.getAuthorEmail() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getAuthorEmail());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getLabel());
        }
        // Index 27 is the last INSERT placeholder. After this line every one of the 27 values is
        // bound.
        if (entity.getSubheadline() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getSubheadline());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<ArticleEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The UPDATE writes all 27 columns, including `unique` itself, and picks the row through
        // the 28th placeholder in the WHERE clause. Because the same key fills both index 1 and
        // index 28, the key is rewritten with its own value and every other column takes the
        // entity's current values.
        return "UPDATE `article` SET `unique` = ?,`articleId` = ?,`articleFeedGuid` = ?,`articleHeadline` = ?,`imageURL` = ?,`publishedDate` = ?,`audio` = ?,`audioLength` = ?,`author` = ?,`byline` = ?,`itemIndex` = ?,`videos` = ?,`entitlements` = ?,`shareLink` = ?,`contentAccessLevel` = ?,`textDescription` = ?,`description` = ?,`bookmarkStatus` = ?,`images` = ?,`cardInfo` = ?,`category` = ?,`bookmarkType` = ?,`authorImage` = ?,`twitterHandle` = ?,`authorEmail` = ?,`label` = ?,`subheadline` = ? WHERE `unique` = ?";
      }

      // Same field-to-index order as the insert bind for indexes 1 to 27. The only difference is
      // one extra binding at the end for the WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ArticleEntity entity) {
        if (entity.getUniqueKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUniqueKey());
        }
        if (entity.getArticleId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getArticleId());
        }
        if (entity.getArticleFeedGuid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getArticleFeedGuid());
        }
        if (entity.getArticleHeadline() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getArticleHeadline());
        }
        if (entity.getImageURL() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImageURL());
        }
        if (entity.getPublishedDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPublishedDate());
        }
        if (entity.getAudio() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAudio());
        }
        if (entity.getAudioLength() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getAudioLength());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAuthor());
        }
        if (entity.getByline() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getByline());
        }
        if (entity.getItemIndex() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getItemIndex());
        }
        final String _tmp = __converters().videoItemsToString(entity.getVideos());
        if (_tmp == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp);
        }
        final String _tmp_1 = __converters().listOfStringsToJson(entity.getEntitlements());
        if (_tmp_1 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_1);
        }
        if (entity.getShareLink() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getShareLink());
        }
        if (entity.getContentAccessLevel() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getContentAccessLevel());
        }
        if (entity.getTextDescription() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getTextDescription());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getDescription());
        }
        // In an upsert that falls through to the update, this overwrites the stored bookmarkStatus
        // with the entity's flag. The flag is never kept from the existing row.
        final int _tmp_2 = entity.getBookmarkStatus() ? 1 : 0;
        statement.bindLong(18, _tmp_2);
        final String _tmp_3 = __converters().imageItemsToString(entity.getImages());
        if (_tmp_3 == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, _tmp_3);
        }
        final String _tmp_4 = __converters().cardInfoToString(entity.getCardInfo());
        if (_tmp_4 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_4);
        }
        if (entity.getCategory() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCategory());
        }
        if (entity.getBookmarkType() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getBookmarkType());
        }
        if (entity.getAuthorImage() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getAuthorImage());
        }
        if (entity.getTwitterHandle() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getTwitterHandle());
        }
        if (entity.getAuthorEmail() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getAuthorEmail());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getLabel());
        }
        if (entity.getSubheadline() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getSubheadline());
        }
        // Index 28 is the WHERE key. A null key binds NULL, and `unique = NULL` matches no row, so
        // such an update changes nothing.
        if (entity.getUniqueKey() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getUniqueKey());
        }
      }
    });
  }

  /**
   * Deletes the row whose `unique` column equals articleEntity's key. It completes with Unit, and
   * the caller is not told how many rows were removed.
   */
  @Override
  public Object removeArticleFromDB(final ArticleEntity articleEntity,
      final Continuation<? super Unit> continuation) {
    // The true argument asks Room to run the callable as a transaction. Room then runs it off the
    // caller's thread and resumes the Continuation with the callable's result or its exception.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The transaction is opened before the delete, so setTransactionSuccessful and
        // endTransaction below decide whether it is committed.
        __db.beginTransaction();
        try {
          // handle binds the key through the deletion adapter's bind() and runs the DELETE. Its
          // row count is not used.
          __deletionAdapterOfArticleEntity.handle(articleEntity);
          // Reached only if handle did not throw. If it throws, this step is skipped, so the
          // transaction is not marked successful and endTransaction rolls the delete back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction runs on both success and failure, so the database never stays inside an
          // open transaction after this call.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Removes every article stored under feedGuid in one statement and completes with Unit. Rows
   * from other feeds are left as they are.
   */
  @Override
  public Object purgeArticles(final String feedGuid, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes the shared compiled DELETE from __preparedStmtOfPurgeArticles. Every acquire must
        // be matched by the release in the finally block below, otherwise the shared statement is
        // not handed back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfPurgeArticles.acquire();
        int _argIndex = 1;
        // A null feedGuid binds NULL. Because `articleFeedGuid = NULL` is never true, purging with
        // null deletes no rows, not even rows whose guid is NULL.
        if (feedGuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, feedGuid);
        }
        // The argument is bound before the transaction starts. Only the execution itself sits
        // inside begin and end.
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of deleted rows, but the value is discarded.
          // Zero matches is not an error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after endTransaction and inside finally, so the shared statement is handed
          // back even when the delete or the commit throws.
          __preparedStmtOfPurgeArticles.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Upserts every entity in articles inside one transaction. If any single insert or update
   * throws, nothing from the batch stays written. An empty iterable opens and commits a
   * transaction that changes nothing.
   */
  @Override
  public Object bulkUpsertArticles(final Iterable<ArticleEntity> articles,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each entity is first inserted and updated on a key conflict, in iteration order. For
          // example, if two entities in the same batch share key "k", the first is inserted, the
          // second conflicts and updates that row, and the second one's values remain.
          __upsertionAdapterOfArticleEntity.upsert(articles);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Single-entity version of bulkUpsertArticles. It inserts a new row, or updates the row that
   * already has the same `unique` key, inside its own transaction.
   */
  @Override
  public Object upsertArticle(final ArticleEntity entity, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // On a key conflict every column is replaced by the entity's values, including the
          // bookmark flag. Fields left null in the entity therefore become NULL in the stored row.
          __upsertionAdapterOfArticleEntity.upsert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Loads every stored article in one list. The query has no ORDER BY, so the query itself does
   * not fix the order of the list.
   */
  @Override
  public Object getAllArticles(final Continuation<? super List<ArticleEntity>> continuation) {
    final String _sql = "SELECT * FROM article";
    // RoomSQLiteQuery.acquire takes a query object from Room's pool, sized for zero arguments
    // here. It must be released after use, which the inner finally does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal goes to CoroutinesRoom.execute, which cancels it if the calling coroutine is
    // cancelled. It is created before execute so both refer to the same object.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing true runs this read in a transaction as well. That keeps the cursor work in one
    // transaction and lets setTransactionSuccessful mark the end of a read that completed.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<ArticleEntity>>() {
      @Override
      @NonNull
      public List<ArticleEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          // The query is passed null as its own cancellation signal and false for the copy flag,
          // so the rows are read straight from this cursor.
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Every column position is looked up by name once, before the loop, and reused for
            // each row. getColumnIndexOrThrow throws if a name is missing from the result, so a
            // renamed column fails here rather than giving wrong data.
            final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "unique");
            final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "articleId");
            final int _cursorIndexOfArticleFeedGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "articleFeedGuid");
            final int _cursorIndexOfArticleHeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "articleHeadline");
            final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
            final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedDate");
            final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
            final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfByline = CursorUtil.getColumnIndexOrThrow(_cursor, "byline");
            final int _cursorIndexOfItemIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIndex");
            final int _cursorIndexOfVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "videos");
            final int _cursorIndexOfEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements");
            final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLink");
            final int _cursorIndexOfContentAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "contentAccessLevel");
            final int _cursorIndexOfTextDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "textDescription");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
            final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
            final int _cursorIndexOfCardInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardInfo");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfBookmarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkType");
            final int _cursorIndexOfAuthorImage = CursorUtil.getColumnIndexOrThrow(_cursor, "authorImage");
            final int _cursorIndexOfTwitterHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "twitterHandle");
            final int _cursorIndexOfAuthorEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "authorEmail");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfSubheadline = CursorUtil.getColumnIndexOrThrow(_cursor, "subheadline");
            // The list is sized from the cursor's row count before the loop. An empty table gives
            // an empty list, never null.
            final List<ArticleEntity> _result = new ArrayList<ArticleEntity>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row once and does
            // not run at all when there are no rows.
            while (_cursor.moveToNext()) {
              final ArticleEntity _item;
              final String _tmpUniqueKey;
              // Each nullable column is tested with isNull before it is read, so SQL NULL stays
              // null in the entity instead of being read with getString.
              if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
                _tmpUniqueKey = null;
              } else {
                _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
              }
              final String _tmpArticleId;
              if (_cursor.isNull(_cursorIndexOfArticleId)) {
                _tmpArticleId = null;
              } else {
                _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
              }
              final String _tmpArticleFeedGuid;
              if (_cursor.isNull(_cursorIndexOfArticleFeedGuid)) {
                _tmpArticleFeedGuid = null;
              } else {
                _tmpArticleFeedGuid = _cursor.getString(_cursorIndexOfArticleFeedGuid);
              }
              final String _tmpArticleHeadline;
              if (_cursor.isNull(_cursorIndexOfArticleHeadline)) {
                _tmpArticleHeadline = null;
              } else {
                _tmpArticleHeadline = _cursor.getString(_cursorIndexOfArticleHeadline);
              }
              final String _tmpImageURL;
              if (_cursor.isNull(_cursorIndexOfImageURL)) {
                _tmpImageURL = null;
              } else {
                _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
              }
              final String _tmpPublishedDate;
              if (_cursor.isNull(_cursorIndexOfPublishedDate)) {
                _tmpPublishedDate = null;
              } else {
                _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
              }
              final String _tmpAudio;
              if (_cursor.isNull(_cursorIndexOfAudio)) {
                _tmpAudio = null;
              } else {
                _tmpAudio = _cursor.getString(_cursorIndexOfAudio);
              }
              // audioLength is a boxed Float. The isNull test keeps a missing length as null
              // rather than reading it with getFloat and getting a number in its place.
              final Float _tmpAudioLength;
              if (_cursor.isNull(_cursorIndexOfAudioLength)) {
                _tmpAudioLength = null;
              } else {
                _tmpAudioLength = _cursor.getFloat(_cursorIndexOfAudioLength);
              }
              final String _tmpAuthor;
              if (_cursor.isNull(_cursorIndexOfAuthor)) {
                _tmpAuthor = null;
              } else {
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
              }
              final String _tmpByline;
              if (_cursor.isNull(_cursorIndexOfByline)) {
                _tmpByline = null;
              } else {
                _tmpByline = _cursor.getString(_cursorIndexOfByline);
              }
              // itemIndex is a boxed Integer for the same reason: a NULL stays null instead of
              // being read through getInt.
              final Integer _tmpItemIndex;
              if (_cursor.isNull(_cursorIndexOfItemIndex)) {
                _tmpItemIndex = null;
              } else {
                _tmpItemIndex = _cursor.getInt(_cursorIndexOfItemIndex);
              }
              // The raw video text goes into a temporary string first. A NULL column therefore
              // reaches jsonToVideoItemsList as a null string, and that converter decides what
              // null becomes.
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfVideos)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfVideos);
              }
              final List<VideoItem> _tmpVideos = __converters().jsonToVideoItemsList(_tmp);
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfEntitlements)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfEntitlements);
              }
              // Entitlements are rebuilt from their text with jsonToListOfStrings. Like the other
              // converted fields, the converter receives a null string when the column holds NULL.
              final List<String> _tmpEntitlements = __converters().jsonToListOfStrings(_tmp_1);
              final String _tmpShareLink;
              if (_cursor.isNull(_cursorIndexOfShareLink)) {
                _tmpShareLink = null;
              } else {
                _tmpShareLink = _cursor.getString(_cursorIndexOfShareLink);
              }
              final String _tmpContentAccessLevel;
              if (_cursor.isNull(_cursorIndexOfContentAccessLevel)) {
                _tmpContentAccessLevel = null;
              } else {
                _tmpContentAccessLevel = _cursor.getString(_cursorIndexOfContentAccessLevel);
              }
              final String _tmpTextDescription;
              if (_cursor.isNull(_cursorIndexOfTextDescription)) {
                _tmpTextDescription = null;
              } else {
                _tmpTextDescription = _cursor.getString(_cursorIndexOfTextDescription);
              }
              final String _tmpDescription;
              if (_cursor.isNull(_cursorIndexOfDescription)) {
                _tmpDescription = null;
              } else {
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              }
              // bookmarkStatus has no isNull test, because the entity field is a primitive
              // boolean. The integer is read directly and compared with zero.
              final boolean _tmpBookmarkStatus;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfBookmarkStatus);
              // Any nonzero integer counts as true. For example, 1 gives true and 0 gives false.
              _tmpBookmarkStatus = _tmp_2 != 0;
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfImages);
              }
              final List<ImagesItem> _tmpImages = __converters().jsonToImageItemsList(_tmp_3);
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfCardInfo)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfCardInfo);
              }
              // cardInfo is rebuilt through jsonToCardInfo, and a NULL column reaches the
              // converter as a null string.
              final CardInfo _tmpCardInfo = __converters().jsonToCardInfo(_tmp_4);
              final String _tmpCategory;
              if (_cursor.isNull(_cursorIndexOfCategory)) {
                _tmpCategory = null;
              } else {
                _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
              }
              final String _tmpBookmarkType;
              if (_cursor.isNull(_cursorIndexOfBookmarkType)) {
                _tmpBookmarkType = null;
              } else {
                _tmpBookmarkType = _cursor.getString(_cursorIndexOfBookmarkType);
              }
              final String _tmpAuthorImage;
              if (_cursor.isNull(_cursorIndexOfAuthorImage)) {
                _tmpAuthorImage = null;
              } else {
                _tmpAuthorImage = _cursor.getString(_cursorIndexOfAuthorImage);
              }
              final String _tmpTwitterHandle;
              if (_cursor.isNull(_cursorIndexOfTwitterHandle)) {
                _tmpTwitterHandle = null;
              } else {
                _tmpTwitterHandle = _cursor.getString(_cursorIndexOfTwitterHandle);
              }
              final String _tmpAuthorEmail;
              if (_cursor.isNull(_cursorIndexOfAuthorEmail)) {
                _tmpAuthorEmail = null;
              } else {
                _tmpAuthorEmail = _cursor.getString(_cursorIndexOfAuthorEmail);
              }
              final String _tmpLabel;
              if (_cursor.isNull(_cursorIndexOfLabel)) {
                _tmpLabel = null;
              } else {
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
              }
              final String _tmpSubheadline;
              if (_cursor.isNull(_cursorIndexOfSubheadline)) {
                _tmpSubheadline = null;
              } else {
                _tmpSubheadline = _cursor.getString(_cursorIndexOfSubheadline);
              }
              // The 27 values are passed positionally and must follow ArticleEntity's constructor
              // parameter order, which here matches the table's column order. Swapping two
              // same-typed arguments would compile but put data in the wrong fields.
              _item = new ArticleEntity(_tmpUniqueKey,_tmpArticleId,_tmpArticleFeedGuid,_tmpArticleHeadline,_tmpImageURL,_tmpPublishedDate,_tmpAudio,_tmpAudioLength,_tmpAuthor,_tmpByline,_tmpItemIndex,_tmpVideos,_tmpEntitlements,_tmpShareLink,_tmpContentAccessLevel,_tmpTextDescription,_tmpDescription,_tmpBookmarkStatus,_tmpImages,_tmpCardInfo,_tmpCategory,_tmpBookmarkType,_tmpAuthorImage,_tmpTwitterHandle,_tmpAuthorEmail,_tmpLabel,_tmpSubheadline);
              _result.add(_item);
            }
            // Marked successful only after every row has been mapped. An exception from a
            // converter or a column lookup skips this step, and the transaction ends without a
            // commit.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed and the pooled query released even when mapping throws. The
            // outer finally then closes the transaction.
            _cursor.close();
            _statement.release();
          }
        } finally {
          // Runs after the inner finally, so the cursor is already closed when the transaction
          // ends.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Loads every article together with a bookmark flag derived from the bookmark table, sorted by
   * itemIndex from highest to lowest.
   */
  @Override
  public Object getAllArticlesWithBook(final Continuation<? super List<ArticleEntity>> continuation) {
    // The LEFT JOIN keeps articles with no bookmark, and for them the CASE yields 0. An article
    // with a bookmark row whose articleId equals its key yields 1. If two bookmark rows name the
    // same article, the article appears twice. With DESC ordering, itemIndex values 5, 3 and NULL
    // come out as 5, 3, NULL, since SQLite sorts NULL below every number.
    final String _sql = "SELECT article.*, CASE WHEN bookmark.articleId IS NOT NULL THEN 1 ELSE 0 END as bookmarkStatus FROM article LEFT JOIN bookmark ON article.`unique` = bookmark.articleId ORDER BY article.itemIndex DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Like getAllArticles, this runs inside a transaction so the joined read and the cursor
    // mapping sit in one transaction.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<ArticleEntity>>() {
      @Override
      @NonNull
      public List<ArticleEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "unique");
            final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "articleId");
            final int _cursorIndexOfArticleFeedGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "articleFeedGuid");
            final int _cursorIndexOfArticleHeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "articleHeadline");
            final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
            final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedDate");
            final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
            final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfByline = CursorUtil.getColumnIndexOrThrow(_cursor, "byline");
            final int _cursorIndexOfItemIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIndex");
            final int _cursorIndexOfVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "videos");
            final int _cursorIndexOfEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements");
            final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLink");
            final int _cursorIndexOfContentAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "contentAccessLevel");
            final int _cursorIndexOfTextDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "textDescription");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            // The bookmarkStatus position is looked up by name, as for the other columns. The
            // mapping that follows is the same as in getAllArticles.
            final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
            final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
            final int _cursorIndexOfCardInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardInfo");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfBookmarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkType");
            final int _cursorIndexOfAuthorImage = CursorUtil.getColumnIndexOrThrow(_cursor, "authorImage");
            final int _cursorIndexOfTwitterHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "twitterHandle");
            final int _cursorIndexOfAuthorEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "authorEmail");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfSubheadline = CursorUtil.getColumnIndexOrThrow(_cursor, "subheadline");
            final List<ArticleEntity> _result = new ArrayList<ArticleEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ArticleEntity _item;
              final String _tmpUniqueKey;
              if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
                _tmpUniqueKey = null;
              } else {
                _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
              }
              final String _tmpArticleId;
              if (_cursor.isNull(_cursorIndexOfArticleId)) {
                _tmpArticleId = null;
              } else {
                _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
              }
              final String _tmpArticleFeedGuid;
              if (_cursor.isNull(_cursorIndexOfArticleFeedGuid)) {
                _tmpArticleFeedGuid = null;
              } else {
                _tmpArticleFeedGuid = _cursor.getString(_cursorIndexOfArticleFeedGuid);
              }
              final String _tmpArticleHeadline;
              if (_cursor.isNull(_cursorIndexOfArticleHeadline)) {
                _tmpArticleHeadline = null;
              } else {
                _tmpArticleHeadline = _cursor.getString(_cursorIndexOfArticleHeadline);
              }
              final String _tmpImageURL;
              if (_cursor.isNull(_cursorIndexOfImageURL)) {
                _tmpImageURL = null;
              } else {
                _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
              }
              final String _tmpPublishedDate;
              if (_cursor.isNull(_cursorIndexOfPublishedDate)) {
                _tmpPublishedDate = null;
              } else {
                _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
              }
              final String _tmpAudio;
              if (_cursor.isNull(_cursorIndexOfAudio)) {
                _tmpAudio = null;
              } else {
                _tmpAudio = _cursor.getString(_cursorIndexOfAudio);
              }
              final Float _tmpAudioLength;
              if (_cursor.isNull(_cursorIndexOfAudioLength)) {
                _tmpAudioLength = null;
              } else {
                _tmpAudioLength = _cursor.getFloat(_cursorIndexOfAudioLength);
              }
              final String _tmpAuthor;
              if (_cursor.isNull(_cursorIndexOfAuthor)) {
                _tmpAuthor = null;
              } else {
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
              }
              final String _tmpByline;
              if (_cursor.isNull(_cursorIndexOfByline)) {
                _tmpByline = null;
              } else {
                _tmpByline = _cursor.getString(_cursorIndexOfByline);
              }
              final Integer _tmpItemIndex;
              if (_cursor.isNull(_cursorIndexOfItemIndex)) {
                _tmpItemIndex = null;
              } else {
                _tmpItemIndex = _cursor.getInt(_cursorIndexOfItemIndex);
              }
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfVideos)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfVideos);
              }
              final List<VideoItem> _tmpVideos = __converters().jsonToVideoItemsList(_tmp);
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfEntitlements)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfEntitlements);
              }
              final List<String> _tmpEntitlements = __converters().jsonToListOfStrings(_tmp_1);
              final String _tmpShareLink;
              if (_cursor.isNull(_cursorIndexOfShareLink)) {
                _tmpShareLink = null;
              } else {
                _tmpShareLink = _cursor.getString(_cursorIndexOfShareLink);
              }
              final String _tmpContentAccessLevel;
              if (_cursor.isNull(_cursorIndexOfContentAccessLevel)) {
                _tmpContentAccessLevel = null;
              } else {
                _tmpContentAccessLevel = _cursor.getString(_cursorIndexOfContentAccessLevel);
              }
              final String _tmpTextDescription;
              if (_cursor.isNull(_cursorIndexOfTextDescription)) {
                _tmpTextDescription = null;
              } else {
                _tmpTextDescription = _cursor.getString(_cursorIndexOfTextDescription);
              }
              final String _tmpDescription;
              if (_cursor.isNull(_cursorIndexOfDescription)) {
                _tmpDescription = null;
              } else {
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              }
              final boolean _tmpBookmarkStatus;
              final int _tmp_2;
              // The bookmark flag for this row is read here and turned into a boolean, nonzero
              // meaning true.
              _tmp_2 = _cursor.getInt(_cursorIndexOfBookmarkStatus);
              _tmpBookmarkStatus = _tmp_2 != 0;
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfImages);
              }
              final List<ImagesItem> _tmpImages = __converters().jsonToImageItemsList(_tmp_3);
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfCardInfo)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfCardInfo);
              }
              final CardInfo _tmpCardInfo = __converters().jsonToCardInfo(_tmp_4);
              final String _tmpCategory;
              if (_cursor.isNull(_cursorIndexOfCategory)) {
                _tmpCategory = null;
              } else {
                _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
              }
              final String _tmpBookmarkType;
              if (_cursor.isNull(_cursorIndexOfBookmarkType)) {
                _tmpBookmarkType = null;
              } else {
                _tmpBookmarkType = _cursor.getString(_cursorIndexOfBookmarkType);
              }
              final String _tmpAuthorImage;
              if (_cursor.isNull(_cursorIndexOfAuthorImage)) {
                _tmpAuthorImage = null;
              } else {
                _tmpAuthorImage = _cursor.getString(_cursorIndexOfAuthorImage);
              }
              final String _tmpTwitterHandle;
              if (_cursor.isNull(_cursorIndexOfTwitterHandle)) {
                _tmpTwitterHandle = null;
              } else {
                _tmpTwitterHandle = _cursor.getString(_cursorIndexOfTwitterHandle);
              }
              final String _tmpAuthorEmail;
              if (_cursor.isNull(_cursorIndexOfAuthorEmail)) {
                _tmpAuthorEmail = null;
              } else {
                _tmpAuthorEmail = _cursor.getString(_cursorIndexOfAuthorEmail);
              }
              final String _tmpLabel;
              if (_cursor.isNull(_cursorIndexOfLabel)) {
                _tmpLabel = null;
              } else {
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
              }
              final String _tmpSubheadline;
              if (_cursor.isNull(_cursorIndexOfSubheadline)) {
                _tmpSubheadline = null;
              } else {
                _tmpSubheadline = _cursor.getString(_cursorIndexOfSubheadline);
              }
              // Each joined row becomes one entity. An article that matched two bookmark rows
              // therefore yields two entities with the same key in this list.
              _item = new ArticleEntity(_tmpUniqueKey,_tmpArticleId,_tmpArticleFeedGuid,_tmpArticleHeadline,_tmpImageURL,_tmpPublishedDate,_tmpAudio,_tmpAudioLength,_tmpAuthor,_tmpByline,_tmpItemIndex,_tmpVideos,_tmpEntitlements,_tmpShareLink,_tmpContentAccessLevel,_tmpTextDescription,_tmpDescription,_tmpBookmarkStatus,_tmpImages,_tmpCardInfo,_tmpCategory,_tmpBookmarkType,_tmpAuthorImage,_tmpTwitterHandle,_tmpAuthorEmail,_tmpLabel,_tmpSubheadline);
              _result.add(_item);
            }
            // Committed only after the whole joined result has been turned into entities.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Loads every article whose articleFeedGuid equals feedGuid. The bookmarkStatus comes from the
   * stored column, since this query has no join.
   */
  @Override
  public Object getArticlesForFeed(final String feedGuid,
      final Continuation<? super List<ArticleEntity>> continuation) {
    // There is no ORDER BY, so the order in which the query returns the feed's articles is not
    // fixed by this SQL.
    final String _sql = "SELECT * FROM article WHERE articleFeedGuid = ?";
    // The pooled query is sized for one argument, matching the single placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound outside the callable, before execute. A null guid binds NULL, matches no row, and the
    // method then returns an empty list.
    if (feedGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feedGuid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<ArticleEntity>>() {
      @Override
      @NonNull
      public List<ArticleEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "unique");
            final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "articleId");
            final int _cursorIndexOfArticleFeedGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "articleFeedGuid");
            final int _cursorIndexOfArticleHeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "articleHeadline");
            final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
            final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedDate");
            final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
            final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfByline = CursorUtil.getColumnIndexOrThrow(_cursor, "byline");
            final int _cursorIndexOfItemIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIndex");
            final int _cursorIndexOfVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "videos");
            final int _cursorIndexOfEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements");
            final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLink");
            final int _cursorIndexOfContentAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "contentAccessLevel");
            final int _cursorIndexOfTextDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "textDescription");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
            final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
            final int _cursorIndexOfCardInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardInfo");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfBookmarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkType");
            final int _cursorIndexOfAuthorImage = CursorUtil.getColumnIndexOrThrow(_cursor, "authorImage");
            final int _cursorIndexOfTwitterHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "twitterHandle");
            final int _cursorIndexOfAuthorEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "authorEmail");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfSubheadline = CursorUtil.getColumnIndexOrThrow(_cursor, "subheadline");
            // The list is sized from the matching row count, so a feed with no stored articles
            // gives an empty list.
            final List<ArticleEntity> _result = new ArrayList<ArticleEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ArticleEntity _item;
              final String _tmpUniqueKey;
              if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
                _tmpUniqueKey = null;
              } else {
                _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
              }
              final String _tmpArticleId;
              if (_cursor.isNull(_cursorIndexOfArticleId)) {
                _tmpArticleId = null;
              } else {
                _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
              }
              final String _tmpArticleFeedGuid;
              if (_cursor.isNull(_cursorIndexOfArticleFeedGuid)) {
                _tmpArticleFeedGuid = null;
              } else {
                _tmpArticleFeedGuid = _cursor.getString(_cursorIndexOfArticleFeedGuid);
              }
              final String _tmpArticleHeadline;
              if (_cursor.isNull(_cursorIndexOfArticleHeadline)) {
                _tmpArticleHeadline = null;
              } else {
                _tmpArticleHeadline = _cursor.getString(_cursorIndexOfArticleHeadline);
              }
              final String _tmpImageURL;
              if (_cursor.isNull(_cursorIndexOfImageURL)) {
                _tmpImageURL = null;
              } else {
                _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
              }
              final String _tmpPublishedDate;
              if (_cursor.isNull(_cursorIndexOfPublishedDate)) {
                _tmpPublishedDate = null;
              } else {
                _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
              }
              final String _tmpAudio;
              if (_cursor.isNull(_cursorIndexOfAudio)) {
                _tmpAudio = null;
              } else {
                _tmpAudio = _cursor.getString(_cursorIndexOfAudio);
              }
              final Float _tmpAudioLength;
              if (_cursor.isNull(_cursorIndexOfAudioLength)) {
                _tmpAudioLength = null;
              } else {
                _tmpAudioLength = _cursor.getFloat(_cursorIndexOfAudioLength);
              }
              final String _tmpAuthor;
              if (_cursor.isNull(_cursorIndexOfAuthor)) {
                _tmpAuthor = null;
              } else {
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
              }
              final String _tmpByline;
              if (_cursor.isNull(_cursorIndexOfByline)) {
                _tmpByline = null;
              } else {
                _tmpByline = _cursor.getString(_cursorIndexOfByline);
              }
              final Integer _tmpItemIndex;
              if (_cursor.isNull(_cursorIndexOfItemIndex)) {
                _tmpItemIndex = null;
              } else {
                _tmpItemIndex = _cursor.getInt(_cursorIndexOfItemIndex);
              }
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfVideos)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfVideos);
              }
              // Converted fields are rebuilt per row in the same way as in the other read methods,
              // through the shared converters.
              final List<VideoItem> _tmpVideos = __converters().jsonToVideoItemsList(_tmp);
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfEntitlements)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfEntitlements);
              }
              final List<String> _tmpEntitlements = __converters().jsonToListOfStrings(_tmp_1);
              final String _tmpShareLink;
              if (_cursor.isNull(_cursorIndexOfShareLink)) {
                _tmpShareLink = null;
              } else {
                _tmpShareLink = _cursor.getString(_cursorIndexOfShareLink);
              }
              final String _tmpContentAccessLevel;
              if (_cursor.isNull(_cursorIndexOfContentAccessLevel)) {
                _tmpContentAccessLevel = null;
              } else {
                _tmpContentAccessLevel = _cursor.getString(_cursorIndexOfContentAccessLevel);
              }
              final String _tmpTextDescription;
              if (_cursor.isNull(_cursorIndexOfTextDescription)) {
                _tmpTextDescription = null;
              } else {
                _tmpTextDescription = _cursor.getString(_cursorIndexOfTextDescription);
              }
              final String _tmpDescription;
              if (_cursor.isNull(_cursorIndexOfDescription)) {
                _tmpDescription = null;
              } else {
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              }
              final boolean _tmpBookmarkStatus;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfBookmarkStatus);
              _tmpBookmarkStatus = _tmp_2 != 0;
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfImages);
              }
              final List<ImagesItem> _tmpImages = __converters().jsonToImageItemsList(_tmp_3);
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfCardInfo)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfCardInfo);
              }
              final CardInfo _tmpCardInfo = __converters().jsonToCardInfo(_tmp_4);
              final String _tmpCategory;
              if (_cursor.isNull(_cursorIndexOfCategory)) {
                _tmpCategory = null;
              } else {
                _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
              }
              final String _tmpBookmarkType;
              if (_cursor.isNull(_cursorIndexOfBookmarkType)) {
                _tmpBookmarkType = null;
              } else {
                _tmpBookmarkType = _cursor.getString(_cursorIndexOfBookmarkType);
              }
              final String _tmpAuthorImage;
              if (_cursor.isNull(_cursorIndexOfAuthorImage)) {
                _tmpAuthorImage = null;
              } else {
                _tmpAuthorImage = _cursor.getString(_cursorIndexOfAuthorImage);
              }
              final String _tmpTwitterHandle;
              if (_cursor.isNull(_cursorIndexOfTwitterHandle)) {
                _tmpTwitterHandle = null;
              } else {
                _tmpTwitterHandle = _cursor.getString(_cursorIndexOfTwitterHandle);
              }
              final String _tmpAuthorEmail;
              if (_cursor.isNull(_cursorIndexOfAuthorEmail)) {
                _tmpAuthorEmail = null;
              } else {
                _tmpAuthorEmail = _cursor.getString(_cursorIndexOfAuthorEmail);
              }
              final String _tmpLabel;
              if (_cursor.isNull(_cursorIndexOfLabel)) {
                _tmpLabel = null;
              } else {
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
              }
              final String _tmpSubheadline;
              if (_cursor.isNull(_cursorIndexOfSubheadline)) {
                _tmpSubheadline = null;
              } else {
                _tmpSubheadline = _cursor.getString(_cursorIndexOfSubheadline);
              }
              _item = new ArticleEntity(_tmpUniqueKey,_tmpArticleId,_tmpArticleFeedGuid,_tmpArticleHeadline,_tmpImageURL,_tmpPublishedDate,_tmpAudio,_tmpAudioLength,_tmpAuthor,_tmpByline,_tmpItemIndex,_tmpVideos,_tmpEntitlements,_tmpShareLink,_tmpContentAccessLevel,_tmpTextDescription,_tmpDescription,_tmpBookmarkStatus,_tmpImages,_tmpCardInfo,_tmpCategory,_tmpBookmarkType,_tmpAuthorImage,_tmpTwitterHandle,_tmpAuthorEmail,_tmpLabel,_tmpSubheadline);
              _result.add(_item);
            }
            // The transaction is committed after the feed's rows have all been mapped, and closed
            // by the outer finally.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Loads one feed's articles with the bookmark flag taken from the bookmark join, sorted by
   * itemIndex from lowest to highest.
   */
  @Override
  public Object getArticlesForFeedWithBookmarking(final String feedGuid,
      final Continuation<? super List<ArticleEntity>> continuation) {
    // Same join and CASE as getAllArticlesWithBook, restricted to one feed. With ascending order,
    // itemIndex values NULL, 2 and 7 come out as NULL, 2, 7. SQLite puts NULL before numbers in
    // ascending order, so unnumbered rows appear first.
    final String _sql = "SELECT article.*, CASE WHEN bookmark.articleId IS NOT NULL THEN 1 ELSE 0 END as bookmarkStatus FROM article LEFT JOIN bookmark ON article.`unique` = bookmark.articleId WHERE articleFeedGuid = ? ORDER BY article.itemIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null feedGuid binds NULL, and since `articleFeedGuid = NULL` is never true, the result is
    // an empty list.
    if (feedGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feedGuid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<ArticleEntity>>() {
      @Override
      @NonNull
      public List<ArticleEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "unique");
            final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "articleId");
            final int _cursorIndexOfArticleFeedGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "articleFeedGuid");
            final int _cursorIndexOfArticleHeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "articleHeadline");
            final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
            final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedDate");
            final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
            final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfByline = CursorUtil.getColumnIndexOrThrow(_cursor, "byline");
            final int _cursorIndexOfItemIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIndex");
            final int _cursorIndexOfVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "videos");
            final int _cursorIndexOfEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements");
            final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLink");
            final int _cursorIndexOfContentAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "contentAccessLevel");
            final int _cursorIndexOfTextDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "textDescription");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            // This position is looked up by name and is used to build the boolean flag for each
            // row.
            final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
            final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
            final int _cursorIndexOfCardInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardInfo");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfBookmarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkType");
            final int _cursorIndexOfAuthorImage = CursorUtil.getColumnIndexOrThrow(_cursor, "authorImage");
            final int _cursorIndexOfTwitterHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "twitterHandle");
            final int _cursorIndexOfAuthorEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "authorEmail");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfSubheadline = CursorUtil.getColumnIndexOrThrow(_cursor, "subheadline");
            final List<ArticleEntity> _result = new ArrayList<ArticleEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ArticleEntity _item;
              final String _tmpUniqueKey;
              if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
                _tmpUniqueKey = null;
              } else {
                _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
              }
              final String _tmpArticleId;
              if (_cursor.isNull(_cursorIndexOfArticleId)) {
                _tmpArticleId = null;
              } else {
                _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
              }
              final String _tmpArticleFeedGuid;
              if (_cursor.isNull(_cursorIndexOfArticleFeedGuid)) {
                _tmpArticleFeedGuid = null;
              } else {
                _tmpArticleFeedGuid = _cursor.getString(_cursorIndexOfArticleFeedGuid);
              }
              final String _tmpArticleHeadline;
              if (_cursor.isNull(_cursorIndexOfArticleHeadline)) {
                _tmpArticleHeadline = null;
              } else {
                _tmpArticleHeadline = _cursor.getString(_cursorIndexOfArticleHeadline);
              }
              final String _tmpImageURL;
              if (_cursor.isNull(_cursorIndexOfImageURL)) {
                _tmpImageURL = null;
              } else {
                _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
              }
              final String _tmpPublishedDate;
              if (_cursor.isNull(_cursorIndexOfPublishedDate)) {
                _tmpPublishedDate = null;
              } else {
                _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
              }
              final String _tmpAudio;
              if (_cursor.isNull(_cursorIndexOfAudio)) {
                _tmpAudio = null;
              } else {
                _tmpAudio = _cursor.getString(_cursorIndexOfAudio);
              }
              final Float _tmpAudioLength;
              if (_cursor.isNull(_cursorIndexOfAudioLength)) {
                _tmpAudioLength = null;
              } else {
                _tmpAudioLength = _cursor.getFloat(_cursorIndexOfAudioLength);
              }
              final String _tmpAuthor;
              if (_cursor.isNull(_cursorIndexOfAuthor)) {
                _tmpAuthor = null;
              } else {
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
              }
              final String _tmpByline;
              if (_cursor.isNull(_cursorIndexOfByline)) {
                _tmpByline = null;
              } else {
                _tmpByline = _cursor.getString(_cursorIndexOfByline);
              }
              final Integer _tmpItemIndex;
              if (_cursor.isNull(_cursorIndexOfItemIndex)) {
                _tmpItemIndex = null;
              } else {
                _tmpItemIndex = _cursor.getInt(_cursorIndexOfItemIndex);
              }
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfVideos)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfVideos);
              }
              final List<VideoItem> _tmpVideos = __converters().jsonToVideoItemsList(_tmp);
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfEntitlements)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfEntitlements);
              }
              final List<String> _tmpEntitlements = __converters().jsonToListOfStrings(_tmp_1);
              final String _tmpShareLink;
              if (_cursor.isNull(_cursorIndexOfShareLink)) {
                _tmpShareLink = null;
              } else {
                _tmpShareLink = _cursor.getString(_cursorIndexOfShareLink);
              }
              final String _tmpContentAccessLevel;
              if (_cursor.isNull(_cursorIndexOfContentAccessLevel)) {
                _tmpContentAccessLevel = null;
              } else {
                _tmpContentAccessLevel = _cursor.getString(_cursorIndexOfContentAccessLevel);
              }
              final String _tmpTextDescription;
              if (_cursor.isNull(_cursorIndexOfTextDescription)) {
                _tmpTextDescription = null;
              } else {
                _tmpTextDescription = _cursor.getString(_cursorIndexOfTextDescription);
              }
              final String _tmpDescription;
              if (_cursor.isNull(_cursorIndexOfDescription)) {
                _tmpDescription = null;
              } else {
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              }
              final boolean _tmpBookmarkStatus;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfBookmarkStatus);
              _tmpBookmarkStatus = _tmp_2 != 0;
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfImages);
              }
              final List<ImagesItem> _tmpImages = __converters().jsonToImageItemsList(_tmp_3);
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfCardInfo)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfCardInfo);
              }
              final CardInfo _tmpCardInfo = __converters().jsonToCardInfo(_tmp_4);
              final String _tmpCategory;
              if (_cursor.isNull(_cursorIndexOfCategory)) {
                _tmpCategory = null;
              } else {
                _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
              }
              final String _tmpBookmarkType;
              if (_cursor.isNull(_cursorIndexOfBookmarkType)) {
                _tmpBookmarkType = null;
              } else {
                _tmpBookmarkType = _cursor.getString(_cursorIndexOfBookmarkType);
              }
              final String _tmpAuthorImage;
              if (_cursor.isNull(_cursorIndexOfAuthorImage)) {
                _tmpAuthorImage = null;
              } else {
                _tmpAuthorImage = _cursor.getString(_cursorIndexOfAuthorImage);
              }
              final String _tmpTwitterHandle;
              if (_cursor.isNull(_cursorIndexOfTwitterHandle)) {
                _tmpTwitterHandle = null;
              } else {
                _tmpTwitterHandle = _cursor.getString(_cursorIndexOfTwitterHandle);
              }
              final String _tmpAuthorEmail;
              if (_cursor.isNull(_cursorIndexOfAuthorEmail)) {
                _tmpAuthorEmail = null;
              } else {
                _tmpAuthorEmail = _cursor.getString(_cursorIndexOfAuthorEmail);
              }
              final String _tmpLabel;
              if (_cursor.isNull(_cursorIndexOfLabel)) {
                _tmpLabel = null;
              } else {
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
              }
              final String _tmpSubheadline;
              if (_cursor.isNull(_cursorIndexOfSubheadline)) {
                _tmpSubheadline = null;
              } else {
                _tmpSubheadline = _cursor.getString(_cursorIndexOfSubheadline);
              }
              // As in the other joined read, one entity is built per joined row, so duplicate
              // bookmark rows produce duplicate entities.
              _item = new ArticleEntity(_tmpUniqueKey,_tmpArticleId,_tmpArticleFeedGuid,_tmpArticleHeadline,_tmpImageURL,_tmpPublishedDate,_tmpAudio,_tmpAudioLength,_tmpAuthor,_tmpByline,_tmpItemIndex,_tmpVideos,_tmpEntitlements,_tmpShareLink,_tmpContentAccessLevel,_tmpTextDescription,_tmpDescription,_tmpBookmarkStatus,_tmpImages,_tmpCardInfo,_tmpCategory,_tmpBookmarkType,_tmpAuthorImage,_tmpTwitterHandle,_tmpAuthorEmail,_tmpLabel,_tmpSubheadline);
              _result.add(_item);
            }
            // The transaction is marked successful only when every row has been mapped.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Loads one article chosen by the bound value, which is compared with the `unique` column and
   * not with the articleId column. It completes with null when no row matches.
   */
  @Override
  public Object getSingleArticleDetails(final String articleId,
      final Continuation<? super ArticleEntity> continuation) {
    // No join here, so bookmarkStatus is the value stored in the article row itself.
    final String _sql = "SELECT * FROM article WHERE `unique` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, matches nothing and leads to a null result.
    if (articleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, articleId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The callable is marked Nullable because a missing row resumes the caller with null instead
    // of an entity.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<ArticleEntity>() {
      @Override
      @Nullable
      public ArticleEntity call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "unique");
            final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "articleId");
            final int _cursorIndexOfArticleFeedGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "articleFeedGuid");
            final int _cursorIndexOfArticleHeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "articleHeadline");
            final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
            final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedDate");
            final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
            final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfByline = CursorUtil.getColumnIndexOrThrow(_cursor, "byline");
            final int _cursorIndexOfItemIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIndex");
            final int _cursorIndexOfVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "videos");
            final int _cursorIndexOfEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements");
            final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLink");
            final int _cursorIndexOfContentAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "contentAccessLevel");
            final int _cursorIndexOfTextDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "textDescription");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
            final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
            final int _cursorIndexOfCardInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardInfo");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfBookmarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkType");
            final int _cursorIndexOfAuthorImage = CursorUtil.getColumnIndexOrThrow(_cursor, "authorImage");
            final int _cursorIndexOfTwitterHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "twitterHandle");
            final int _cursorIndexOfAuthorEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "authorEmail");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfSubheadline = CursorUtil.getColumnIndexOrThrow(_cursor, "subheadline");
            // _result is final and set on exactly one of the two branches below, either a new
            // entity or null.
            final ArticleEntity _result;
            // moveToFirst reads only the first matching row. If several rows matched, the rest are
            // ignored.
            if (_cursor.moveToFirst()) {
              final String _tmpUniqueKey;
              if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
                _tmpUniqueKey = null;
              } else {
                _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
              }
              final String _tmpArticleId;
              if (_cursor.isNull(_cursorIndexOfArticleId)) {
                _tmpArticleId = null;
              } else {
                _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
              }
              final String _tmpArticleFeedGuid;
              if (_cursor.isNull(_cursorIndexOfArticleFeedGuid)) {
                _tmpArticleFeedGuid = null;
              } else {
                _tmpArticleFeedGuid = _cursor.getString(_cursorIndexOfArticleFeedGuid);
              }
              final String _tmpArticleHeadline;
              if (_cursor.isNull(_cursorIndexOfArticleHeadline)) {
                _tmpArticleHeadline = null;
              } else {
                _tmpArticleHeadline = _cursor.getString(_cursorIndexOfArticleHeadline);
              }
              final String _tmpImageURL;
              if (_cursor.isNull(_cursorIndexOfImageURL)) {
                _tmpImageURL = null;
              } else {
                _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
              }
              final String _tmpPublishedDate;
              if (_cursor.isNull(_cursorIndexOfPublishedDate)) {
                _tmpPublishedDate = null;
              } else {
                _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
              }
              final String _tmpAudio;
              if (_cursor.isNull(_cursorIndexOfAudio)) {
                _tmpAudio = null;
              } else {
                _tmpAudio = _cursor.getString(_cursorIndexOfAudio);
              }
              final Float _tmpAudioLength;
              if (_cursor.isNull(_cursorIndexOfAudioLength)) {
                _tmpAudioLength = null;
              } else {
                _tmpAudioLength = _cursor.getFloat(_cursorIndexOfAudioLength);
              }
              final String _tmpAuthor;
              if (_cursor.isNull(_cursorIndexOfAuthor)) {
                _tmpAuthor = null;
              } else {
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
              }
              final String _tmpByline;
              if (_cursor.isNull(_cursorIndexOfByline)) {
                _tmpByline = null;
              } else {
                _tmpByline = _cursor.getString(_cursorIndexOfByline);
              }
              final Integer _tmpItemIndex;
              if (_cursor.isNull(_cursorIndexOfItemIndex)) {
                _tmpItemIndex = null;
              } else {
                _tmpItemIndex = _cursor.getInt(_cursorIndexOfItemIndex);
              }
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfVideos)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfVideos);
              }
              final List<VideoItem> _tmpVideos = __converters().jsonToVideoItemsList(_tmp);
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfEntitlements)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfEntitlements);
              }
              final List<String> _tmpEntitlements = __converters().jsonToListOfStrings(_tmp_1);
              final String _tmpShareLink;
              if (_cursor.isNull(_cursorIndexOfShareLink)) {
                _tmpShareLink = null;
              } else {
                _tmpShareLink = _cursor.getString(_cursorIndexOfShareLink);
              }
              final String _tmpContentAccessLevel;
              if (_cursor.isNull(_cursorIndexOfContentAccessLevel)) {
                _tmpContentAccessLevel = null;
              } else {
                _tmpContentAccessLevel = _cursor.getString(_cursorIndexOfContentAccessLevel);
              }
              final String _tmpTextDescription;
              if (_cursor.isNull(_cursorIndexOfTextDescription)) {
                _tmpTextDescription = null;
              } else {
                _tmpTextDescription = _cursor.getString(_cursorIndexOfTextDescription);
              }
              final String _tmpDescription;
              if (_cursor.isNull(_cursorIndexOfDescription)) {
                _tmpDescription = null;
              } else {
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              }
              final boolean _tmpBookmarkStatus;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfBookmarkStatus);
              _tmpBookmarkStatus = _tmp_2 != 0;
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfImages);
              }
              final List<ImagesItem> _tmpImages = __converters().jsonToImageItemsList(_tmp_3);
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfCardInfo)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfCardInfo);
              }
              final CardInfo _tmpCardInfo = __converters().jsonToCardInfo(_tmp_4);
              final String _tmpCategory;
              if (_cursor.isNull(_cursorIndexOfCategory)) {
                _tmpCategory = null;
              } else {
                _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
              }
              final String _tmpBookmarkType;
              if (_cursor.isNull(_cursorIndexOfBookmarkType)) {
                _tmpBookmarkType = null;
              } else {
                _tmpBookmarkType = _cursor.getString(_cursorIndexOfBookmarkType);
              }
              final String _tmpAuthorImage;
              if (_cursor.isNull(_cursorIndexOfAuthorImage)) {
                _tmpAuthorImage = null;
              } else {
                _tmpAuthorImage = _cursor.getString(_cursorIndexOfAuthorImage);
              }
              final String _tmpTwitterHandle;
              if (_cursor.isNull(_cursorIndexOfTwitterHandle)) {
                _tmpTwitterHandle = null;
              } else {
                _tmpTwitterHandle = _cursor.getString(_cursorIndexOfTwitterHandle);
              }
              final String _tmpAuthorEmail;
              if (_cursor.isNull(_cursorIndexOfAuthorEmail)) {
                _tmpAuthorEmail = null;
              } else {
                _tmpAuthorEmail = _cursor.getString(_cursorIndexOfAuthorEmail);
              }
              final String _tmpLabel;
              if (_cursor.isNull(_cursorIndexOfLabel)) {
                _tmpLabel = null;
              } else {
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
              }
              final String _tmpSubheadline;
              if (_cursor.isNull(_cursorIndexOfSubheadline)) {
                _tmpSubheadline = null;
              } else {
                _tmpSubheadline = _cursor.getString(_cursorIndexOfSubheadline);
              }
              // The single matched row is mapped with the same field order as the list readers.
              _result = new ArticleEntity(_tmpUniqueKey,_tmpArticleId,_tmpArticleFeedGuid,_tmpArticleHeadline,_tmpImageURL,_tmpPublishedDate,_tmpAudio,_tmpAudioLength,_tmpAuthor,_tmpByline,_tmpItemIndex,_tmpVideos,_tmpEntitlements,_tmpShareLink,_tmpContentAccessLevel,_tmpTextDescription,_tmpDescription,_tmpBookmarkStatus,_tmpImages,_tmpCardInfo,_tmpCategory,_tmpBookmarkType,_tmpAuthorImage,_tmpTwitterHandle,_tmpAuthorEmail,_tmpLabel,_tmpSubheadline);
            } else {
              // No row matched, so the caller receives null and must handle that case.
              _result = null;
            }
            // Committed whether or not a row was found. A lookup that finds nothing is not an
            // error.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Loads only bookmarked articles, newest bookmark timestamp first, with their bookmark type
   * taken from the join.
   */
  @Override
  public Object getBookmarkedArticles(final Continuation<? super List<ArticleEntity>> continuation) {
    // The WHERE test drops rows where the LEFT JOIN found no bookmark, which leaves only matched
    // pairs, so the CASE gives 1 for every returned row. The bookmark table's timestamp drives the
    // order, larger values first, and bookmark.bookmarkType is added as an extra column next to
    // article.*.
    final String _sql = "SELECT \n    article.*, \n    CASE WHEN bookmark.articleId IS NOT NULL THEN 1 ELSE 0 END AS bookmarkStatus,\n    bookmark.bookmarkType\nFROM \n    article \nLEFT JOIN \n    bookmark ON article.`unique` = bookmark.articleId \nWHERE \n    bookmark.articleId IS NOT NULL \nORDER BY \n    bookmark.timestamp DESC;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Unlike the other methods, false means no transaction is requested. The callable below
    // therefore has no begin, commit or end steps.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ArticleEntity>>() {
      @Override
      @NonNull
      public List<ArticleEntity> call() throws Exception {
        // The query runs directly on the database with no surrounding transaction, and the cursor
        // is closed in the finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "unique");
          final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "articleId");
          final int _cursorIndexOfArticleFeedGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "articleFeedGuid");
          final int _cursorIndexOfArticleHeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "articleHeadline");
          final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
          final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedDate");
          final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
          final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfByline = CursorUtil.getColumnIndexOrThrow(_cursor, "byline");
          final int _cursorIndexOfItemIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIndex");
          final int _cursorIndexOfVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "videos");
          final int _cursorIndexOfEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements");
          final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLink");
          final int _cursorIndexOfContentAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "contentAccessLevel");
          final int _cursorIndexOfTextDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "textDescription");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfCardInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardInfo");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          // The bookmarkType position is resolved by name, and the value it points to is copied
          // into the entity below.
          final int _cursorIndexOfBookmarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkType");
          final int _cursorIndexOfAuthorImage = CursorUtil.getColumnIndexOrThrow(_cursor, "authorImage");
          final int _cursorIndexOfTwitterHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "twitterHandle");
          final int _cursorIndexOfAuthorEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "authorEmail");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfSubheadline = CursorUtil.getColumnIndexOrThrow(_cursor, "subheadline");
          // The list is sized from the cursor's row count. With no bookmarks it is empty, not
          // null.
          final List<ArticleEntity> _result = new ArrayList<ArticleEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ArticleEntity _item;
            final String _tmpUniqueKey;
            if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
              _tmpUniqueKey = null;
            } else {
              _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
            }
            final String _tmpArticleId;
            if (_cursor.isNull(_cursorIndexOfArticleId)) {
              _tmpArticleId = null;
            } else {
              _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
            }
            final String _tmpArticleFeedGuid;
            if (_cursor.isNull(_cursorIndexOfArticleFeedGuid)) {
              _tmpArticleFeedGuid = null;
            } else {
              _tmpArticleFeedGuid = _cursor.getString(_cursorIndexOfArticleFeedGuid);
            }
            final String _tmpArticleHeadline;
            if (_cursor.isNull(_cursorIndexOfArticleHeadline)) {
              _tmpArticleHeadline = null;
            } else {
              _tmpArticleHeadline = _cursor.getString(_cursorIndexOfArticleHeadline);
            }
            final String _tmpImageURL;
            if (_cursor.isNull(_cursorIndexOfImageURL)) {
              _tmpImageURL = null;
            } else {
              _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
            }
            final String _tmpPublishedDate;
            if (_cursor.isNull(_cursorIndexOfPublishedDate)) {
              _tmpPublishedDate = null;
            } else {
              _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
            }
            final String _tmpAudio;
            if (_cursor.isNull(_cursorIndexOfAudio)) {
              _tmpAudio = null;
            } else {
              _tmpAudio = _cursor.getString(_cursorIndexOfAudio);
            }
            final Float _tmpAudioLength;
            if (_cursor.isNull(_cursorIndexOfAudioLength)) {
              _tmpAudioLength = null;
            } else {
              _tmpAudioLength = _cursor.getFloat(_cursorIndexOfAudioLength);
            }
            final String _tmpAuthor;
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _tmpAuthor = null;
            } else {
              _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            }
            final String _tmpByline;
            if (_cursor.isNull(_cursorIndexOfByline)) {
              _tmpByline = null;
            } else {
              _tmpByline = _cursor.getString(_cursorIndexOfByline);
            }
            final Integer _tmpItemIndex;
            if (_cursor.isNull(_cursorIndexOfItemIndex)) {
              _tmpItemIndex = null;
            } else {
              _tmpItemIndex = _cursor.getInt(_cursorIndexOfItemIndex);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfVideos)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfVideos);
            }
            final List<VideoItem> _tmpVideos = __converters().jsonToVideoItemsList(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfEntitlements)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfEntitlements);
            }
            final List<String> _tmpEntitlements = __converters().jsonToListOfStrings(_tmp_1);
            final String _tmpShareLink;
            if (_cursor.isNull(_cursorIndexOfShareLink)) {
              _tmpShareLink = null;
            } else {
              _tmpShareLink = _cursor.getString(_cursorIndexOfShareLink);
            }
            final String _tmpContentAccessLevel;
            if (_cursor.isNull(_cursorIndexOfContentAccessLevel)) {
              _tmpContentAccessLevel = null;
            } else {
              _tmpContentAccessLevel = _cursor.getString(_cursorIndexOfContentAccessLevel);
            }
            final String _tmpTextDescription;
            if (_cursor.isNull(_cursorIndexOfTextDescription)) {
              _tmpTextDescription = null;
            } else {
              _tmpTextDescription = _cursor.getString(_cursorIndexOfTextDescription);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpBookmarkStatus;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfBookmarkStatus);
            // Because of the WHERE test, the computed flag is 1 on every row, so each returned
            // entity has bookmarkStatus true.
            _tmpBookmarkStatus = _tmp_2 != 0;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfImages);
            }
            final List<ImagesItem> _tmpImages = __converters().jsonToImageItemsList(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfCardInfo)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfCardInfo);
            }
            final CardInfo _tmpCardInfo = __converters().jsonToCardInfo(_tmp_4);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpBookmarkType;
            if (_cursor.isNull(_cursorIndexOfBookmarkType)) {
              _tmpBookmarkType = null;
            } else {
              // This becomes the entity's bookmarkType. It stays null when the column read is
              // NULL.
              _tmpBookmarkType = _cursor.getString(_cursorIndexOfBookmarkType);
            }
            final String _tmpAuthorImage;
            if (_cursor.isNull(_cursorIndexOfAuthorImage)) {
              _tmpAuthorImage = null;
            } else {
              _tmpAuthorImage = _cursor.getString(_cursorIndexOfAuthorImage);
            }
            final String _tmpTwitterHandle;
            if (_cursor.isNull(_cursorIndexOfTwitterHandle)) {
              _tmpTwitterHandle = null;
            } else {
              _tmpTwitterHandle = _cursor.getString(_cursorIndexOfTwitterHandle);
            }
            final String _tmpAuthorEmail;
            if (_cursor.isNull(_cursorIndexOfAuthorEmail)) {
              _tmpAuthorEmail = null;
            } else {
              _tmpAuthorEmail = _cursor.getString(_cursorIndexOfAuthorEmail);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final String _tmpSubheadline;
            if (_cursor.isNull(_cursorIndexOfSubheadline)) {
              _tmpSubheadline = null;
            } else {
              _tmpSubheadline = _cursor.getString(_cursorIndexOfSubheadline);
            }
            // One entity per bookmark row is built. An article bookmarked twice appears twice, in
            // timestamp order.
            _item = new ArticleEntity(_tmpUniqueKey,_tmpArticleId,_tmpArticleFeedGuid,_tmpArticleHeadline,_tmpImageURL,_tmpPublishedDate,_tmpAudio,_tmpAudioLength,_tmpAuthor,_tmpByline,_tmpItemIndex,_tmpVideos,_tmpEntitlements,_tmpShareLink,_tmpContentAccessLevel,_tmpTextDescription,_tmpDescription,_tmpBookmarkStatus,_tmpImages,_tmpCardInfo,_tmpCategory,_tmpBookmarkType,_tmpAuthorImage,_tmpTwitterHandle,_tmpAuthorEmail,_tmpLabel,_tmpSubheadline);
            _result.add(_item);
          }
          // Returned directly. With no transaction there is nothing to mark as successful.
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released after the cursor is closed, on success or failure alike.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Lists the type converter classes this DAO reads through __converters(). Here that is only
   * Converters, for the database's converter setup.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.asList(Converters.class);
  }

  /**
   * Lazily asks the database for its Converters instance on first use and caches it in the field.
   * synchronized stops two threads from fetching at the same time, and every later call, from any
   * bind or row mapping, returns the same cached instance.
   */
  private synchronized Converters __converters() {
    // The lookup happens only while the field is null, so at most one successful fetch takes place
    // for the life of this DAO.
    if (__converters == null) {
      __converters = __db.getTypeConverter(Converters.class);
    }
    return __converters;
  }
}
