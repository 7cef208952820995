/*
 * Steps the database schema from version 25 to 26 without running any SQL.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_25_26_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_25_26_Impl() {
    super(25, 26);
  }

  /**
   * Nothing runs here, so only the stored version number changes.
   */
  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
  }
}
