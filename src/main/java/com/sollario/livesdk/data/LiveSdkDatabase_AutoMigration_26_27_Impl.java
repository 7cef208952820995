/*
 * Moves the database schema from version 26 to 27 by adding a required integer timestamp column to
 * the bookmark table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_26_27_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_26_27_Impl() {
    super(26, 27);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // NOT NULL needs the default, so each existing bookmark gets timestamp 0.
    db.execSQL("ALTER TABLE `bookmark` ADD COLUMN `timestamp` INTEGER NOT NULL DEFAULT 0");
  }
}
