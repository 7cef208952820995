/*
 * Moves the database schema from version 17 to 18 by adding a nullable mycontent column to the
 * appConfig table.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_17_18_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_17_18_Impl() {
    super(17, 18);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Stored appConfig rows get NULL in mycontent.
    db.execSQL("ALTER TABLE `appConfig` ADD COLUMN `mycontent` TEXT DEFAULT NULL");
  }
}
