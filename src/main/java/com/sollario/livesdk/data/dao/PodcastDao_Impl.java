/*
 * Implements PodcastDao against a RoomDatabase and serves two tables with nearly the same columns:
 * podcastEpisodes, which also carries a guid, and downloadPodcastEpisodes, which does not. The
 * constructor creates two insertion adapters and three shared delete statements once, and the
 * suspend methods reuse them. Each method passes a Callable to CoroutinesRoom.execute, which runs
 * it and resumes the continuation with the result. Writes open an explicit transaction and mark it
 * successful only after the statement returns, so an exception leaves the table unchanged. Reads
 * bind their arguments into a pooled query, map each cursor row to an entity by column name, and
 * release both cursor and query in a finally block; no type converters are used.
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
import com.sollario.livesdk.data.entity.DownloadPodcastEpisodeEntity;
import com.sollario.livesdk.data.entity.PodcastEpisodeEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PodcastDao_Impl implements PodcastDao {
  // Database that all adapters, shared statements and queries in this class run against.
  private final RoomDatabase __db;

  // Binds the thirteen podcastEpisodes columns into an INSERT OR REPLACE; insertPodcastEpisodes
  // runs it once for each list element.
  private final EntityInsertionAdapter<PodcastEpisodeEntity> __insertionAdapterOfPodcastEpisodeEntity;

  // One compiled DELETE by podcastId reused across calls; deletePodcastEpisodes binds the id into
  // it each time.
  private final SharedSQLiteStatement __preparedStmtOfDeletePodcastEpisodes;

  // Same binding as the episode adapter without guid, writing twelve columns into
  // downloadPodcastEpisodes.
  private final EntityInsertionAdapter<DownloadPodcastEpisodeEntity> __insertionAdapterOfDownloadPodcastEpisodeEntity;

  // Compiled DELETE matching on enclosure, shared by every call to deleteDownloadedEpisode.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDownloadedEpisode;

  // Compiled DELETE with no WHERE clause, used to clear the downloaded-episodes table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDownloadedEpisodes;

  public PodcastDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPodcastEpisodeEntity = new EntityInsertionAdapter<PodcastEpisodeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Unlike the downloads insert there is no nullif, so the id is written exactly as given; a
        // null id reaches SQLite as NULL, and OR REPLACE drops any existing row the new one
        // conflicts with.
        return "INSERT OR REPLACE INTO `podcastEpisodes` (`id`,`podcastId`,`title`,`description`,`time`,`publishDate`,`imageUrl`,`formattedDate`,`enclosure`,`itunesAuthor`,`itunesSubtitle`,`itunesSummary`,`guid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PodcastEpisodeEntity entity) {
        // id and podcastId are nullable Longs, so each is checked and bound as NULL when absent.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getPodcastId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getPodcastId());
        }
        // title through formattedDate are bound with no null check, so the entity has to supply a
        // string for each; SQLite statement binding rejects a null string with an exception.
        statement.bindString(3, entity.getTitle());
        statement.bindString(4, entity.getDescription());
        statement.bindString(5, entity.getTime());
        statement.bindString(6, entity.getPublishDate());
        statement.bindString(7, entity.getImageUrl());
        statement.bindString(8, entity.getFormattedDate());
        // The optional text fields from enclosure onward bind NULL when the getter returns null.
        if (entity.getEnclosure() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getEnclosure());
        }
        if (entity.getItunesAuthor() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getItunesAuthor());
        }
        if (entity.getItunesSubtitle() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getItunesSubtitle());
        }
        if (entity.getItunesSummary() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getItunesSummary());
        }
        // guid fills the thirteenth and last placeholder; only this table stores it.
        if (entity.getGuid() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getGuid());
        }
      }
    };
    this.__preparedStmtOfDeletePodcastEpisodes = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The single ? is filled with the podcast id by deletePodcastEpisodes before each run.
        final String _query = "DELETE FROM podcastEpisodes WHERE podcastId = ?";
        return _query;
      }
    };
    this.__insertionAdapterOfDownloadPodcastEpisodeEntity = new EntityInsertionAdapter<DownloadPodcastEpisodeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Twelve columns: the podcastEpisodes list without guid, with the same positions for the
        // first twelve.
        return "INSERT OR REPLACE INTO `downloadPodcastEpisodes` (`id`,`podcastId`,`title`,`description`,`time`,`publishDate`,`imageUrl`,`formattedDate`,`enclosure`,`itunesAuthor`,`itunesSubtitle`,`itunesSummary`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadPodcastEpisodeEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getPodcastId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getPodcastId());
        }
        // These six strings carry the same non-null requirement as in the episode adapter.
        statement.bindString(3, entity.getTitle());
        statement.bindString(4, entity.getDescription());
        statement.bindString(5, entity.getTime());
        statement.bindString(6, entity.getPublishDate());
        statement.bindString(7, entity.getImageUrl());
        statement.bindString(8, entity.getFormattedDate());
        if (entity.getEnclosure() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getEnclosure());
        }
        if (entity.getItunesAuthor() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getItunesAuthor());
        }
        if (entity.getItunesSubtitle() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getItunesSubtitle());
        }
        if (entity.getItunesSummary() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getItunesSummary());
        }
      }
    };
    this.__preparedStmtOfDeleteDownloadedEpisode = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // enclosure = ? removes every row holding that enclosure value.
        final String _query = "DELETE FROM downloadPodcastEpisodes WHERE enclosure = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllDownloadedEpisodes = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears downloadPodcastEpisodes in full; podcastEpisodes is not touched.
        final String _query = "DELETE FROM downloadPodcastEpisodes";
        return _query;
      }
    };
  }

  // All episodes in the list are written inside one transaction.
  @Override
  public Object insertPodcastEpisodes(final List<PodcastEpisodeEntity> episodes, final Continuation<? super Unit> $completion) {
    // true runs the callable in a transaction context; the explicit begin and end inside decide
    // commit or rollback.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Binds and executes the statement once per element; an empty list writes nothing, and
          // if the third of five elements throws, setTransactionSuccessful is skipped and none of
          // the five stay.
          __insertionAdapterOfPodcastEpisodeEntity.insert(episodes);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns every stored episode whose podcastId equals the argument, in the order SQLite returns
  // them.
  @Override
  public Object getPodcastEpisodesByPodcast(final long podcastId, final Continuation<? super List<PodcastEpisodeEntity>> $completion) {
    final String _sql = "SELECT * FROM podcastEpisodes WHERE podcastId = ?";
    // Acquired with room for one argument, the podcastId bound just below at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex;
    _argIndex = 1;
    _statement.bindLong(_argIndex, podcastId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PodcastEpisodeEntity>>() {
      @Override
      @NonNull
      public List<PodcastEpisodeEntity> call() throws Exception {
        // The cursor belongs to this callable until the finally block closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name once, so column order in the table does not
          // matter; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPodcastId = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishDate");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "formattedDate");
          final int _cursorIndexOfEnclosure = CursorUtil.getColumnIndexOrThrow(_cursor, "enclosure");
          final int _cursorIndexOfItunesAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "itunesAuthor");
          final int _cursorIndexOfItunesSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "itunesSubtitle");
          final int _cursorIndexOfItunesSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "itunesSummary");
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          // Pre-sized from the row count; a podcast id with no episodes gives an empty list.
          final List<PodcastEpisodeEntity> _result = new ArrayList<PodcastEpisodeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PodcastEpisodeEntity _item;
            final Long _tmpId;
            // Nullable Long columns are checked with isNull first, because getLong returns a
            // primitive and cannot express NULL.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final Long _tmpPodcastId;
            if (_cursor.isNull(_cursorIndexOfPodcastId)) {
              _tmpPodcastId = null;
            } else {
              _tmpPodcastId = _cursor.getLong(_cursorIndexOfPodcastId);
            }
            final String _tmpTitle;
            // The six required strings are read with getString directly, mirroring their unchecked
            // binding on insert.
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final String _tmpPublishDate;
            _tmpPublishDate = _cursor.getString(_cursorIndexOfPublishDate);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpFormattedDate;
            _tmpFormattedDate = _cursor.getString(_cursorIndexOfFormattedDate);
            final String _tmpEnclosure;
            if (_cursor.isNull(_cursorIndexOfEnclosure)) {
              _tmpEnclosure = null;
            } else {
              _tmpEnclosure = _cursor.getString(_cursorIndexOfEnclosure);
            }
            final String _tmpItunesAuthor;
            if (_cursor.isNull(_cursorIndexOfItunesAuthor)) {
              _tmpItunesAuthor = null;
            } else {
              _tmpItunesAuthor = _cursor.getString(_cursorIndexOfItunesAuthor);
            }
            final String _tmpItunesSubtitle;
            if (_cursor.isNull(_cursorIndexOfItunesSubtitle)) {
              _tmpItunesSubtitle = null;
            } else {
              _tmpItunesSubtitle = _cursor.getString(_cursorIndexOfItunesSubtitle);
            }
            final String _tmpItunesSummary;
            if (_cursor.isNull(_cursorIndexOfItunesSummary)) {
              _tmpItunesSummary = null;
            } else {
              _tmpItunesSummary = _cursor.getString(_cursorIndexOfItunesSummary);
            }
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            // Constructor arguments follow the entity's field order; reordering the entity means
            // reordering this call.
            _item = new PodcastEpisodeEntity(_tmpId,_tmpPodcastId,_tmpTitle,_tmpDescription,_tmpTime,_tmpPublishDate,_tmpImageUrl,_tmpFormattedDate,_tmpEnclosure,_tmpItunesAuthor,_tmpItunesSubtitle,_tmpItunesSummary,_tmpGuid);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and then the pooled query released, whether mapping succeeded or
          // threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Uses the same column mapping as getPodcastEpisodesByPodcast but turns at most one row into an
  // entity.
  @Override
  public Object getPodcastEpisodeById(final long episodeId, final Continuation<? super PodcastEpisodeEntity> $completion) {
    final String _sql = "SELECT * FROM podcastEpisodes WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex;
    _argIndex = 1;
    _statement.bindLong(_argIndex, episodeId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PodcastEpisodeEntity>() {
      // The result may be null: the continuation resumes with null when no row has the requested
      // id.
      @Override
      @Nullable
      public PodcastEpisodeEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPodcastId = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishDate");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "formattedDate");
          final int _cursorIndexOfEnclosure = CursorUtil.getColumnIndexOrThrow(_cursor, "enclosure");
          final int _cursorIndexOfItunesAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "itunesAuthor");
          final int _cursorIndexOfItunesSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "itunesSubtitle");
          final int _cursorIndexOfItunesSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "itunesSummary");
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final PodcastEpisodeEntity _result;
          // moveToFirst is false for an empty result; if several rows matched, only the first
          // would be mapped.
          if (_cursor.moveToFirst()) {
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final Long _tmpPodcastId;
            if (_cursor.isNull(_cursorIndexOfPodcastId)) {
              _tmpPodcastId = null;
            } else {
              _tmpPodcastId = _cursor.getLong(_cursorIndexOfPodcastId);
            }
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final String _tmpPublishDate;
            _tmpPublishDate = _cursor.getString(_cursorIndexOfPublishDate);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpFormattedDate;
            _tmpFormattedDate = _cursor.getString(_cursorIndexOfFormattedDate);
            final String _tmpEnclosure;
            if (_cursor.isNull(_cursorIndexOfEnclosure)) {
              _tmpEnclosure = null;
            } else {
              _tmpEnclosure = _cursor.getString(_cursorIndexOfEnclosure);
            }
            final String _tmpItunesAuthor;
            if (_cursor.isNull(_cursorIndexOfItunesAuthor)) {
              _tmpItunesAuthor = null;
            } else {
              _tmpItunesAuthor = _cursor.getString(_cursorIndexOfItunesAuthor);
            }
            final String _tmpItunesSubtitle;
            if (_cursor.isNull(_cursorIndexOfItunesSubtitle)) {
              _tmpItunesSubtitle = null;
            } else {
              _tmpItunesSubtitle = _cursor.getString(_cursorIndexOfItunesSubtitle);
            }
            final String _tmpItunesSummary;
            if (_cursor.isNull(_cursorIndexOfItunesSummary)) {
              _tmpItunesSummary = null;
            } else {
              _tmpItunesSummary = _cursor.getString(_cursorIndexOfItunesSummary);
            }
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            _result = new PodcastEpisodeEntity(_tmpId,_tmpPodcastId,_tmpTitle,_tmpDescription,_tmpTime,_tmpPublishDate,_tmpImageUrl,_tmpFormattedDate,_tmpEnclosure,_tmpItunesAuthor,_tmpItunesSubtitle,_tmpItunesSummary,_tmpGuid);
          } else {
            // No row carries that id.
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

  // Removes all episodes of one podcast in a single transaction.
  @Override
  public Object deletePodcastEpisodes(final long podcastId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement, which the outer finally returns.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePodcastEpisodes.acquire();
        int _argIndex = 1;
        // podcastId fills the only placeholder, at index 1.
        _stmt.bindLong(_argIndex, podcastId);
        try {
          __db.beginTransaction();
          try {
            // An unknown podcast id removes nothing, and the transaction still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released even when the delete throws, so the shared statement is ready for the next
          // call.
          __preparedStmtOfDeletePodcastEpisodes.release(_stmt);
        }
      }
    }, $completion);
  }

  // Writes one downloaded episode inside its own transaction.
  @Override
  public Object insertDownloadedEpisode(final DownloadPodcastEpisodeEntity episode, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A single row; a conflict on the table's keys replaces the existing row.
          __insertionAdapterOfDownloadPodcastEpisodeEntity.insert(episode);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getDownloadedEpisodes(final Continuation<? super List<DownloadPodcastEpisodeEntity>> $completion) {
    // Unfiltered read of the downloaded-episodes table with no arguments to bind.
    final String _sql = "SELECT * FROM downloadPodcastEpisodes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DownloadPodcastEpisodeEntity>>() {
      @Override
      @NonNull
      public List<DownloadPodcastEpisodeEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Twelve index lookups; this table has no guid column, so none is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPodcastId = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishDate");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "formattedDate");
          final int _cursorIndexOfEnclosure = CursorUtil.getColumnIndexOrThrow(_cursor, "enclosure");
          final int _cursorIndexOfItunesAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "itunesAuthor");
          final int _cursorIndexOfItunesSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "itunesSubtitle");
          final int _cursorIndexOfItunesSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "itunesSummary");
          // Pre-sized from the row count; an empty table gives an empty list.
          final List<DownloadPodcastEpisodeEntity> _result = new ArrayList<DownloadPodcastEpisodeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DownloadPodcastEpisodeEntity _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final Long _tmpPodcastId;
            if (_cursor.isNull(_cursorIndexOfPodcastId)) {
              _tmpPodcastId = null;
            } else {
              _tmpPodcastId = _cursor.getLong(_cursorIndexOfPodcastId);
            }
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final String _tmpPublishDate;
            _tmpPublishDate = _cursor.getString(_cursorIndexOfPublishDate);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpFormattedDate;
            _tmpFormattedDate = _cursor.getString(_cursorIndexOfFormattedDate);
            final String _tmpEnclosure;
            if (_cursor.isNull(_cursorIndexOfEnclosure)) {
              _tmpEnclosure = null;
            } else {
              _tmpEnclosure = _cursor.getString(_cursorIndexOfEnclosure);
            }
            final String _tmpItunesAuthor;
            if (_cursor.isNull(_cursorIndexOfItunesAuthor)) {
              _tmpItunesAuthor = null;
            } else {
              _tmpItunesAuthor = _cursor.getString(_cursorIndexOfItunesAuthor);
            }
            final String _tmpItunesSubtitle;
            if (_cursor.isNull(_cursorIndexOfItunesSubtitle)) {
              _tmpItunesSubtitle = null;
            } else {
              _tmpItunesSubtitle = _cursor.getString(_cursorIndexOfItunesSubtitle);
            }
            final String _tmpItunesSummary;
            if (_cursor.isNull(_cursorIndexOfItunesSummary)) {
              _tmpItunesSummary = null;
            } else {
              _tmpItunesSummary = _cursor.getString(_cursorIndexOfItunesSummary);
            }
            // Built from twelve values, one fewer than PodcastEpisodeEntity, since guid is absent.
            _item = new DownloadPodcastEpisodeEntity(_tmpId,_tmpPodcastId,_tmpTitle,_tmpDescription,_tmpTime,_tmpPublishDate,_tmpImageUrl,_tmpFormattedDate,_tmpEnclosure,_tmpItunesAuthor,_tmpItunesSubtitle,_tmpItunesSummary);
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

  // Deletes downloaded episodes by enclosure inside a transaction.
  @Override
  public Object deleteDownloadedEpisode(final String enclosure, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDownloadedEpisode.acquire();
        int _argIndex = 1;
        // A null enclosure is bound as NULL, and because enclosure = NULL is never true in SQL,
        // such a call deletes no rows.
        if (enclosure == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, enclosure);
        }
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is discarded, so the caller cannot tell whether anything
            // matched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returned in the outer finally, even if binding's transaction fails.
          __preparedStmtOfDeleteDownloadedEpisode.release(_stmt);
        }
      }
    }, $completion);
  }

  // Clears the downloaded-episodes table using the shared argument-free statement.
  @Override
  public Object deleteAllDownloadedEpisodes(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same acquire, transaction and release order as the other deletes, with nothing to bind.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDownloadedEpisodes.acquire();
        try {
          __db.beginTransaction();
          try {
            // On an already empty table nothing changes and the transaction still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllDownloadedEpisodes.release(_stmt);
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // An empty list tells the database that this DAO needs no type converters, unlike the
    // downloads DAO, which needs Converters.
    return Collections.emptyList();
  }
}
