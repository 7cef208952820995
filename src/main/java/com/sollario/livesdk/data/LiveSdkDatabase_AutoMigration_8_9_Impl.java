/*
 * Steps the database schema from version 8 to 9 without running any SQL.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_8_9_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_8_9_Impl() {
    super(8, 9);
  }

  /**
   * Nothing runs here, so only the stored version number changes.
   */
  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
  }
}
