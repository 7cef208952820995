/*
 * Carries out the PuzzlerPuzzlesDao operations against one RoomDatabase, turning PuzzleItem
 * objects into bound SQL parameters and cursor rows back into PuzzleItem objects. Each read
 * acquires a pooled RoomSQLiteQuery and runs inside CoroutinesRoom.execute. It copies every column
 * of each row into a new PuzzleItem, then releases the cursor and query in a finally block. Writes
 * run inside a transaction: upsertPuzzle goes through an adapter that pairs an INSERT with an
 * UPDATE keyed on puzzleid, and clearBookmarks reuses one shared prepared UPDATE. The constructor
 * creates the shared statement and the adapter once, and every later call uses them.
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
import com.sollario.livesdk.data.model.PuzzleItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PuzzlerPuzzlesDao_Impl implements PuzzlerPuzzlesDao {
  // The database every query and write goes through; CoroutinesRoom.execute takes its dispatchers
  // from it.
  private final RoomDatabase __db;

  // Compiled form of the bookmark reset, lent out by acquire and taken back by release so repeated
  // clearBookmarks calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfClearBookmarks;

  // Pairs an INSERT adapter with an UPDATE adapter; upsert tries the INSERT and falls back to the
  // UPDATE only when it hits a uniqueness conflict, rethrowing other constraint failures.
  private final EntityUpsertionAdapter<PuzzleItem> __upsertionAdapterOfPuzzleItem;

  public PuzzlerPuzzlesDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The statement has no parameters, so one compiled UPDATE serves every call unchanged.
    this.__preparedStmtOfClearBookmarks = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE puzzlerPuzzles SET bookmarkStatus = 0";
        return _query;
      }
    };
    // Parameter slots 1 to 7 follow the column order in the INSERT text; bind must keep that order
    // or values land in the wrong columns.
    this.__upsertionAdapterOfPuzzleItem = new EntityUpsertionAdapter<PuzzleItem>(new EntityInsertionAdapter<PuzzleItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `puzzlerPuzzles` (`name`,`puzzleid`,`url`,`zipname`,`thumbnail`,`bookmarkStatus`,`date`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PuzzleItem entity) {
        // Nullable text fields bind SQL NULL rather than a string, so a null name comes back as
        // null from the readers below.
        if (entity.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getName());
        }
        // puzzleid has no null branch and is bound straight as text; it is also the value the
        // UPDATE matches when the insert conflicts.
        statement.bindString(2, entity.getPuzzleid());
        if (entity.getUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUrl());
        }
        if (entity.getZipname() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getZipname());
        }
        if (entity.getThumbnail() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getThumbnail());
        }
        // The boolean is stored as an integer, true as 1 and false as 0, which is what the
        // bookmarkStatus = 1 filter and the reset to 0 compare against.
        final int _tmp = entity.getBookmarkStatus() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDate());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<PuzzleItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rewrites every column, puzzleid included, and selects the row by puzzleid; slots 2 and 8
        // receive the same value, so the key stays unchanged.
        return "UPDATE `puzzlerPuzzles` SET `name` = ?,`puzzleid` = ?,`url` = ?,`zipname` = ?,`thumbnail` = ?,`bookmarkStatus` = ?,`date` = ? WHERE `puzzleid` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PuzzleItem entity) {
        if (entity.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getName());
        }
        statement.bindString(2, entity.getPuzzleid());
        if (entity.getUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUrl());
        }
        if (entity.getZipname() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getZipname());
        }
        if (entity.getThumbnail() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getThumbnail());
        }
        final int _tmp = entity.getBookmarkStatus() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDate());
        }
        // Slot 8 feeds the WHERE clause, so the update touches only the stored row whose puzzleid
        // equals the entity's own.
        statement.bindString(8, entity.getPuzzleid());
      }
    });
  }

  // Looks up one PuzzleItem by puzzleid, suspending until the query finishes; yields null when no
  // row matches.
  @Override
  public Object getPuzzle(final String puzzleId, final Continuation<? super PuzzleItem> $completion) {
    final String _sql = "SELECT * FROM puzzlerPuzzles WHERE puzzleid = ?";
    // Pooled query with one argument slot; it has to be handed back with release, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex;
    _argIndex = 1;
    // A null id binds SQL NULL, and puzzleid = NULL is never true in SQL, so that lookup yields
    // null instead of failing.
    if (puzzleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puzzleId);
    }
    // CoroutinesRoom.execute cancels this signal if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks a plain read, so the callable runs on Room's query dispatcher without opening a
    // transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PuzzleItem>() {
      @Override
      @Nullable
      public PuzzleItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once before reading; a missing column throws
          // here instead of reading a wrong index.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPuzzleid = CursorUtil.getColumnIndexOrThrow(_cursor, "puzzleid");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfZipname = CursorUtil.getColumnIndexOrThrow(_cursor, "zipname");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final PuzzleItem _result;
          // Only the first row is decoded: extra matches are ignored, and an empty cursor gives
          // null.
          if (_cursor.moveToFirst()) {
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpPuzzleid;
            _tmpPuzzleid = _cursor.getString(_cursorIndexOfPuzzleid);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpZipname;
            if (_cursor.isNull(_cursorIndexOfZipname)) {
              _tmpZipname = null;
            } else {
              _tmpZipname = _cursor.getString(_cursorIndexOfZipname);
            }
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            final boolean _tmpBookmarkStatus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBookmarkStatus);
            // Any non-zero integer reads as true, for example 1 gives true and 0 gives false.
            _tmpBookmarkStatus = _tmp != 0;
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            // Argument order must match the PuzzleItem constructor: name, puzzleid, url, zipname,
            // thumbnail, bookmarkStatus, date.
            _result = new PuzzleItem(_tmpName,_tmpPuzzleid,_tmpUrl,_tmpZipname,_tmpThumbnail,_tmpBookmarkStatus,_tmpDate);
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

  // Returns every row whose bookmarkStatus is exactly 1, each decoded the same way as in
  // getPuzzle.
  @Override
  public Object getBookmarkedPuzzles(final Continuation<? super List<PuzzleItem>> $completion) {
    final String _sql = "SELECT * FROM puzzlerPuzzles WHERE bookmarkStatus = 1";
    // Zero argument slots: the filter value 1 is written into the SQL text, so nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PuzzleItem>>() {
      @Override
      @NonNull
      public List<PuzzleItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPuzzleid = CursorUtil.getColumnIndexOrThrow(_cursor, "puzzleid");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfZipname = CursorUtil.getColumnIndexOrThrow(_cursor, "zipname");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          // Presized to the row count; with no bookmarked rows the result is an empty list, not
          // null.
          final List<PuzzleItem> _result = new ArrayList<PuzzleItem>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once in the
          // order SQLite returns them.
          while (_cursor.moveToNext()) {
            final PuzzleItem _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpPuzzleid;
            _tmpPuzzleid = _cursor.getString(_cursorIndexOfPuzzleid);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpZipname;
            if (_cursor.isNull(_cursorIndexOfZipname)) {
              _tmpZipname = null;
            } else {
              _tmpZipname = _cursor.getString(_cursorIndexOfZipname);
            }
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            final boolean _tmpBookmarkStatus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBookmarkStatus);
            _tmpBookmarkStatus = _tmp != 0;
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            _item = new PuzzleItem(_tmpName,_tmpPuzzleid,_tmpUrl,_tmpZipname,_tmpThumbnail,_tmpBookmarkStatus,_tmpDate);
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

  // Inserts the item, or overwrites the stored row with the same puzzleid, as a single
  // transaction.
  @Override
  public Object upsertPuzzle(final PuzzleItem puzzle, final Continuation<? super Unit> $completion) {
    // true marks a write, so Room runs the block on its transaction dispatcher.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfPuzzleItem.upsert(puzzle);
          // Success is marked only if upsert returned normally; if it throws, endTransaction rolls
          // back and no partial row remains.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets bookmarkStatus to 0 on every row of the table, including rows that are already 0.
  @Override
  public Object clearBookmarks(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is taken before the transaction opens and returned in the outer finally,
        // whether the update succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearBookmarks.acquire();
        try {
          __db.beginTransaction();
          try {
            // SQLite reports how many rows changed, but the count is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearBookmarks.release(_stmt);
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
