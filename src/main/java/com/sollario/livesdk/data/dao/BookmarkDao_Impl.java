/*
 * Implements BookmarkDao on top of a RoomDatabase. Each suspend method wraps its SQL in a Callable
 * and hands it to CoroutinesRoom.execute. The two reads run outside a transaction and map cursor
 * rows to BookmarkEntity by column name. The three writes each run inside a transaction. Insert
 * goes through an insertion adapter that binds the four columns, and the two deletes reuse shared
 * prepared statements that are acquired before binding and released after use.
 */
package com.sollario.livesdk.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.sollario.livesdk.data.entity.BookmarkEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDao_Impl implements BookmarkDao {
  // Database that every query, statement and transaction here goes through.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement, so a row that conflicts with the new one is
  // replaced rather than causing a failure.
  private final EntityInsertionAdapter<BookmarkEntity> __insertionAdapterOfBookmarkEntity;

  // Shared statements are reused across calls: each call acquires one, binds it, runs it and
  // releases it in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBookmark;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBookmarks;

  public BookmarkDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmarkEntity = new EntityInsertionAdapter<BookmarkEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `bookmark` (`articleId`,`bookmarkType`,`json`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BookmarkEntity entity) {
        // Bind positions follow the column list in the query: 1 articleId, 2 bookmarkType, 3 json,
        // 4 timestamp.
        statement.bindString(1, entity.getArticleId());
        // bookmarkType is the only column bound with a null check; a null value is stored as SQL
        // NULL.
        if (entity.getBookmarkType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getBookmarkType());
        }
        statement.bindString(3, entity.getJson());
        // Stored as an integer; getAllBookmarks sorts on this value.
        statement.bindLong(4, entity.getTimestamp());
      }
    };
    this.__preparedStmtOfDeleteBookmark = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The single placeholder is bound with the articleId in deleteBookmark.
        final String _query = "DELETE FROM bookmark WHERE articleId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllBookmarks = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM bookmark";
        return _query;
      }
    };
  }

  @Override
  public Object getAllBookmarks(final Continuation<? super List<BookmarkEntity>> $completion) {
    final String _sql = "SELECT * FROM bookmark ORDER BY timestamp DESC";
    // Zero arguments, because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The second argument false runs the read outside a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BookmarkEntity>>() {
      @Override
      @NonNull
      public List<BookmarkEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up once by name before the loop, and a missing column
          // throws instead of reading the wrong field.
          final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "articleId");
          final int _cursorIndexOfBookmarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkType");
          final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // The list is sized to the row count; an empty table yields an empty list, not null.
          final List<BookmarkEntity> _result = new ArrayList<BookmarkEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BookmarkEntity _item;
            final String _tmpArticleId;
            _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
            final String _tmpBookmarkType;
            // A NULL bookmarkType becomes a null field; the other columns are read without a null
            // check.
            if (_cursor.isNull(_cursorIndexOfBookmarkType)) {
              _tmpBookmarkType = null;
            } else {
              _tmpBookmarkType = _cursor.getString(_cursorIndexOfBookmarkType);
            }
            final String _tmpJson;
            _tmpJson = _cursor.getString(_cursorIndexOfJson);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item = new BookmarkEntity(_tmpArticleId,_tmpBookmarkType,_tmpJson,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs even when mapping throws, so the cursor is closed and the pooled query object is
          // released.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getBookmark(final String articleId, final Continuation<? super BookmarkEntity> $completion) {
    final String _sql = "SELECT * FROM bookmark WHERE articleId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex;
    _argIndex = 1;
    // A null id is bound as NULL, and in SQL "articleId = NULL" never matches, so the call returns
    // null.
    if (articleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, articleId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<BookmarkEntity>() {
      @Override
      @Nullable
      public BookmarkEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "articleId");
          final int _cursorIndexOfBookmarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkType");
          final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final BookmarkEntity _result;
          // Only the first row is read. When there are no rows, the method returns null rather
          // than throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpArticleId;
            _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
            final String _tmpBookmarkType;
            if (_cursor.isNull(_cursorIndexOfBookmarkType)) {
              _tmpBookmarkType = null;
            } else {
              _tmpBookmarkType = _cursor.getString(_cursorIndexOfBookmarkType);
            }
            final String _tmpJson;
            _tmpJson = _cursor.getString(_cursorIndexOfJson);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result = new BookmarkEntity(_tmpArticleId,_tmpBookmarkType,_tmpJson,_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertBookmark(final BookmarkEntity bookmark, final Continuation<? super Unit> $completion) {
    // The second argument true marks this as a write that runs in a transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // change back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfBookmarkEntity.insert(bookmark);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteBookmark(final String articleId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is bound before the transaction opens. If another call still holds the
        // shared statement, acquire hands out a separate one.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBookmark.acquire();
        int _argIndex = 1;
        if (articleId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, articleId);
        }
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is discarded, so deleting an id that is not stored
            // succeeds silently.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // The outer finally releases the statement even when the transaction fails, so the next
          // call can reuse it.
          __preparedStmtOfDeleteBookmark.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllBookmarks(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same pattern as deleteBookmark with no argument: the statement clears the whole table in
        // one transaction.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBookmarks.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllBookmarks.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empty because every column maps directly to a String or a long.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
