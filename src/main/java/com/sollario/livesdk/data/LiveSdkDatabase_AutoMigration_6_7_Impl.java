/*
 * Moves the database schema from version 6 to 7 by adding a nullable integer itemIndex column to
 * the article table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_6_7_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_6_7_Impl() {
    super(6, 7);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Existing articles get NULL for itemIndex.
    db.execSQL("ALTER TABLE `article` ADD COLUMN `itemIndex` INTEGER DEFAULT NULL");
  }
}
