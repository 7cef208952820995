/*
 * Moves the database schema from version 4 to 5. It adds nullable configId and cardInfo columns to
 * appConfig and article, then creates the downloads, puzzles and receipt tables. The new tables do
 * not depend on the altered ones.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_4_5_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_4_5_Impl() {
    super(4, 5);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `appConfig` ADD COLUMN `configId` TEXT DEFAULT NULL");
    db.execSQL("ALTER TABLE `article` ADD COLUMN `cardInfo` TEXT DEFAULT NULL");
    // AUTOINCREMENT lets inserts leave id unset, while status is a required integer with no
    // default.
    db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uri` TEXT, `fileName` TEXT, `description` TEXT, `status` INTEGER NOT NULL, `downloadType` TEXT, `author` TEXT)");
    // Puzzle rows are keyed by the text key column, so a second insert with the same key
    // conflicts.
    db.execSQL("CREATE TABLE IF NOT EXISTS `puzzles` (`name` TEXT, `key` TEXT NOT NULL, `contentType` TEXT, `shortDescription` TEXT, `longDescription` TEXT, `platform` TEXT, `images` TEXT, `screenshots` TEXT, `categories` TEXT, `technologies` TEXT, `bookmarkStatus` INTEGER NOT NULL, `date` TEXT, PRIMARY KEY(`key`))");
    // Each of the eleven receipt columns is NOT NULL with no default, so a receipt row must carry
    // every value. purchaseTime, purchaseState, quantity, autoRenewing and acknowledged are stored
    // as integers.
    db.execSQL("CREATE TABLE IF NOT EXISTS `receipt` (`receiptId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `packageName` TEXT NOT NULL, `productId` TEXT NOT NULL, `purchaseTime` INTEGER NOT NULL, `purchaseState` INTEGER NOT NULL, `purchaseToken` TEXT NOT NULL, `obfuscatedAccountId` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `autoRenewing` INTEGER NOT NULL, `acknowledged` INTEGER NOT NULL, PRIMARY KEY(`receiptId`))");
  }
}
