/*
 * Carries out the PuzzlesDao operations against one RoomDatabase, mapping each Puzzle to twelve
 * columns of the puzzles table and back. Four fields are lists stored as text. Writes pass them
 * through a Converters instance before binding, and reads pass the column text back through it
 * before building each Puzzle. Every read acquires a pooled RoomSQLiteQuery, runs inside
 * CoroutinesRoom.execute, and releases the cursor and query in finally. Each write opens a
 * transaction around either the upsertion adapter or a shared prepared UPDATE. The Converters
 * instance is fetched from the database on first use and kept for later calls.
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
import com.sollario.livesdk.data.entity.PuzzleImage;
import com.sollario.livesdk.data.entity.Technology;
import com.sollario.livesdk.data.entity.typeConverters.Converters;
import com.sollario.livesdk.data.model.Puzzle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PuzzlesDao_Impl implements PuzzlesDao {
  // Supplies cursors, transactions, the coroutine dispatchers and the Converters instance.
  private final RoomDatabase __db;

  // Reusable compiled form of the bookmark reset, lent out per call by acquire and returned by
  // release.
  private final SharedSQLiteStatement __preparedStmtOfClearBookmarks;

  // Holds an INSERT and an UPDATE keyed on key; upsert turns to the UPDATE only after the INSERT
  // fails on a uniqueness conflict.
  private final EntityUpsertionAdapter<Puzzle> __upsertionAdapterOfPuzzle;

  // Null until __converters() first runs; it is filled lazily from the database, so it is not
  // final and is read only through that accessor.
  private Converters __converters;

  public PuzzlesDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfClearBookmarks = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE puzzles SET bookmarkStatus = 0";
        return _query;
      }
    };
    // Slots 1 to 12 follow the column list in the INSERT text. Images, screenshots, categories and
    // technologies take converter output, and the other slots take field values directly.
    this.__upsertionAdapterOfPuzzle = new EntityUpsertionAdapter<Puzzle>(new EntityInsertionAdapter<Puzzle>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `puzzles` (`name`,`key`,`contentType`,`shortDescription`,`longDescription`,`platform`,`images`,`screenshots`,`categories`,`technologies`,`bookmarkStatus`,`date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Puzzle entity) {
        if (entity.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getName());
        }
        // key has no null branch and goes in as text; it is the value the UPDATE matches when the
        // insert conflicts.
        statement.bindString(2, entity.getKey());
        if (entity.getContentType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getContentType());
        }
        if (entity.getShortDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getShortDescription());
        }
        if (entity.getLongDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLongDescription());
        }
        if (entity.getPlatform() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPlatform());
        }
        // The images list becomes one text value; if the converter returns null the column gets
        // SQL NULL, otherwise the returned string.
        final String _tmp = __converters().puzzleImagesListToString(entity.getImages());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp);
        }
        // Screenshots reuse the images converter, since both fields are lists of PuzzleImage.
        final String _tmp_1 = __converters().puzzleImagesListToString(entity.getScreenshots());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        // Categories are a list of strings and use their own converter.
        final String _tmp_2 = __converters().listOfStringsToJson(entity.getCategories());
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_2);
        }
        // Technologies use a third converter; each of the four list columns calls __converters(),
        // which fetches the instance on the first call and returns the stored one afterwards.
        final String _tmp_3 = __converters().technologyListToString(entity.getTechnologies());
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_3);
        }
        // Stored as 1 for true and 0 for false, the values the bookmark filter and the reset
        // compare against.
        final int _tmp_4 = entity.getBookmarkStatus() ? 1 : 0;
        statement.bindLong(11, _tmp_4);
        if (entity.getDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDate());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<Puzzle>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Thirteen slots: twelve SET values plus the WHERE key, so the thirteenth must be the key
        // of the stored row to overwrite.
        return "UPDATE `puzzles` SET `name` = ?,`key` = ?,`contentType` = ?,`shortDescription` = ?,`longDescription` = ?,`platform` = ?,`images` = ?,`screenshots` = ?,`categories` = ?,`technologies` = ?,`bookmarkStatus` = ?,`date` = ? WHERE `key` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Puzzle entity) {
        if (entity.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getName());
        }
        // Slots 2 and 13 both carry the entity's key, so the matched row keeps its key while every
        // other column is replaced.
        statement.bindString(2, entity.getKey());
        if (entity.getContentType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getContentType());
        }
        if (entity.getShortDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getShortDescription());
        }
        if (entity.getLongDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLongDescription());
        }
        if (entity.getPlatform() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPlatform());
        }
        // This path converts the lists again, so when an upsert falls back to the update, each of
        // the four converters runs twice for the same entity.
        final String _tmp = __converters().puzzleImagesListToString(entity.getImages());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp);
        }
        final String _tmp_1 = __converters().puzzleImagesListToString(entity.getScreenshots());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        final String _tmp_2 = __converters().listOfStringsToJson(entity.getCategories());
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_2);
        }
        final String _tmp_3 = __converters().technologyListToString(entity.getTechnologies());
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_3);
        }
        final int _tmp_4 = entity.getBookmarkStatus() ? 1 : 0;
        statement.bindLong(11, _tmp_4);
        if (entity.getDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDate());
        }
        // WHERE value: the entity's own key.
        statement.bindString(13, entity.getKey());
      }
    });
  }

  // Returns every row of the puzzles table as Puzzle objects, decoding the four list columns on
  // the way.
  @Override
  public Object getAllPuzzles(final Continuation<? super List<Puzzle>> $completion) {
    final String _sql = "SELECT * FROM puzzles";
    // No placeholders in the SQL, so the query is acquired with zero argument slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Puzzle>>() {
      @Override
      @NonNull
      public List<Puzzle> call() throws Exception {
        // Runs on the query dispatcher; the finally block below closes the cursor and releases the
        // query even if a converter throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Index lookups happen once per call; a missing column makes getColumnIndexOrThrow throw
          // before any row is decoded.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
          final int _cursorIndexOfLongDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "longDescription");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "screenshots");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfTechnologies = CursorUtil.getColumnIndexOrThrow(_cursor, "technologies");
          final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          // Capacity equals the cursor's row count, so an empty table yields an empty list.
          final List<Puzzle> _result = new ArrayList<Puzzle>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Puzzle _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpKey;
            // key is read without a null check, mirroring how both adapters bind it as plain text.
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
            }
            final String _tmpShortDescription;
            if (_cursor.isNull(_cursorIndexOfShortDescription)) {
              _tmpShortDescription = null;
            } else {
              _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            }
            final String _tmpLongDescription;
            if (_cursor.isNull(_cursorIndexOfLongDescription)) {
              _tmpLongDescription = null;
            } else {
              _tmpLongDescription = _cursor.getString(_cursorIndexOfLongDescription);
            }
            final String _tmpPlatform;
            if (_cursor.isNull(_cursorIndexOfPlatform)) {
              _tmpPlatform = null;
            } else {
              _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            }
            // The column text, or null for SQL NULL, goes to the converter unchanged;
            // jsonToPuzzleImagesList decides what a null column turns into.
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImages);
            }
            final List<PuzzleImage> _tmpImages = __converters().jsonToPuzzleImagesList(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfScreenshots)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfScreenshots);
            }
            final List<PuzzleImage> _tmpScreenshots = __converters().jsonToPuzzleImagesList(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
            }
            final List<String> _tmpCategories = __converters().jsonToListOfStrings(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTechnologies)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfTechnologies);
            }
            final List<Technology> _tmpTechnologies = __converters().jsonToTechnologyList(_tmp_3);
            final boolean _tmpBookmarkStatus;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfBookmarkStatus);
            // Non-zero reads as true: 1 gives true, 0 gives false.
            _tmpBookmarkStatus = _tmp_4 != 0;
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            // Argument order must match the Puzzle constructor: name, key, contentType,
            // shortDescription, longDescription, platform, images, screenshots, categories,
            // technologies, bookmarkStatus, date.
            _item = new Puzzle(_tmpName,_tmpKey,_tmpContentType,_tmpShortDescription,_tmpLongDescription,_tmpPlatform,_tmpImages,_tmpScreenshots,_tmpCategories,_tmpTechnologies,_tmpBookmarkStatus,_tmpDate);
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

  // Finds the row whose key equals the argument; yields null when none matches.
  @Override
  public Object getPuzzle(final String key, final Continuation<? super Puzzle> $completion) {
    final String _sql = "SELECT * FROM puzzles WHERE `key` = ?";
    // Acquired with one argument slot and handed back to the pool in finally once the row is read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex;
    _argIndex = 1;
    // A null key binds SQL NULL; `key` = NULL is never true in SQL, so such a call yields null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Single-row read: the callable returns null unless moveToFirst lands on a row.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Puzzle>() {
      @Override
      @Nullable
      public Puzzle call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
          final int _cursorIndexOfLongDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "longDescription");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "screenshots");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfTechnologies = CursorUtil.getColumnIndexOrThrow(_cursor, "technologies");
          final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final Puzzle _result;
          // Only the first matching row is decoded; any further matches are ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
            }
            final String _tmpShortDescription;
            if (_cursor.isNull(_cursorIndexOfShortDescription)) {
              _tmpShortDescription = null;
            } else {
              _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            }
            final String _tmpLongDescription;
            if (_cursor.isNull(_cursorIndexOfLongDescription)) {
              _tmpLongDescription = null;
            } else {
              _tmpLongDescription = _cursor.getString(_cursorIndexOfLongDescription);
            }
            final String _tmpPlatform;
            if (_cursor.isNull(_cursorIndexOfPlatform)) {
              _tmpPlatform = null;
            } else {
              _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImages);
            }
            // The same converters decode the list columns here as in getAllPuzzles and
            // getBookmarkedPuzzles, so a change to the stored text format affects all three
            // readers.
            final List<PuzzleImage> _tmpImages = __converters().jsonToPuzzleImagesList(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfScreenshots)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfScreenshots);
            }
            final List<PuzzleImage> _tmpScreenshots = __converters().jsonToPuzzleImagesList(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
            }
            final List<String> _tmpCategories = __converters().jsonToListOfStrings(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTechnologies)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfTechnologies);
            }
            final List<Technology> _tmpTechnologies = __converters().jsonToTechnologyList(_tmp_3);
            final boolean _tmpBookmarkStatus;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfBookmarkStatus);
            _tmpBookmarkStatus = _tmp_4 != 0;
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            _result = new Puzzle(_tmpName,_tmpKey,_tmpContentType,_tmpShortDescription,_tmpLongDescription,_tmpPlatform,_tmpImages,_tmpScreenshots,_tmpCategories,_tmpTechnologies,_tmpBookmarkStatus,_tmpDate);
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

  // Lists rows whose bookmarkStatus is exactly 1, decoded the same way as getAllPuzzles.
  @Override
  public Object getBookmarkedPuzzles(final Continuation<? super List<Puzzle>> $completion) {
    final String _sql = "SELECT * FROM puzzles WHERE bookmarkStatus = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Puzzle>>() {
      @Override
      @NonNull
      public List<Puzzle> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
          final int _cursorIndexOfLongDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "longDescription");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "screenshots");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfTechnologies = CursorUtil.getColumnIndexOrThrow(_cursor, "technologies");
          final int _cursorIndexOfBookmarkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkStatus");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          // Empty when nothing is bookmarked, never null.
          final List<Puzzle> _result = new ArrayList<Puzzle>(_cursor.getCount());
          // Each pass builds one Puzzle, running four converter calls per row while the read is
          // still on Room's query dispatcher.
          while (_cursor.moveToNext()) {
            final Puzzle _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
            }
            final String _tmpShortDescription;
            if (_cursor.isNull(_cursorIndexOfShortDescription)) {
              _tmpShortDescription = null;
            } else {
              _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            }
            final String _tmpLongDescription;
            if (_cursor.isNull(_cursorIndexOfLongDescription)) {
              _tmpLongDescription = null;
            } else {
              _tmpLongDescription = _cursor.getString(_cursorIndexOfLongDescription);
            }
            final String _tmpPlatform;
            if (_cursor.isNull(_cursorIndexOfPlatform)) {
              _tmpPlatform = null;
            } else {
              _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImages);
            }
            final List<PuzzleImage> _tmpImages = __converters().jsonToPuzzleImagesList(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfScreenshots)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfScreenshots);
            }
            final List<PuzzleImage> _tmpScreenshots = __converters().jsonToPuzzleImagesList(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
            }
            final List<String> _tmpCategories = __converters().jsonToListOfStrings(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTechnologies)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfTechnologies);
            }
            final List<Technology> _tmpTechnologies = __converters().jsonToTechnologyList(_tmp_3);
            final boolean _tmpBookmarkStatus;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfBookmarkStatus);
            _tmpBookmarkStatus = _tmp_4 != 0;
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            _item = new Puzzle(_tmpName,_tmpKey,_tmpContentType,_tmpShortDescription,_tmpLongDescription,_tmpPlatform,_tmpImages,_tmpScreenshots,_tmpCategories,_tmpTechnologies,_tmpBookmarkStatus,_tmpDate);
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

  // Inserts a new Puzzle or, on a key conflict, overwrites the stored row, all inside one
  // transaction.
  @Override
  public Object upsertPuzzle(final Puzzle puzzle, final Continuation<? super Unit> $completion) {
    // true marks a write, so the block runs on Room's transaction dispatcher.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfPuzzle.upsert(puzzle);
          // Reached only when upsert returns normally; if it throws, endTransaction rolls back and
          // the exception reaches the caller.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Resets bookmarkStatus to 0 on every row of puzzles, whatever its current value.
  @Override
  public Object clearBookmarks(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Borrowed before the transaction opens and returned in the outer finally, so the shared
        // statement goes back even when the update or the commit fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearBookmarks.acquire();
        try {
          __db.beginTransaction();
          try {
            // The number of changed rows is not used.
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

  // Names Converters as the one converter class this implementation calls, so the database can
  // hand an instance to getTypeConverter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.asList(Converters.class);
  }

  // Synchronized so that reads on different threads do not race on the field; once the database
  // returns a non-null instance, later calls return the stored one without asking again.
  private synchronized Converters __converters() {
    if (__converters == null) {
      __converters = __db.getTypeConverter(Converters.class);
    }
    return __converters;
  }
}
