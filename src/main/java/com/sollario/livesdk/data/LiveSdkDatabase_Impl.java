/*
 * Supplies the concrete database behind LiveSdkDatabase. createOpenHelper wraps a delegate in
 * Room's open helper. A new file gets createAllTables and then onCreate. An older file runs the
 * auto-migrations between onPreMigrate and onPostMigrate and must pass onValidateSchema. Every
 * open ends in onOpen, which stores the connection and starts change tracking. The same ten table
 * names are written out in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so a table added or renamed must change in all
 * five places. DAOs are made lazily, once each, under a lock on this object.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import com.sollario.livesdk.data.dao.AppConfigDao;
import com.sollario.livesdk.data.dao.AppConfigDao_Impl;
import com.sollario.livesdk.data.dao.ArticleDao;
import com.sollario.livesdk.data.dao.ArticleDao_Impl;
import com.sollario.livesdk.data.dao.BookmarkDao;
import com.sollario.livesdk.data.dao.BookmarkDao_Impl;
import com.sollario.livesdk.data.dao.DownloadsDao;
import com.sollario.livesdk.data.dao.DownloadsDao_Impl;
import com.sollario.livesdk.data.dao.PodcastDao;
import com.sollario.livesdk.data.dao.PodcastDao_Impl;
import com.sollario.livesdk.data.dao.PuzzlerPuzzlesDao;
import com.sollario.livesdk.data.dao.PuzzlerPuzzlesDao_Impl;
import com.sollario.livesdk.data.dao.PuzzlesDao;
import com.sollario.livesdk.data.dao.PuzzlesDao_Impl;
import com.sollario.livesdk.data.dao.ReceiptDao;
import com.sollario.livesdk.data.dao.ReceiptDao_Impl;
import com.sollario.livesdk.data.dao.WebviewPuzzleDao;
import com.sollario.livesdk.data.dao.WebviewPuzzleDao_Impl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LiveSdkDatabase_Impl extends LiveSdkDatabase {
  // Each DAO field stays null until its accessor first runs and then keeps that one instance.
  // volatile lets the accessor's unlocked read see an instance that another thread has fully
  // built.
  private volatile AppConfigDao _appConfigDao;

  private volatile ArticleDao _articleDao;

  private volatile BookmarkDao _bookmarkDao;

  private volatile DownloadsDao _downloadsDao;

  private volatile PodcastDao _podcastDao;

  private volatile PuzzlesDao _puzzlesDao;

  private volatile PuzzlerPuzzlesDao _puzzlerPuzzlesDao;

  private volatile ReceiptDao _receiptDao;

  private volatile WebviewPuzzleDao _webviewPuzzleDao;

  // Room calls this when the database is set up. The callbacks below run only when the returned
  // helper opens the file.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 28 here must equal the version in the Database annotation. A file at a lower version
    // is migrated up, and a file without these tables is created. The first hash string passed
    // after this delegate must be the same one createAllTables stores in room_master_table,
    // because later opens compare the two.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(28) {
      // Runs for a brand-new file, or right after dropAllTables when data is thrown away. IF NOT
      // EXISTS keeps a rerun from failing on tables that are already there.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every appConfig column except id is nullable TEXT, so each config part is kept as one
        // text value. id is a lone INTEGER key, which SQLite treats as the row id: an insert with
        // a null id gets the next free number, for example 1 in an empty table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `appConfig` (`id` INTEGER, `configId` TEXT, `app` TEXT, `settings` TEXT, `subscriptions` TEXT, `puzzles` TEXT, `replica` TEXT, `footer` TEXT, `tabs` TEXT, `archive` TEXT, `language` TEXT, `media` TEXT, `video` TEXT, `advertising` TEXT, `menu` TEXT, `sections` TEXT, `tabspwa` TEXT, `podcasts` TEXT, `fonts` TEXT, `editionrules` TEXT, `masthead` TEXT, `header` TEXT, `kiosk` TEXT, `apprating` TEXT, `mycontent` TEXT, `localisation` TEXT, `searchOptionsOverride` TEXT, PRIMARY KEY(`id`))");
        // Articles are keyed by the text column unique, so a second row with the same value
        // violates the key. bookmarkStatus is NOT NULL with no default, so every insert must
        // supply it. bookmarkType falls back to '', and authorImage may be null but also defaults
        // to ''. These DEFAULT clauses must match the defaults listed for article in
        // onValidateSchema, or opening fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `article` (`unique` TEXT NOT NULL DEFAULT '', `articleId` TEXT, `articleFeedGuid` TEXT, `articleHeadline` TEXT, `imageURL` TEXT, `publishedDate` TEXT, `audio` TEXT, `audioLength` REAL, `author` TEXT, `byline` TEXT, `itemIndex` INTEGER, `videos` TEXT, `entitlements` TEXT, `shareLink` TEXT, `contentAccessLevel` TEXT, `textDescription` TEXT, `description` TEXT, `bookmarkStatus` INTEGER NOT NULL, `images` TEXT, `cardInfo` TEXT, `category` TEXT, `bookmarkType` TEXT NOT NULL DEFAULT '', `authorImage` TEXT DEFAULT '', `twitterHandle` TEXT, `authorEmail` TEXT, `label` TEXT, `subheadline` TEXT, PRIMARY KEY(`unique`))");
        // One bookmark per articleId. Here bookmarkType may be null, unlike in article; json
        // defaults to '' and timestamp to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`articleId` TEXT NOT NULL, `bookmarkType` TEXT DEFAULT '', `json` TEXT NOT NULL DEFAULT '', `timestamp` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`articleId`))");
        // AUTOINCREMENT makes SQLite hand out ids above any it has used before in this table, even
        // after rows are deleted, so a removed download's id never comes back.
        db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uri` TEXT, `fileName` TEXT, `description` TEXT, `status` INTEGER NOT NULL, `downloadType` TEXT, `author` TEXT, `downloadUrl` TEXT, `metadata` TEXT)");
        // Puzzles are keyed by the NOT NULL text column key. bookmarkStatus has no default, so
        // every insert must give it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `puzzles` (`name` TEXT, `key` TEXT NOT NULL, `contentType` TEXT, `shortDescription` TEXT, `longDescription` TEXT, `platform` TEXT, `images` TEXT, `screenshots` TEXT, `categories` TEXT, `technologies` TEXT, `bookmarkStatus` INTEGER NOT NULL, `date` TEXT, PRIMARY KEY(`key`))");
        // Receipts are keyed by receiptId. Every column is NOT NULL with no default, so an insert
        // missing any field is rejected. purchaseTime, purchaseState, quantity, autoRenewing and
        // acknowledged are INTEGER columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `receipt` (`receiptId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `packageName` TEXT NOT NULL, `productId` TEXT NOT NULL, `purchaseTime` INTEGER NOT NULL, `purchaseState` INTEGER NOT NULL, `purchaseToken` TEXT NOT NULL, `obfuscatedAccountId` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `autoRenewing` INTEGER NOT NULL, `acknowledged` INTEGER NOT NULL, PRIMARY KEY(`receiptId`))");
        // id is an AUTOINCREMENT key that may be passed as null to let SQLite pick it. The six
        // text fields from title to formattedDate are NOT NULL, while podcastId and the last five
        // columns may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `podcastEpisodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `podcastId` INTEGER, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `time` TEXT NOT NULL, `publishDate` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `formattedDate` TEXT NOT NULL, `enclosure` TEXT, `itunesAuthor` TEXT, `itunesSubtitle` TEXT, `itunesSummary` TEXT, `guid` TEXT)");
        // Puzzler puzzles are keyed by puzzleid. Every other column except bookmarkStatus is
        // nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `puzzlerPuzzles` (`name` TEXT, `puzzleid` TEXT NOT NULL, `url` TEXT, `zipname` TEXT, `thumbnail` TEXT, `bookmarkStatus` INTEGER NOT NULL, `date` TEXT, PRIMARY KEY(`puzzleid`))");
        // Has the same columns as podcastEpisodes minus guid, so copying a row from there into
        // this table leaves its guid behind.
        db.execSQL("CREATE TABLE IF NOT EXISTS `downloadPodcastEpisodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `podcastId` INTEGER, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `time` TEXT NOT NULL, `publishDate` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `formattedDate` TEXT NOT NULL, `enclosure` TEXT, `itunesAuthor` TEXT, `itunesSubtitle` TEXT, `itunesSummary` TEXT)");
        // Web-view puzzles are keyed by their url, and all five columns are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `webviewPuzzle` (`name` TEXT NOT NULL, `url` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `bookmarkStatus` INTEGER NOT NULL, `date` TEXT NOT NULL, PRIMARY KEY(`url`))");
        // Room's bookkeeping table. It is not an entity, and it is not listed in dropAllTables,
        // the invalidation tracker or clearAllTables.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row. A rerun overwrites the
        // stored hash instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3185d0cfb4a041ea22d0713c72d5cb5d')");
      }

      // Used when existing data is discarded instead of migrated: all ten tables are dropped, then
      // each registered callback is notified.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Each table is dropped by name with IF EXISTS, so a table absent from the file does not
        // stop the other drops.
        db.execSQL("DROP TABLE IF EXISTS `appConfig`");
        db.execSQL("DROP TABLE IF EXISTS `article`");
        db.execSQL("DROP TABLE IF EXISTS `bookmark`");
        db.execSQL("DROP TABLE IF EXISTS `downloads`");
        db.execSQL("DROP TABLE IF EXISTS `puzzles`");
        db.execSQL("DROP TABLE IF EXISTS `receipt`");
        db.execSQL("DROP TABLE IF EXISTS `podcastEpisodes`");
        db.execSQL("DROP TABLE IF EXISTS `puzzlerPuzzles`");
        db.execSQL("DROP TABLE IF EXISTS `downloadPodcastEpisodes`");
        db.execSQL("DROP TABLE IF EXISTS `webviewPuzzle`");
        // The callback list is read once into a local. When it is null, no callback is notified.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Callbacks are told only after all ten drops. In Room's destructive path
            // createAllTables follows, so at this moment none of these tables exist.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a new file. It only passes the database on to the registered
      // callbacks, in list order.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // mDatabase is set and the invalidation tracker started before the callbacks run, so a
      // callback that queries or observes through this database finds both ready.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Callbacks run in registration order, after Room's own setup above.
            _callback.onOpen(db);
          }
        }
      }

      // Before any migration step runs, Room's FTS content-sync triggers are removed from the
      // file.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs doing once the migrations finish.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Compares each of the ten tables in the file with the schema this class expects, in
      // creation order, and stops at the first difference. The returned message names the table,
      // its entity class and both descriptions, so a failed open can be traced to one table.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Sized 27, the number of appConfig columns. Columns sit in a map keyed by name, so the
        // order of the columns in the file does not affect the comparison.
        final HashMap<String, TableInfo.Column> _columnsAppConfig = new HashMap<String, TableInfo.Column>(27);
        // The Column arguments are: name, SQL type, whether NOT NULL, position in the primary key
        // (1 for the first key column, 0 for none), and default value as SQL text. Here id is the
        // nullable sole key at position 1.
        _columnsAppConfig.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // configId and every later appConfig column are nullable TEXT, with no key position and no
        // default.
        _columnsAppConfig.put("configId", new TableInfo.Column("configId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("app", new TableInfo.Column("app", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("settings", new TableInfo.Column("settings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("subscriptions", new TableInfo.Column("subscriptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("puzzles", new TableInfo.Column("puzzles", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("replica", new TableInfo.Column("replica", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("footer", new TableInfo.Column("footer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("tabs", new TableInfo.Column("tabs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("archive", new TableInfo.Column("archive", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("media", new TableInfo.Column("media", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("video", new TableInfo.Column("video", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("advertising", new TableInfo.Column("advertising", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("menu", new TableInfo.Column("menu", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("sections", new TableInfo.Column("sections", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("tabspwa", new TableInfo.Column("tabspwa", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("podcasts", new TableInfo.Column("podcasts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("fonts", new TableInfo.Column("fonts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("editionrules", new TableInfo.Column("editionrules", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("masthead", new TableInfo.Column("masthead", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("header", new TableInfo.Column("header", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("kiosk", new TableInfo.Column("kiosk", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("apprating", new TableInfo.Column("apprating", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("mycontent", new TableInfo.Column("mycontent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("localisation", new TableInfo.Column("localisation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // searchOptionsOverride, the 27th appConfig column, must also exist in the file, or the
        // comparison fails.
        _columnsAppConfig.put("searchOptionsOverride", new TableInfo.Column("searchOptionsOverride", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no indexes are expected on appConfig. The same holds for every table
        // checked below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppConfig = new TableInfo("appConfig", _columnsAppConfig, _foreignKeysAppConfig, _indicesAppConfig);
        // TableInfo.read builds the same kind of description from the file's actual schema. equals
        // then compares the table name, columns, foreign keys and indexes.
        final TableInfo _existingAppConfig = TableInfo.read(db, "appConfig");
        // Any difference makes equals false, for example a missing column or a column that is
        // nullable in the file but NOT NULL here.
        if (!_infoAppConfig.equals(_existingAppConfig)) {
          // Returning false aborts the open with this text, and no later table is checked.
          return new RoomOpenHelper.ValidationResult(false, "appConfig(com.sollario.livesdk.data.entity.AppConfigEntity).\n"
                  + " Expected:\n" + _infoAppConfig + "\n"
                  + " Found:\n" + _existingAppConfig);
        }
        // Checks the 27 article columns; unique is the only key column.
        final HashMap<String, TableInfo.Column> _columnsArticle = new HashMap<String, TableInfo.Column>(27);
        // The default is kept as the literal SQL text with its quotes, matching DEFAULT '' in
        // createAllTables.
        _columnsArticle.put("unique", new TableInfo.Column("unique", "TEXT", true, 1, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("articleId", new TableInfo.Column("articleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("articleFeedGuid", new TableInfo.Column("articleFeedGuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("articleHeadline", new TableInfo.Column("articleHeadline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("imageURL", new TableInfo.Column("imageURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("publishedDate", new TableInfo.Column("publishedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("audio", new TableInfo.Column("audio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // audioLength is the only REAL column in the database.
        _columnsArticle.put("audioLength", new TableInfo.Column("audioLength", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("byline", new TableInfo.Column("byline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("itemIndex", new TableInfo.Column("itemIndex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("videos", new TableInfo.Column("videos", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("entitlements", new TableInfo.Column("entitlements", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("shareLink", new TableInfo.Column("shareLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("contentAccessLevel", new TableInfo.Column("contentAccessLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("textDescription", new TableInfo.Column("textDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // bookmarkStatus is NOT NULL with no default, matching the create statement. A mismatch in
        // either place fails validation.
        _columnsArticle.put("bookmarkStatus", new TableInfo.Column("bookmarkStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("images", new TableInfo.Column("images", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("cardInfo", new TableInfo.Column("cardInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // bookmarkType is NOT NULL with default ''. authorImage, on the next line, keeps the ''
        // default but allows null.
        _columnsArticle.put("bookmarkType", new TableInfo.Column("bookmarkType", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("authorImage", new TableInfo.Column("authorImage", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("twitterHandle", new TableInfo.Column("twitterHandle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("authorEmail", new TableInfo.Column("authorEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("subheadline", new TableInfo.Column("subheadline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticle = new TableInfo("article", _columnsArticle, _foreignKeysArticle, _indicesArticle);
        final TableInfo _existingArticle = TableInfo.read(db, "article");
        if (!_infoArticle.equals(_existingArticle)) {
          return new RoomOpenHelper.ValidationResult(false, "article(com.sollario.livesdk.data.entity.ArticleEntity).\n"
                  + " Expected:\n" + _infoArticle + "\n"
                  + " Found:\n" + _existingArticle);
        }
        // Four bookmark columns, with articleId as the key.
        final HashMap<String, TableInfo.Column> _columnsBookmark = new HashMap<String, TableInfo.Column>(4);
        _columnsBookmark.put("articleId", new TableInfo.Column("articleId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // In bookmark, unlike article, bookmarkType is nullable while still defaulting to ''.
        _columnsBookmark.put("bookmarkType", new TableInfo.Column("bookmarkType", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("json", new TableInfo.Column("json", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // The integer default is likewise compared as its SQL text, 0.
        _columnsBookmark.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmark = new TableInfo("bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
        final TableInfo _existingBookmark = TableInfo.read(db, "bookmark");
        if (!_infoBookmark.equals(_existingBookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmark(com.sollario.livesdk.data.entity.BookmarkEntity).\n"
                  + " Expected:\n" + _infoBookmark + "\n"
                  + " Found:\n" + _existingBookmark);
        }
        // Nine download columns. The key id is declared NOT NULL, unlike the nullable ids of the
        // two podcast tables.
        final HashMap<String, TableInfo.Column> _columnsDownloads = new HashMap<String, TableInfo.Column>(9);
        _columnsDownloads.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloads.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloads.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloads.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloads.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloads.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloads.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloads.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloads.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloads = new TableInfo("downloads", _columnsDownloads, _foreignKeysDownloads, _indicesDownloads);
        final TableInfo _existingDownloads = TableInfo.read(db, "downloads");
        if (!_infoDownloads.equals(_existingDownloads)) {
          return new RoomOpenHelper.ValidationResult(false, "downloads(com.sollario.livesdk.data.entity.DownloadEntity).\n"
                  + " Expected:\n" + _infoDownloads + "\n"
                  + " Found:\n" + _existingDownloads);
        }
        // Twelve puzzle columns, checked against the Puzzle model class.
        final HashMap<String, TableInfo.Column> _columnsPuzzles = new HashMap<String, TableInfo.Column>(12);
        _columnsPuzzles.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzles.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzles.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzles.put("shortDescription", new TableInfo.Column("shortDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzles.put("longDescription", new TableInfo.Column("longDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzles.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzles.put("images", new TableInfo.Column("images", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzles.put("screenshots", new TableInfo.Column("screenshots", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzles.put("categories", new TableInfo.Column("categories", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzles.put("technologies", new TableInfo.Column("technologies", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // bookmarkStatus is required in puzzles, puzzlerPuzzles, webviewPuzzle and article alike.
        _columnsPuzzles.put("bookmarkStatus", new TableInfo.Column("bookmarkStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzles.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPuzzles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPuzzles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPuzzles = new TableInfo("puzzles", _columnsPuzzles, _foreignKeysPuzzles, _indicesPuzzles);
        final TableInfo _existingPuzzles = TableInfo.read(db, "puzzles");
        if (!_infoPuzzles.equals(_existingPuzzles)) {
          return new RoomOpenHelper.ValidationResult(false, "puzzles(com.sollario.livesdk.data.model.Puzzle).\n"
                  + " Expected:\n" + _infoPuzzles + "\n"
                  + " Found:\n" + _existingPuzzles);
        }
        // All eleven receipt columns are NOT NULL, and receiptId alone forms the key.
        final HashMap<String, TableInfo.Column> _columnsReceipt = new HashMap<String, TableInfo.Column>(11);
        _columnsReceipt.put("receiptId", new TableInfo.Column("receiptId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("purchaseTime", new TableInfo.Column("purchaseTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("purchaseState", new TableInfo.Column("purchaseState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("obfuscatedAccountId", new TableInfo.Column("obfuscatedAccountId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // autoRenewing and acknowledged are required INTEGER columns.
        _columnsReceipt.put("autoRenewing", new TableInfo.Column("autoRenewing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("acknowledged", new TableInfo.Column("acknowledged", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceipt = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceipt = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceipt = new TableInfo("receipt", _columnsReceipt, _foreignKeysReceipt, _indicesReceipt);
        final TableInfo _existingReceipt = TableInfo.read(db, "receipt");
        if (!_infoReceipt.equals(_existingReceipt)) {
          return new RoomOpenHelper.ValidationResult(false, "receipt(com.sollario.livesdk.data.entity.ReceiptEntity).\n"
                  + " Expected:\n" + _infoReceipt + "\n"
                  + " Found:\n" + _existingReceipt);
        }
        // Thirteen podcast episode columns, guid included.
        final HashMap<String, TableInfo.Column> _columnsPodcastEpisodes = new HashMap<String, TableInfo.Column>(13);
        // id is nullable yet is the key, matching the create statement, where SQLite fills in a
        // missing id.
        _columnsPodcastEpisodes.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisodes.put("podcastId", new TableInfo.Column("podcastId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisodes.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisodes.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisodes.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisodes.put("publishDate", new TableInfo.Column("publishDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisodes.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisodes.put("formattedDate", new TableInfo.Column("formattedDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisodes.put("enclosure", new TableInfo.Column("enclosure", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisodes.put("itunesAuthor", new TableInfo.Column("itunesAuthor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisodes.put("itunesSubtitle", new TableInfo.Column("itunesSubtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisodes.put("itunesSummary", new TableInfo.Column("itunesSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // guid exists only in podcastEpisodes, not in downloadPodcastEpisodes.
        _columnsPodcastEpisodes.put("guid", new TableInfo.Column("guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcastEpisodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPodcastEpisodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPodcastEpisodes = new TableInfo("podcastEpisodes", _columnsPodcastEpisodes, _foreignKeysPodcastEpisodes, _indicesPodcastEpisodes);
        final TableInfo _existingPodcastEpisodes = TableInfo.read(db, "podcastEpisodes");
        if (!_infoPodcastEpisodes.equals(_existingPodcastEpisodes)) {
          return new RoomOpenHelper.ValidationResult(false, "podcastEpisodes(com.sollario.livesdk.data.entity.PodcastEpisodeEntity).\n"
                  + " Expected:\n" + _infoPodcastEpisodes + "\n"
                  + " Found:\n" + _existingPodcastEpisodes);
        }
        // Seven puzzler columns, checked against the PuzzleItem model class, with puzzleid as the
        // key.
        final HashMap<String, TableInfo.Column> _columnsPuzzlerPuzzles = new HashMap<String, TableInfo.Column>(7);
        _columnsPuzzlerPuzzles.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzlerPuzzles.put("puzzleid", new TableInfo.Column("puzzleid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzlerPuzzles.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzlerPuzzles.put("zipname", new TableInfo.Column("zipname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzlerPuzzles.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzlerPuzzles.put("bookmarkStatus", new TableInfo.Column("bookmarkStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPuzzlerPuzzles.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPuzzlerPuzzles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPuzzlerPuzzles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPuzzlerPuzzles = new TableInfo("puzzlerPuzzles", _columnsPuzzlerPuzzles, _foreignKeysPuzzlerPuzzles, _indicesPuzzlerPuzzles);
        final TableInfo _existingPuzzlerPuzzles = TableInfo.read(db, "puzzlerPuzzles");
        if (!_infoPuzzlerPuzzles.equals(_existingPuzzlerPuzzles)) {
          return new RoomOpenHelper.ValidationResult(false, "puzzlerPuzzles(com.sollario.livesdk.data.model.PuzzleItem).\n"
                  + " Expected:\n" + _infoPuzzlerPuzzles + "\n"
                  + " Found:\n" + _existingPuzzlerPuzzles);
        }
        // Twelve columns: the same as podcastEpisodes without guid. A guid column in the file
        // would make this check fail.
        final HashMap<String, TableInfo.Column> _columnsDownloadPodcastEpisodes = new HashMap<String, TableInfo.Column>(12);
        // As in podcastEpisodes, id is nullable and sits at position 1 of the key.
        _columnsDownloadPodcastEpisodes.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadPodcastEpisodes.put("podcastId", new TableInfo.Column("podcastId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadPodcastEpisodes.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadPodcastEpisodes.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadPodcastEpisodes.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadPodcastEpisodes.put("publishDate", new TableInfo.Column("publishDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadPodcastEpisodes.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadPodcastEpisodes.put("formattedDate", new TableInfo.Column("formattedDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadPodcastEpisodes.put("enclosure", new TableInfo.Column("enclosure", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadPodcastEpisodes.put("itunesAuthor", new TableInfo.Column("itunesAuthor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadPodcastEpisodes.put("itunesSubtitle", new TableInfo.Column("itunesSubtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadPodcastEpisodes.put("itunesSummary", new TableInfo.Column("itunesSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadPodcastEpisodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadPodcastEpisodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadPodcastEpisodes = new TableInfo("downloadPodcastEpisodes", _columnsDownloadPodcastEpisodes, _foreignKeysDownloadPodcastEpisodes, _indicesDownloadPodcastEpisodes);
        final TableInfo _existingDownloadPodcastEpisodes = TableInfo.read(db, "downloadPodcastEpisodes");
        if (!_infoDownloadPodcastEpisodes.equals(_existingDownloadPodcastEpisodes)) {
          return new RoomOpenHelper.ValidationResult(false, "downloadPodcastEpisodes(com.sollario.livesdk.data.entity.DownloadPodcastEpisodeEntity).\n"
                  + " Expected:\n" + _infoDownloadPodcastEpisodes + "\n"
                  + " Found:\n" + _existingDownloadPodcastEpisodes);
        }
        // Five web-view puzzle columns, every one NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsWebviewPuzzle = new HashMap<String, TableInfo.Column>(5);
        _columnsWebviewPuzzle.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // url is both NOT NULL and the key, so each address appears in at most one row.
        _columnsWebviewPuzzle.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebviewPuzzle.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebviewPuzzle.put("bookmarkStatus", new TableInfo.Column("bookmarkStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebviewPuzzle.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWebviewPuzzle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWebviewPuzzle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWebviewPuzzle = new TableInfo("webviewPuzzle", _columnsWebviewPuzzle, _foreignKeysWebviewPuzzle, _indicesWebviewPuzzle);
        final TableInfo _existingWebviewPuzzle = TableInfo.read(db, "webviewPuzzle");
        if (!_infoWebviewPuzzle.equals(_existingWebviewPuzzle)) {
          return new RoomOpenHelper.ValidationResult(false, "webviewPuzzle(com.sollario.livesdk.data.entity.WebviewPuzzleEntity).\n"
                  + " Expected:\n" + _infoWebviewPuzzle + "\n"
                  + " Found:\n" + _existingWebviewPuzzle);
        }
        // Reached only when all ten tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3185d0cfb4a041ea22d0713c72d5cb5d", "4575254f872d75326e0beebb3d9af63c");
    // Passes the context, the file name from the configuration and the callback built above. A
    // null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder configuration, so the SQLite implementation is chosen
    // there, not here.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes notify observers of queries. Both maps are empty because the
  // schema has no FTS shadow tables and no views.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the SQL table names exactly. A table left out here would change
    // without observers of queries on it being told.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "appConfig","article","bookmark","downloads","puzzles","receipt","podcastEpisodes","puzzlerPuzzles","downloadPodcastEpisodes","webviewPuzzle");
  }

  // Deletes every row of all ten tables in one transaction, then gives the file space back.
  // super.assertNotMainThread rejects a main-thread call unless the builder allowed main-thread
  // queries. AUTOINCREMENT counters survive the deletes: if downloads last used id 5, the first
  // download after clearing gets id 6.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // getWritableDatabase opens the file if it is not yet open, which runs the open callbacks
    // above first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through RoomDatabase, so Room's own transaction handling applies to
      // it.
      super.beginTransaction();
      // The deletion order does not matter, since no table has foreign keys.
      _db.execSQL("DELETE FROM `appConfig`");
      _db.execSQL("DELETE FROM `article`");
      _db.execSQL("DELETE FROM `bookmark`");
      _db.execSQL("DELETE FROM `downloads`");
      _db.execSQL("DELETE FROM `puzzles`");
      _db.execSQL("DELETE FROM `receipt`");
      _db.execSQL("DELETE FROM `podcastEpisodes`");
      _db.execSQL("DELETE FROM `puzzlerPuzzles`");
      _db.execSQL("DELETE FROM `downloadPodcastEpisodes`");
      _db.execSQL("DELETE FROM `webviewPuzzle`");
      // Success is marked only after all ten deletes. endTransaction in finally commits them, or
      // rolls every one back if this line was never reached.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint writes the write-ahead log back into the database file. The cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When a caller's transaction is still open, only
      // the rows are removed and the file keeps its size.
      if (!_db.inTransaction()) {
        // Rebuilds the file so that the space freed by the deletes is returned.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation declares it needs. Room
  // checks these lists against the converter instances given to the builder, which is how a
  // missing Converters instance gets reported.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Built fresh on each call and keyed by DAO interface, not by implementation class.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppConfigDao.class, AppConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ArticleDao.class, ArticleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DownloadsDao.class, DownloadsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PodcastDao.class, PodcastDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PuzzlesDao.class, PuzzlesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PuzzlerPuzzlesDao.class, PuzzlerPuzzlesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReceiptDao.class, ReceiptDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WebviewPuzzleDao.class, WebviewPuzzleDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty because none of the automatic migrations needs a spec class, so nothing has to be
  // supplied for them.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns one migration per version step, from 2 to 3 through 27 to 28, twenty-six in all. Room
  // chains them, so a file at version 5 runs the twenty-three steps from 5 to 28 in order.
  // autoMigrationSpecs is not read, because no step uses a spec.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // A new list is built on every call; Room picks which of these steps a given file needs.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_2_3_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_3_4_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_4_5_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_5_6_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_6_7_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_7_8_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_8_9_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_9_10_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_10_11_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_11_12_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_12_13_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_13_14_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_14_15_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_15_16_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_16_17_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_17_18_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_18_19_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_19_20_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_20_21_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_21_22_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_22_23_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_23_24_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_24_25_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_25_26_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_26_27_Impl());
    _autoMigrations.add(new LiveSdkDatabase_AutoMigration_27_28_Impl());
    return _autoMigrations;
  }

  // Fast path: once the field is set, the DAO is returned without locking. Otherwise the lock on
  // this database object is taken and the field checked again, so two threads racing on the first
  // call still end up sharing one AppConfigDao_Impl.
  @Override
  public AppConfigDao appConfigDao() {
    if (_appConfigDao != null) {
      return _appConfigDao;
    } else {
      // Every DAO accessor locks this same object, so the first creation of one DAO briefly holds
      // up the first creation of another.
      synchronized(this) {
        if(_appConfigDao == null) {
          // The DAO is built around this database instance.
          _appConfigDao = new AppConfigDao_Impl(this);
        }
        return _appConfigDao;
      }
    }
  }

  // Follows the same check, lock and recheck steps as appConfigDao, for the article DAO.
  @Override
  public ArticleDao articleDao() {
    if (_articleDao != null) {
      return _articleDao;
    } else {
      synchronized(this) {
        if(_articleDao == null) {
          _articleDao = new ArticleDao_Impl(this);
        }
        return _articleDao;
      }
    }
  }

  @Override
  public BookmarkDao bookmarkDao() {
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDao_Impl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  @Override
  public DownloadsDao downloadsDao() {
    if (_downloadsDao != null) {
      return _downloadsDao;
    } else {
      synchronized(this) {
        if(_downloadsDao == null) {
          _downloadsDao = new DownloadsDao_Impl(this);
        }
        return _downloadsDao;
      }
    }
  }

  @Override
  public PodcastDao podcastDao() {
    if (_podcastDao != null) {
      return _podcastDao;
    } else {
      synchronized(this) {
        if(_podcastDao == null) {
          _podcastDao = new PodcastDao_Impl(this);
        }
        return _podcastDao;
      }
    }
  }

  // puzzlesDao and puzzlerPuzzlesDao below are separate DAOs with separate fields, each created on
  // its own first call.
  @Override
  public PuzzlesDao puzzlesDao() {
    if (_puzzlesDao != null) {
      return _puzzlesDao;
    } else {
      synchronized(this) {
        if(_puzzlesDao == null) {
          _puzzlesDao = new PuzzlesDao_Impl(this);
        }
        return _puzzlesDao;
      }
    }
  }

  @Override
  public PuzzlerPuzzlesDao puzzlerPuzzlesDao() {
    if (_puzzlerPuzzlesDao != null) {
      return _puzzlerPuzzlesDao;
    } else {
      synchronized(this) {
        if(_puzzlerPuzzlesDao == null) {
          _puzzlerPuzzlesDao = new PuzzlerPuzzlesDao_Impl(this);
        }
        return _puzzlerPuzzlesDao;
      }
    }
  }

  @Override
  public ReceiptDao receiptDao() {
    if (_receiptDao != null) {
      return _receiptDao;
    } else {
      synchronized(this) {
        if(_receiptDao == null) {
          _receiptDao = new ReceiptDao_Impl(this);
        }
        return _receiptDao;
      }
    }
  }

  // Last accessor, using the same lazy pattern. Once _webviewPuzzleDao is set it is never reset,
  // so the instance lasts as long as this database object.
  @Override
  public WebviewPuzzleDao webviewPuzzleDao() {
    if (_webviewPuzzleDao != null) {
      return _webviewPuzzleDao;
    } else {
      synchronized(this) {
        if(_webviewPuzzleDao == null) {
          _webviewPuzzleDao = new WebviewPuzzleDao_Impl(this);
        }
        return _webviewPuzzleDao;
      }
    }
  }
}
