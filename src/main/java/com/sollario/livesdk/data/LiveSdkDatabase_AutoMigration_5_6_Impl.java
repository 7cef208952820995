/*
 * Steps the database schema from version 5 to 6 without running any SQL.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_5_6_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  /**
   * The empty body leaves every table as it was, and only the version advances.
   */
  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
  }
}
