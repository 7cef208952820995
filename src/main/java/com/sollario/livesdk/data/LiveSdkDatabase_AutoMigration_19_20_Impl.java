/*
 * Moves the database schema from version 19 to 20 by adding a nullable localisation column to the
 * appConfig table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_19_20_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_19_20_Impl() {
    super(19, 20);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Existing appConfig rows read NULL in this column.
    db.execSQL("ALTER TABLE `appConfig` ADD COLUMN `localisation` TEXT DEFAULT NULL");
  }
}
