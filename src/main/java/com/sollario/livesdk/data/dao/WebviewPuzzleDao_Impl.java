/*
 * Implements WebviewPuzzleDao on a RoomDatabase. The constructor prepares two reusable delete
 * statements and an upsert adapter. The adapter pairs a plain INSERT with an UPDATE that matches
 * on `url`. Every write method runs on Room's coroutine write path inside an explicit transaction,
 * so a failure rolls it back. `getBookmarkedPuzzles` reads rows whose stored bookmark flag is 1
 * and maps them to WebviewPuzzleEntity. Booleans are written as 1 or 0, which is why the bookmark
 * filter compares with 1.
 */
package com.sollario.livesdk.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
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
import com.sollario.livesdk.data.entity.WebviewPuzzleEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WebviewPuzzleDao_Impl implements WebviewPuzzleDao {
  private final RoomDatabase __db;

  // Reused across calls: each delete acquires it, binds the url, and releases it in a finally
  // block so the next call can take it.
  private final SharedSQLiteStatement __preparedStmtOfDeletePuzzle;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPuzzles;

  // Room's upsertion adapter tries the INSERT first and, when that fails on a unique-key clash,
  // runs the UPDATE for the same entity instead.
  private final EntityUpsertionAdapter<WebviewPuzzleEntity> __upsertionAdapterOfWebviewPuzzleEntity;

  public WebviewPuzzleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeletePuzzle = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM webviewPuzzle WHERE url = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllPuzzles = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM webviewPuzzle";
        return _query;
      }
    };
    this.__upsertionAdapterOfWebviewPuzzleEntity = new EntityUpsertionAdapter<WebviewPuzzleEntity>(new EntityInsertionAdapter<WebviewPuzzleEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A plain INSERT without OR REPLACE, so an existing row raises a constraint error. The
        // upsert adapter turns that error into the UPDATE below rather than deleting and
        // re-inserting the row.
        return "INSERT INTO `webviewPuzzle` (`name`,`url`,`thumbnail`,`bookmarkStatus`,`date`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WebviewPuzzleEntity entity) {
        statement.bindString(1, entity.getName());
        statement.bindString(2, entity.getUrl());
        statement.bindString(3, entity.getThumbnail());
        // true is stored as 1 and false as 0; `getBookmarkedPuzzles` only returns rows written
        // with true.
        final int _tmp = entity.getBookmarkStatus() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindString(5, entity.getDate());
      }
    }, new EntityDeletionOrUpdateAdapter<WebviewPuzzleEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column is rewritten, and the row is found by `url`. Position 2 sets the url and
        // position 6 selects the row, and both take the same value.
        return "UPDATE `webviewPuzzle` SET `name` = ?,`url` = ?,`thumbnail` = ?,`bookmarkStatus` = ?,`date` = ? WHERE `url` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WebviewPuzzleEntity entity) {
        statement.bindString(1, entity.getName());
        statement.bindString(2, entity.getUrl());
        statement.bindString(3, entity.getThumbnail());
        final int _tmp = entity.getBookmarkStatus() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindString(5, entity.getDate());
        // Binding the entity's own url as the WHERE key makes the update rewrite the clashing row
        // in place. For example, re-saving a puzzle with a changed thumbnail replaces that one
        // row's thumbnail.
        statement.bindString(6, entity.getUrl());
      }
    });
  }

  @Override
  public Object getBookmarkedPuzzles(final Continuation<? super List<WebviewPuzzleEntity>> $completion) {
    // Only rows stored with the flag 1 match. A row saved with bookmarkStatus false is stored as 0
    // and never appears here.
    final String _sql = "SELECT * FROM webviewPuzzle WHERE bookmarkStatus = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room cancel the query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<WebviewPuzzleEntity>>() {
      @Override
      @NonNull
      public List<WebviewPuzzleEntity> call() throws Exception {
        // The cursor and the pooled statement are both released in the finally block, even when
        // mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          // Sized from the row count. No bookmarked rows gives an empty list, not null.
          final List<WebviewPuzzleEntity> _result = new ArrayList<WebviewPuzzleEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WebviewPuzzleEntity _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            final boolean _tmpBookmarkStatus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBookmarkStatus);
            // Non-zero reads as true. Because of the WHERE clause, every row here was stored as 1
            // and maps to true.
            _tmpBookmarkStatus = _tmp != 0;
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item = new WebviewPuzzleEntity(_tmpName,_tmpUrl,_tmpThumbnail,_tmpBookmarkStatus,_tmpDate);
            _result.add(_item);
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
  public Object upsertPuzzle(final WebviewPuzzleEntity puzzle, final Continuation<? super Unit> $completion) {
    // The `true` flag routes this write through Room's transaction path, and the caller suspends
    // until it finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The possible INSERT-then-UPDATE pair runs inside one transaction, so it commits or
          // rolls back as a whole.
          __upsertionAdapterOfWebviewPuzzleEntity.upsert(puzzle);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deletePuzzle(final String url, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is taken before the transaction and released in the outer finally
        // block, whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePuzzle.acquire();
        int _argIndex = 1;
        // A null url binds SQL NULL. Because `url = NULL` is never true in SQL, such a call
        // deletes no rows.
        if (url == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, url);
        }
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is returned by this call but not used, so deleting a url
            // that is not stored ends normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeletePuzzle.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllPuzzles(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // This statement has no arguments, so it is executed as acquired.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPuzzles.acquire();
        try {
          __db.beginTransaction();
          try {
            // Removes every row, bookmarked or not, in one statement.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllPuzzles.release(_stmt);
        }
      }
    }, $completion);
  }

  // Only strings and booleans are bound, so no type converters are required.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
