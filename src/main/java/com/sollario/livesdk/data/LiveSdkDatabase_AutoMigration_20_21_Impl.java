/*
 * Moves the database schema from version 20 to 21 by adding a nullable authorEmail column to the
 * article table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_20_21_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_20_21_Impl() {
    super(20, 21);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Existing articles get NULL in the new column.
    db.execSQL("ALTER TABLE `article` ADD COLUMN `authorEmail` TEXT DEFAULT NULL");
  }
}
