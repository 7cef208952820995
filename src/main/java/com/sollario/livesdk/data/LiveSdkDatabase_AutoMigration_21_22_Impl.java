/*
 * Moves the database schema from version 21 to 22 by adding one column to appConfig and one to
 * bookmark.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_21_22_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_21_22_Impl() {
    super(21, 22);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `appConfig` ADD COLUMN `searchOptionsOverride` TEXT DEFAULT NULL");
    // NOT NULL needs the default here, so existing bookmarks get an empty json string rather than
    // NULL.
    db.execSQL("ALTER TABLE `bookmark` ADD COLUMN `json` TEXT NOT NULL DEFAULT ''");
  }
}
