/*
 * Steps the database schema from version 22 to 23 without running any SQL.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_22_23_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_22_23_Impl() {
    super(22, 23);
  }

  /**
   * With an empty body, only the recorded version number advances and every table keeps its shape.
   */
  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
  }
}
