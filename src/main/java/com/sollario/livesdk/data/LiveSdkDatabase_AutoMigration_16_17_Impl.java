/*
 * Moves the database schema from version 16 to 17 in two statements: downloads gains a nullable
 * metadata column, and a new downloadPodcastEpisodes table is created.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_16_17_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_16_17_Impl() {
    super(16, 17);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Download rows already stored get NULL metadata.
    db.execSQL("ALTER TABLE `downloads` ADD COLUMN `metadata` TEXT DEFAULT NULL");
    // With id as INTEGER PRIMARY KEY, SQLite assigns the next id when a row is inserted with a
    // null id, and AUTOINCREMENT keeps ids of deleted rows from being reused.
    db.execSQL("CREATE TABLE IF NOT EXISTS `downloadPodcastEpisodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `podcastId` INTEGER, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `time` TEXT NOT NULL, `publishDate` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `formattedDate` TEXT NOT NULL, `enclosure` TEXT, `itunesAuthor` TEXT, `itunesSubtitle` TEXT, `itunesSummary` TEXT)");
  }
}
