/*
 * Moves the database schema from version 9 to 10 by adding a nullable byline column to the article
 * table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_9_10_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_9_10_Impl() {
    super(9, 10);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Existing articles get NULL in byline.
    db.execSQL("ALTER TABLE `article` ADD COLUMN `byline` TEXT DEFAULT NULL");
  }
}
