/*
 * Moves the database schema from version 11 to 12 by adding a nullable authorImage column to the
 * article table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_11_12_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_11_12_Impl() {
    super(11, 12);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Because the column declares a default, existing articles get an empty string rather than
    // NULL.
    db.execSQL("ALTER TABLE `article` ADD COLUMN `authorImage` TEXT DEFAULT ''");
  }
}
