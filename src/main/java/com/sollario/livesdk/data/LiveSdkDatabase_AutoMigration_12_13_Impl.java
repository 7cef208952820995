/*
 * Moves the database schema from version 12 to 13 by adding a nullable twitterHandle column to the
 * article table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_12_13_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_12_13_Impl() {
    // Room picks this step when an opened database is at version 12 and the target is higher.
    super(12, 13);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Existing articles hold NULL in the new column.
    db.execSQL("ALTER TABLE `article` ADD COLUMN `twitterHandle` TEXT DEFAULT NULL");
  }
}
