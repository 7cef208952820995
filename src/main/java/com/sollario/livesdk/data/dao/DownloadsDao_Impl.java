/*
 * Implements DownloadsDao against a RoomDatabase by running SQL on the downloads table. The
 * constructor builds three reusable statement holders, for insert-or-replace, delete-by-id and
 * delete-all, and the suspend methods share them across calls. Each method hands a Callable to
 * CoroutinesRoom.execute, which runs it and resumes the continuation with its result. The write
 * methods wrap their statement in an explicit begin, mark-successful and end sequence, so an
 * exception rolls the change back. The metadata map crosses into and out of the table as a string,
 * through a Converters instance that the database supplies and this class caches on first use.
 */
package com.sollario.livesdk.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.sollario.livesdk.data.entity.DownloadEntity;
import com.sollario.livesdk.data.entity.typeConverters.Converters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadsDao_Impl implements DownloadsDao {
  // Database that every adapter, shared statement and query in this class runs against, and the
  // source of the Converters instance.
  private final RoomDatabase __db;

  // Binds all nine columns of an entity into the INSERT OR REPLACE statement; insertDownload uses
  // it.
  private final EntityInsertionAdapter<DownloadEntity> __insertionAdapterOfDownloadEntity;

  // Binds only the id, so a deletion matches rows by id and ignores every other field of the
  // entity passed in.
  private final EntityDeletionOrUpdateAdapter<DownloadEntity> __deletionAdapterOfDownloadEntity;

  // One compiled DELETE without arguments, acquired and released around each deleteAllDownloads
  // call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDownloads;

  // Not final and null until __converters() first fetches it from the database.
  private Converters __converters;

  public DownloadsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadEntity = new EntityInsertionAdapter<DownloadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) sends an id of 0 to SQLite as NULL, so an entity with id 0 is written
        // without an explicit id, while id 5 is written as 5 and, through OR REPLACE, displaces
        // any row it conflicts with.
        return "INSERT OR REPLACE INTO `downloads` (`id`,`uri`,`fileName`,`description`,`status`,`downloadType`,`author`,`downloadUrl`,`metadata`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntity entity) {
        // id and status are primitives and are bound directly; each String column is bound as NULL
        // when its getter returns null.
        statement.bindLong(1, entity.getId());
        if (entity.getUri() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUri());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFileName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        statement.bindLong(5, entity.getStatus());
        if (entity.getDownloadType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDownloadType());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAuthor());
        }
        if (entity.getDownloadUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDownloadUrl());
        }
        // metadata is stored as text: the map passes through Converters.fromHashMap, and a null
        // string from it is bound as NULL.
        final String _tmp = __converters().fromHashMap(entity.getMetadata());
        if (_tmp == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp);
        }
      }
    };
    this.__deletionAdapterOfDownloadEntity = new EntityDeletionOrUpdateAdapter<DownloadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches on id alone; an entity whose id is in no row deletes nothing.
        return "DELETE FROM `downloads` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAllDownloads = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM downloads";
        return _query;
      }
    };
  }

  @Override
  public Object getAllDownloads(final Continuation<? super List<DownloadEntity>> $completion) {
    final String _sql = "SELECT * FROM downloads";
    // The query takes no arguments; the pooled statement is handed back in the finally block once
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DownloadEntity>>() {
      @Override
      @NonNull
      public List<DownloadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up by name once before the loop; a missing column throws
          // here rather than reading the wrong slot.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadType");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          // Pre-sized from the row count; an empty table yields an empty list, not null.
          final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DownloadEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final String _tmpDownloadType;
            if (_cursor.isNull(_cursorIndexOfDownloadType)) {
              _tmpDownloadType = null;
            } else {
              _tmpDownloadType = _cursor.getString(_cursorIndexOfDownloadType);
            }
            final String _tmpAuthor;
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _tmpAuthor = null;
            } else {
              _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            }
            final String _tmpDownloadUrl;
            if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
              _tmpDownloadUrl = null;
            } else {
              _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfMetadata)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfMetadata);
            }
            // The stored text goes back through Converters.toHashMap into a HashMap; a NULL column
            // reaches the converter as null.
            final HashMap<String, String> _tmpMetadata = __converters().toHashMap(_tmp);
            // Arguments follow the entity constructor order, which must stay in step with the
            // column reads above.
            _item = new DownloadEntity(_tmpId,_tmpUri,_tmpFileName,_tmpDescription,_tmpStatus,_tmpDownloadType,_tmpAuthor,_tmpDownloadUrl,_tmpMetadata);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed first and the pooled query released after it, on success and on
          // error alike.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertDownload(final DownloadEntity download, final Continuation<? super Long> $completion) {
    // true runs the callable in a transaction context; the explicit begin and end inside still
    // decide commit or rollback.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the SQLite row id of the written row; after OR REPLACE this is the id of the
          // row now stored.
          final Long _result = __insertionAdapterOfDownloadEntity.insertAndReturnId(download);
          // Reached only when the insert did not throw; without it endTransaction would roll the
          // insert back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final DownloadEntity download, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Binds the entity's id and runs the delete; the count of removed rows is not passed
          // back to the caller.
          __deletionAdapterOfDownloadEntity.handle(download);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllDownloads(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is taken before the transaction and released in the outer finally,
        // so it goes back even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDownloads.acquire();
        try {
          __db.beginTransaction();
          try {
            // Removes every row; on an empty table nothing changes and the transaction still
            // commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllDownloads.release(_stmt);
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Tells the database which converter class it has to provide to this DAO through
    // getTypeConverter.
    return Arrays.asList(Converters.class);
  }

  // synchronized so that concurrent first calls fetch and store the converter only once; later
  // calls return the cached instance.
  private synchronized Converters __converters() {
    if (__converters == null) {
      __converters = __db.getTypeConverter(Converters.class);
    }
    return __converters;
  }
}
