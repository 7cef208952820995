/*
 * Moves the database schema from version 18 to 19 by creating the webviewPuzzle table, whose rows
 * are keyed by url.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_18_19_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_18_19_Impl() {
    super(18, 19);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Every column is NOT NULL with no default, so each insert must supply all five values, and a
    // repeated url conflicts on the key.
    db.execSQL("CREATE TABLE IF NOT EXISTS `webviewPuzzle` (`name` TEXT NOT NULL, `url` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `bookmarkStatus` INTEGER NOT NULL, `date` TEXT NOT NULL, PRIMARY KEY(`url`))");
  }
}
