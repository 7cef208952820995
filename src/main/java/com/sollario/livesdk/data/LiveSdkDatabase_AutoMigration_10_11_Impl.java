/*
 * Moves the database schema from version 10 to 11 by adding a required bookmarkType text column to
 * the article table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_10_11_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_10_11_Impl() {
    super(10, 11);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // SQLite rejects an added NOT NULL column that has no default, so every existing article row
    // gets an empty string here.
    db.execSQL("ALTER TABLE `article` ADD COLUMN `bookmarkType` TEXT NOT NULL DEFAULT ''");
  }
}
