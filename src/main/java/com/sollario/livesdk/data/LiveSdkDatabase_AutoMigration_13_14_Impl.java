/*
 * Moves the database schema from version 13 to 14 by creating the puzzlerPuzzles table, keyed by
 * puzzleid, and changes no existing table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_13_14_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_13_14_Impl() {
    super(13, 14);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // IF NOT EXISTS turns this into a no-op when a table of that name is already present, whatever
    // its columns.
    db.execSQL("CREATE TABLE IF NOT EXISTS `puzzlerPuzzles` (`name` TEXT, `puzzleid` TEXT NOT NULL, `url` TEXT, `zipname` TEXT, `thumbnail` TEXT, `bookmarkStatus` INTEGER NOT NULL, `date` TEXT, PRIMARY KEY(`puzzleid`))");
  }
}
