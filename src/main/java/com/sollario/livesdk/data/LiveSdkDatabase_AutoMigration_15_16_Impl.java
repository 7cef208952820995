/*
 * Moves the database schema from version 15 to 16 by adding a nullable category column to the
 * article table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_15_16_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_15_16_Impl() {
    super(15, 16);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Existing articles keep NULL here, since no value is copied in.
    db.execSQL("ALTER TABLE `article` ADD COLUMN `category` TEXT DEFAULT NULL");
  }
}
