/*
 * Moves the database schema from version 14 to 15 by adding a nullable downloadUrl column to the
 * downloads table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_14_15_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_14_15_Impl() {
    super(14, 15);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Rows already in downloads get NULL for the new column.
    db.execSQL("ALTER TABLE `downloads` ADD COLUMN `downloadUrl` TEXT DEFAULT NULL");
  }
}
