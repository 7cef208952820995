/*
 * Moves the database schema from version 24 to 25 by adding a nullable subheadline column to the
 * article table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_24_25_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_24_25_Impl() {
    super(24, 25);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Existing articles get NULL in subheadline.
    db.execSQL("ALTER TABLE `article` ADD COLUMN `subheadline` TEXT DEFAULT NULL");
  }
}
