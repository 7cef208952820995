/*
 * Stores and loads the app configuration through Room as rows of one table, `appConfig`, where
 * every nested configuration object or list is kept as a string column. A write passes an
 * AppConfigEntity through the upsertion adapter, which binds its 27 values to an insert or an
 * update statement by calling `Converters` once per column. A read runs the reverse: each row's
 * strings go back through `Converters` and the results are passed, in the same column order, to
 * the AppConfigEntity constructor. Every public method is a Kotlin suspend function that wraps its
 * work in a Callable, which CoroutinesRoom runs inside a database transaction. The three methods
 * share the database handle, the lazily cached `Converters` instance and a reusable delete
 * statement.
 */
package com.sollario.livesdk.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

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

import com.sollario.configlib.model.Archive;
import com.sollario.livesdk.appconfig.Advertising;
import com.sollario.livesdk.appconfig.App;
import com.sollario.livesdk.appconfig.Apprating;
import com.sollario.livesdk.appconfig.Editionrules;
import com.sollario.livesdk.appconfig.Fonts;
import com.sollario.livesdk.appconfig.Footer;
import com.sollario.livesdk.appconfig.Header;
import com.sollario.livesdk.appconfig.Kiosk;
import com.sollario.livesdk.appconfig.Language;
import com.sollario.livesdk.appconfig.Localisation;
import com.sollario.livesdk.appconfig.Masthead;
import com.sollario.livesdk.appconfig.MediaItem;
import com.sollario.livesdk.appconfig.Menu;
import com.sollario.livesdk.appconfig.Mycontent;
import com.sollario.livesdk.appconfig.Podcasts;
import com.sollario.livesdk.appconfig.Puzzles;
import com.sollario.livesdk.appconfig.Replica;
import com.sollario.livesdk.appconfig.SectionsItem;
import com.sollario.livesdk.appconfig.Settings;
import com.sollario.livesdk.appconfig.Subscriptions;
import com.sollario.livesdk.appconfig.TabsItem;
import com.sollario.livesdk.appconfig.TabspwaItem;
import com.sollario.livesdk.appconfig.Video;
import com.sollario.livesdk.data.entity.AppConfigEntity;
import com.sollario.livesdk.data.entity.typeConverters.Converters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room data-access object for the `appConfig` table. It owns a prepared delete statement and an
 * upsertion adapter, both built once in the constructor and reused by every call.
 */
@SuppressWarnings("unchecked")
public final class AppConfigDao_Impl implements AppConfigDao {
  /**
   * Database that every statement, transaction and type-converter lookup in this class goes
   * through.
   */
  private final RoomDatabase __db;

  /**
   * Holds one compiled `DELETE FROM appConfig` statement that deleteConfig borrows with acquire
   * and hands back with release. The same compiled statement is reused across calls rather than
   * built each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteConfig;

  /**
   * Pairs an insertion adapter with an update adapter so that upsertAppConfig can either insert a
   * new row or overwrite an existing one.
   */
  private final EntityUpsertionAdapter<AppConfigEntity> __upsertionAdapterOfAppConfigEntity;

  /**
   * Stays null until __converters() first fetches the instance from the database. This is why the
   * field is not final.
   */
  private Converters __converters;

  /**
   * Builds both statements against the given database without touching the converters. The
   * converters are looked up only when a statement is first bound or a row is first read.
   */
  public AppConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // SharedSQLiteStatement lets concurrent callers share one compiled statement. A caller that
    // finds it already in use gets a separate one.
    this.__preparedStmtOfDeleteConfig = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM appConfig";
        return _query;
      }
    };
    // Room's upsertion adapter tries the insert first. When the insert fails on a unique or
    // primary-key conflict, it runs the update statement below with the same entity instead.
    this.__upsertionAdapterOfAppConfigEntity = new EntityUpsertionAdapter<AppConfigEntity>(new EntityInsertionAdapter<AppConfigEntity>(__db) {
      @Override
      public String createQuery() {
        // The 27 placeholders follow this column list, so bind() must use index 1 for `id`, 2 for
        // `configId`, 3 for `app` and so on up to 27 for `searchOptionsOverride`. Adding a column
        // means changing this list, the placeholder count, both bind methods and the read mapping
        // together.
        return "INSERT INTO `appConfig` (`id`,`configId`,`app`,`settings`,`subscriptions`,`puzzles`,`replica`,`footer`,`tabs`,`archive`,`language`,`media`,`video`,`advertising`,`menu`,`sections`,`tabspwa`,`podcasts`,`fonts`,`editionrules`,`masthead`,`header`,`kiosk`,`apprating`,`mycontent`,`localisation`,`searchOptionsOverride`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigEntity value) {
        // The id is a nullable Long. A missing id is bound as SQL NULL instead of being unboxed,
        // which would throw.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // A null configId is stored as SQL NULL, so reading the row back gives a null configId
        // again.
        if (value.getConfigId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getConfigId());
        }
        // Each nested object is turned into a string by its own Converters method. If the
        // converter returns null, the column is bound to SQL NULL, because bindString does not
        // take a null value.
        final String _tmp = __converters().appToString(value.getApp());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = __converters().settingsToString(value.getSettings());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2 = __converters().subscriptionsToString(value.getSubscriptions());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        final String _tmp_3 = __converters().puzzlesToString(value.getPuzzles());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        final String _tmp_4 = __converters().replicaToString(value.getReplica());
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        final String _tmp_5 = __converters().footerToString(value.getFooter());
        if (_tmp_5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_5);
        }
        // List-valued fields such as tabs are also stored as one string each, not in child tables.
        // The whole list is rewritten whenever the row is upserted.
        final String _tmp_6 = __converters().tabsItemsToString(value.getTabs());
        if (_tmp_6 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_6);
        }
        // Archive is the only element type here that comes from the configlib model package rather
        // than appconfig. It still goes through the same string conversion.
        final String _tmp_7 = __converters().archiveItemsToString(value.getArchive());
        if (_tmp_7 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_7);
        }
        final String _tmp_8 = __converters().languageToString(value.getLanguage());
        if (_tmp_8 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_8);
        }
        final String _tmp_9 = __converters().mediaItemsToString(value.getMedia());
        if (_tmp_9 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_9);
        }
        final String _tmp_10 = __converters().videoToString(value.getVideo());
        if (_tmp_10 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_10);
        }
        final String _tmp_11 = __converters().advertisingToString(value.getAdvertising());
        if (_tmp_11 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_11);
        }
        final String _tmp_12 = __converters().menuToString(value.getMenu());
        if (_tmp_12 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_12);
        }
        final String _tmp_13 = __converters().sectionsListToString(value.getSections());
        if (_tmp_13 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_13);
        }
        final String _tmp_14 = __converters().tabsPwaListToString(value.getTabspwa());
        if (_tmp_14 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_14);
        }
        final String _tmp_15 = __converters().podcastsToString(value.getPodcasts());
        if (_tmp_15 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_15);
        }
        final String _tmp_16 = __converters().fontsToString(value.getFonts());
        if (_tmp_16 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_16);
        }
        final String _tmp_17 = __converters().editionRulesToString(value.getEditionrules());
        if (_tmp_17 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_17);
        }
        final String _tmp_18 = __converters().mastheadToString(value.getMasthead());
        if (_tmp_18 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_18);
        }
        final String _tmp_19 = __converters().headerToString(value.getHeader());
        if (_tmp_19 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_19);
        }
        final String _tmp_20 = __converters().kioskToString(value.getKiosk());
        if (_tmp_20 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_20);
        }
        final String _tmp_21 = __converters().appratingToString(value.getApprating());
        if (_tmp_21 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_21);
        }
        final String _tmp_22 = __converters().myContentToString(value.getMycontent());
        if (_tmp_22 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_22);
        }
        final String _tmp_23 = __converters().localisationToString(value.getLocalisation());
        if (_tmp_23 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_23);
        }
        // The search-option overrides are a plain list of strings, kept as JSON text by
        // listOfStringsToJson and read back by jsonToListOfStrings.
        final String _tmp_24 = __converters().listOfStringsToJson(value.getSearchOptionsOverride());
        if (_tmp_24 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_24);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<AppConfigEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET clause has the same 27 columns in the same order as the insert, and the WHERE
        // clause adds a 28th placeholder for the row's key.
        return "UPDATE `appConfig` SET `id` = ?,`configId` = ?,`app` = ?,`settings` = ?,`subscriptions` = ?,`puzzles` = ?,`replica` = ?,`footer` = ?,`tabs` = ?,`archive` = ?,`language` = ?,`media` = ?,`video` = ?,`advertising` = ?,`menu` = ?,`sections` = ?,`tabspwa` = ?,`podcasts` = ?,`fonts` = ?,`editionrules` = ?,`masthead` = ?,`header` = ?,`kiosk` = ?,`apprating` = ?,`mycontent` = ?,`localisation` = ?,`searchOptionsOverride` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigEntity value) {
        // This SET `id` value and the WHERE value at position 28 both come from the same getter,
        // so an update never moves a row to a different key.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getConfigId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getConfigId());
        }
        final String _tmp = __converters().appToString(value.getApp());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = __converters().settingsToString(value.getSettings());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2 = __converters().subscriptionsToString(value.getSubscriptions());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        final String _tmp_3 = __converters().puzzlesToString(value.getPuzzles());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        final String _tmp_4 = __converters().replicaToString(value.getReplica());
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        final String _tmp_5 = __converters().footerToString(value.getFooter());
        if (_tmp_5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_5);
        }
        final String _tmp_6 = __converters().tabsItemsToString(value.getTabs());
        if (_tmp_6 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_6);
        }
        final String _tmp_7 = __converters().archiveItemsToString(value.getArchive());
        if (_tmp_7 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_7);
        }
        final String _tmp_8 = __converters().languageToString(value.getLanguage());
        if (_tmp_8 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_8);
        }
        final String _tmp_9 = __converters().mediaItemsToString(value.getMedia());
        if (_tmp_9 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_9);
        }
        final String _tmp_10 = __converters().videoToString(value.getVideo());
        if (_tmp_10 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_10);
        }
        final String _tmp_11 = __converters().advertisingToString(value.getAdvertising());
        if (_tmp_11 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_11);
        }
        final String _tmp_12 = __converters().menuToString(value.getMenu());
        if (_tmp_12 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_12);
        }
        final String _tmp_13 = __converters().sectionsListToString(value.getSections());
        if (_tmp_13 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_13);
        }
        final String _tmp_14 = __converters().tabsPwaListToString(value.getTabspwa());
        if (_tmp_14 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_14);
        }
        final String _tmp_15 = __converters().podcastsToString(value.getPodcasts());
        if (_tmp_15 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_15);
        }
        final String _tmp_16 = __converters().fontsToString(value.getFonts());
        if (_tmp_16 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_16);
        }
        final String _tmp_17 = __converters().editionRulesToString(value.getEditionrules());
        if (_tmp_17 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_17);
        }
        final String _tmp_18 = __converters().mastheadToString(value.getMasthead());
        if (_tmp_18 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_18);
        }
        final String _tmp_19 = __converters().headerToString(value.getHeader());
        if (_tmp_19 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_19);
        }
        final String _tmp_20 = __converters().kioskToString(value.getKiosk());
        if (_tmp_20 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_20);
        }
        final String _tmp_21 = __converters().appratingToString(value.getApprating());
        if (_tmp_21 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_21);
        }
        final String _tmp_22 = __converters().myContentToString(value.getMycontent());
        if (_tmp_22 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_22);
        }
        final String _tmp_23 = __converters().localisationToString(value.getLocalisation());
        if (_tmp_23 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_23);
        }
        // This is the last SET value, so the next bind fills the WHERE placeholder.
        final String _tmp_24 = __converters().listOfStringsToJson(value.getSearchOptionsOverride());
        if (_tmp_24 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_24);
        }
        // With a null id the WHERE clause becomes `id = NULL`, which SQL never treats as true, so
        // this update matches no row.
        if (value.getId() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.getId());
        }
      }
    });
  }

  /**
   * Removes every row from appConfig; on an empty table it does nothing and still completes
   * normally. The Continuation parameter makes this the compiled form of a Kotlin suspend
   * function, which finishes with Unit.
   */
  @Override
  public Object deleteConfig(final Continuation<? super Unit> $completion) {
    // The true argument asks CoroutinesRoom to run the Callable as a transactional write, off the
    // caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Borrows the shared delete statement. The finally block below always gives it back, so
        // later deletes can reuse it even after a failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConfig.acquire();
        // Because endTransaction runs in finally, a failure before setTransactionSuccessful rolls
        // the delete back and no rows are lost.
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns how many rows were deleted, and that count is dropped
          // here.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction has to run before release. It commits or rolls back the work while the
          // statement is still checked out.
          __db.endTransaction();
          __preparedStmtOfDeleteConfig.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Writes one configuration row: a new id is inserted, and an id that already exists has its row
   * overwritten column by column.
   */
  @Override
  public Object upsertAppConfig(final AppConfigEntity confg,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert and any fallback update run inside one transaction. A failure in either one
        // rolls back the whole upsert.
        __db.beginTransaction();
        try {
          // For example, the first call with id 1 inserts the row. A second call with id 1 hits
          // the key conflict and updates that same row, so the table still holds one row.
          __upsertionAdapterOfAppConfigEntity.upsert(confg);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns every row of appConfig as entities, in whatever order SQLite returns them. An empty
   * table gives an empty list, never null.
   */
  @Override
  public Object getAppConfig(final Continuation<? super List<AppConfigEntity>> $completion) {
    final String _sql = "Select * FROM appConfig";
    // The query has no parameters, so it is acquired with zero bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Creates a cancellation signal that is handed to CoroutinesRoom together with the query work.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<AppConfigEntity>>() {
      @Override
      public List<AppConfigEntity> call() throws Exception {
        // The whole read and conversion happens inside a transaction, which is marked successful
        // only after every row has been mapped.
        __db.beginTransaction();
        try {
          // The cursor and the pooled query statement are both freed in the inner finally, whether
          // the mapping succeeds or throws.
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Column positions are resolved by name once, before the loop. A missing column throws
            // here, so a table that is missing a column fails before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
            final int _cursorIndexOfApp = CursorUtil.getColumnIndexOrThrow(_cursor, "app");
            final int _cursorIndexOfSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "settings");
            final int _cursorIndexOfSubscriptions = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptions");
            final int _cursorIndexOfPuzzles = CursorUtil.getColumnIndexOrThrow(_cursor, "puzzles");
            final int _cursorIndexOfReplica = CursorUtil.getColumnIndexOrThrow(_cursor, "replica");
            final int _cursorIndexOfFooter = CursorUtil.getColumnIndexOrThrow(_cursor, "footer");
            final int _cursorIndexOfTabs = CursorUtil.getColumnIndexOrThrow(_cursor, "tabs");
            final int _cursorIndexOfArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "archive");
            final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
            final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
            final int _cursorIndexOfAdvertising = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising");
            final int _cursorIndexOfMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "menu");
            final int _cursorIndexOfSections = CursorUtil.getColumnIndexOrThrow(_cursor, "sections");
            final int _cursorIndexOfTabspwa = CursorUtil.getColumnIndexOrThrow(_cursor, "tabspwa");
            final int _cursorIndexOfPodcasts = CursorUtil.getColumnIndexOrThrow(_cursor, "podcasts");
            final int _cursorIndexOfFonts = CursorUtil.getColumnIndexOrThrow(_cursor, "fonts");
            final int _cursorIndexOfEditionrules = CursorUtil.getColumnIndexOrThrow(_cursor, "editionrules");
            final int _cursorIndexOfMasthead = CursorUtil.getColumnIndexOrThrow(_cursor, "masthead");
            final int _cursorIndexOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "header");
            final int _cursorIndexOfKiosk = CursorUtil.getColumnIndexOrThrow(_cursor, "kiosk");
            final int _cursorIndexOfApprating = CursorUtil.getColumnIndexOrThrow(_cursor, "apprating");
            final int _cursorIndexOfMycontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mycontent");
            final int _cursorIndexOfLocalisation = CursorUtil.getColumnIndexOrThrow(_cursor, "localisation");
            final int _cursorIndexOfSearchOptionsOverride = CursorUtil.getColumnIndexOrThrow(_cursor, "searchOptionsOverride");
            // The list is sized to the cursor's row count. With zero rows the loop below never
            // runs and the empty list is returned.
            final List<AppConfigEntity> _result = new ArrayList<AppConfigEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Long _tmpId;
              // isNull is checked before getLong, so a NULL id comes back as null instead of being
              // read as a number.
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getLong(_cursorIndexOfId);
              }
              final String _tmpConfigId;
              if (_cursor.isNull(_cursorIndexOfConfigId)) {
                _tmpConfigId = null;
              } else {
                _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
              }
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfApp)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfApp);
              }
              // Every JSON column is read as a possibly-null string and passed straight to its
              // converter. What a converter returns for null depends on Converters itself.
              final App _tmpApp = __converters().jsonToApp(_tmp);
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfSettings)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfSettings);
              }
              final Settings _tmpSettings = __converters().jsonToSettings(_tmp_1);
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfSubscriptions)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfSubscriptions);
              }
              final Subscriptions _tmpSubscriptions = __converters().jsonToSubscriptions(_tmp_2);
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfPuzzles)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfPuzzles);
              }
              final Puzzles _tmpPuzzles = __converters().jsonToPuzzles(_tmp_3);
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfReplica)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfReplica);
              }
              final Replica _tmpReplica = __converters().jsonToReplica(_tmp_4);
              final String _tmp_5;
              if (_cursor.isNull(_cursorIndexOfFooter)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getString(_cursorIndexOfFooter);
              }
              final Footer _tmpFooter = __converters().jsonToFooter(_tmp_5);
              final String _tmp_6;
              if (_cursor.isNull(_cursorIndexOfTabs)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getString(_cursorIndexOfTabs);
              }
              // Tabs come back as a whole List from one column, which mirrors how
              // tabsItemsToString stored them.
              final List<TabsItem> _tmpTabs = __converters().jsonToTabsItemsList(_tmp_6);
              final String _tmp_7;
              if (_cursor.isNull(_cursorIndexOfArchive)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _cursor.getString(_cursorIndexOfArchive);
              }
              final List<Archive> _tmpArchive = __converters().jsonToArchiveItemsList(_tmp_7);
              final String _tmp_8;
              if (_cursor.isNull(_cursorIndexOfLanguage)) {
                _tmp_8 = null;
              } else {
                _tmp_8 = _cursor.getString(_cursorIndexOfLanguage);
              }
              final Language _tmpLanguage = __converters().jsonToLanguage(_tmp_8);
              final String _tmp_9;
              if (_cursor.isNull(_cursorIndexOfMedia)) {
                _tmp_9 = null;
              } else {
                _tmp_9 = _cursor.getString(_cursorIndexOfMedia);
              }
              final List<MediaItem> _tmpMedia = __converters().jsonToMediaItemsList(_tmp_9);
              final String _tmp_10;
              if (_cursor.isNull(_cursorIndexOfVideo)) {
                _tmp_10 = null;
              } else {
                _tmp_10 = _cursor.getString(_cursorIndexOfVideo);
              }
              final Video _tmpVideo = __converters().jsonToVideo(_tmp_10);
              final String _tmp_11;
              if (_cursor.isNull(_cursorIndexOfAdvertising)) {
                _tmp_11 = null;
              } else {
                _tmp_11 = _cursor.getString(_cursorIndexOfAdvertising);
              }
              final Advertising _tmpAdvertising = __converters().jsonToAdvertising(_tmp_11);
              final String _tmp_12;
              if (_cursor.isNull(_cursorIndexOfMenu)) {
                _tmp_12 = null;
              } else {
                _tmp_12 = _cursor.getString(_cursorIndexOfMenu);
              }
              final Menu _tmpMenu = __converters().jsonToMenu(_tmp_12);
              final String _tmp_13;
              if (_cursor.isNull(_cursorIndexOfSections)) {
                _tmp_13 = null;
              } else {
                _tmp_13 = _cursor.getString(_cursorIndexOfSections);
              }
              final List<SectionsItem> _tmpSections = __converters().jsonToSectionsList(_tmp_13);
              final String _tmp_14;
              if (_cursor.isNull(_cursorIndexOfTabspwa)) {
                _tmp_14 = null;
              } else {
                _tmp_14 = _cursor.getString(_cursorIndexOfTabspwa);
              }
              final List<TabspwaItem> _tmpTabspwa = __converters().jsonToTabspwaList(_tmp_14);
              final String _tmp_15;
              if (_cursor.isNull(_cursorIndexOfPodcasts)) {
                _tmp_15 = null;
              } else {
                _tmp_15 = _cursor.getString(_cursorIndexOfPodcasts);
              }
              final Podcasts _tmpPodcasts = __converters().jsonToPodcasts(_tmp_15);
              final String _tmp_16;
              if (_cursor.isNull(_cursorIndexOfFonts)) {
                _tmp_16 = null;
              } else {
                _tmp_16 = _cursor.getString(_cursorIndexOfFonts);
              }
              final Fonts _tmpFonts = __converters().jsonToFonts(_tmp_16);
              final String _tmp_17;
              if (_cursor.isNull(_cursorIndexOfEditionrules)) {
                _tmp_17 = null;
              } else {
                _tmp_17 = _cursor.getString(_cursorIndexOfEditionrules);
              }
              final Editionrules _tmpEditionrules = __converters().jsonToEditionRules(_tmp_17);
              final String _tmp_18;
              if (_cursor.isNull(_cursorIndexOfMasthead)) {
                _tmp_18 = null;
              } else {
                _tmp_18 = _cursor.getString(_cursorIndexOfMasthead);
              }
              final Masthead _tmpMasthead = __converters().jsonToMasthead(_tmp_18);
              final String _tmp_19;
              if (_cursor.isNull(_cursorIndexOfHeader)) {
                _tmp_19 = null;
              } else {
                _tmp_19 = _cursor.getString(_cursorIndexOfHeader);
              }
              final Header _tmpHeader = __converters().jsonToHeader(_tmp_19);
              final String _tmp_20;
              if (_cursor.isNull(_cursorIndexOfKiosk)) {
                _tmp_20 = null;
              } else {
                _tmp_20 = _cursor.getString(_cursorIndexOfKiosk);
              }
              final Kiosk _tmpKiosk = __converters().jsonToKiosk(_tmp_20);
              final String _tmp_21;
              if (_cursor.isNull(_cursorIndexOfApprating)) {
                _tmp_21 = null;
              } else {
                _tmp_21 = _cursor.getString(_cursorIndexOfApprating);
              }
              final Apprating _tmpApprating = __converters().jsonToApprating(_tmp_21);
              final String _tmp_22;
              if (_cursor.isNull(_cursorIndexOfMycontent)) {
                _tmp_22 = null;
              } else {
                _tmp_22 = _cursor.getString(_cursorIndexOfMycontent);
              }
              // The mycontent column is read back as a List of Mycontent. It was written from the
              // entity's getMycontent value through myContentToString.
              final List<Mycontent> _tmpMycontent = __converters().jsonToMyContent(_tmp_22);
              final String _tmp_23;
              if (_cursor.isNull(_cursorIndexOfLocalisation)) {
                _tmp_23 = null;
              } else {
                _tmp_23 = _cursor.getString(_cursorIndexOfLocalisation);
              }
              final Localisation _tmpLocalisation = __converters().jsonTolocalisation(_tmp_23);
              final String _tmp_24;
              if (_cursor.isNull(_cursorIndexOfSearchOptionsOverride)) {
                _tmp_24 = null;
              } else {
                _tmp_24 = _cursor.getString(_cursorIndexOfSearchOptionsOverride);
              }
              // This is the last column, and it completes the 27 values the constructor below
              // needs.
              final List<String> _tmpSearchOptionsOverride = __converters().jsonToListOfStrings(_tmp_24);
              // The arguments must follow the constructor's parameter order, which here matches
              // the column order. Two swapped columns of the same type would load the wrong values
              // without any error.
              final AppConfigEntity _item = new AppConfigEntity(_tmpId,_tmpConfigId,_tmpApp,_tmpSettings,_tmpSubscriptions,_tmpPuzzles,_tmpReplica,_tmpFooter,_tmpTabs,_tmpArchive,_tmpLanguage,_tmpMedia,_tmpVideo,_tmpAdvertising,_tmpMenu,_tmpSections,_tmpTabspwa,_tmpPodcasts,_tmpFonts,_tmpEditionrules,_tmpMasthead,_tmpHeader,_tmpKiosk,_tmpApprating,_tmpMycontent,_tmpLocalisation,_tmpSearchOptionsOverride);
              _result.add(_item);
            }
            // This line is reached only when every row converted. An exception from any converter
            // skips it, so the transaction is rolled back and the exception reaches the caller.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // Releasing the RoomSQLiteQuery hands it back to Room's shared pool. After that the
            // same object can be reused by another query.
            _statement.release();
          }
        } finally {
          // Runs last, after the cursor is closed, and ends the read transaction whether the
          // mapping succeeded or failed.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Names the type-converter classes that this DAO needs from its database. __converters() fetches
   * an instance of `Converters` through getTypeConverter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(Converters.class);
  }

  /**
   * Looks up the Converters instance on first use and caches it for every later bind and read. It
   * is synchronized because inserts, updates and reads may first call it from different executor
   * threads at once.
   */
  private synchronized Converters __converters() {
    if (__converters == null) {
      __converters = __db.getTypeConverter(Converters.class);
    }
    return __converters;
  }
}
