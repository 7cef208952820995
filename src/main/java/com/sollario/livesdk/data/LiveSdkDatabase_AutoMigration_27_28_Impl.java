/*
 * Moves the database schema from version 27 to 28 by adding a nullable guid column to the
 * podcastEpisodes table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_27_28_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_27_28_Impl() {
    super(27, 28);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Episodes already stored get NULL for guid.
    db.execSQL("ALTER TABLE `podcastEpisodes` ADD COLUMN `guid` TEXT DEFAULT NULL");
  }
}
