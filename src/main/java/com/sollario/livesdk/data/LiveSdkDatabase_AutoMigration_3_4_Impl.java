/*
 * Moves the database schema from version 3 to 4: podcastEpisodes gains four nullable text columns,
 * article gains a nullable real audioLength, and a bookmark table keyed by articleId is created.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_3_4_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_3_4_Impl() {
    super(3, 4);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // SQLite's ADD COLUMN takes a single column per statement, so each column needs its own ALTER;
    // existing episodes get NULL in all four.
    db.execSQL("ALTER TABLE `podcastEpisodes` ADD COLUMN `enclosure` TEXT DEFAULT NULL");
    db.execSQL("ALTER TABLE `podcastEpisodes` ADD COLUMN `itunesAuthor` TEXT DEFAULT NULL");
    db.execSQL("ALTER TABLE `podcastEpisodes` ADD COLUMN `itunesSubtitle` TEXT DEFAULT NULL");
    db.execSQL("ALTER TABLE `podcastEpisodes` ADD COLUMN `itunesSummary` TEXT DEFAULT NULL");
    db.execSQL("ALTER TABLE `article` ADD COLUMN `audioLength` REAL DEFAULT NULL");
    // At this version the table holds only the key column; later steps add columns to it.
    db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`articleId` TEXT NOT NULL, PRIMARY KEY(`articleId`))");
  }
}
