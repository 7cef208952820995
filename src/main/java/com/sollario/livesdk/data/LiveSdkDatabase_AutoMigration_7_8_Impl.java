/*
 * Moves the database schema from version 7 to 8. bookmark gains a bookmarkType column, and article
 * is rebuilt so a new text column, unique, becomes its primary key in place of articleId. SQLite's
 * ALTER TABLE cannot change a primary key, so the code creates a copy, fills it, drops the
 * original and renames the copy into place.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_7_8_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_7_8_Impl() {
    super(7, 8);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // The column stays nullable, but existing bookmarks get an empty string from the default.
    db.execSQL("ALTER TABLE `bookmark` ADD COLUMN `bookmarkType` TEXT DEFAULT ''");
    // Here articleId, articleFeedGuid and articleHeadline become nullable, and only unique and
    // bookmarkStatus stay required. Because unique is the key, every joined value must differ; for
    // example, id 42 with guid feedA yields 42feedA.
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_article` (`unique` TEXT NOT NULL DEFAULT '', `articleId` TEXT, `articleFeedGuid` TEXT, `articleHeadline` TEXT, `imageURL` TEXT, `publishedDate` TEXT, `audio` TEXT, `audioLength` REAL, `author` TEXT, `itemIndex` INTEGER, `videos` TEXT, `entitlements` TEXT, `shareLink` TEXT, `contentAccessLevel` TEXT, `textDescription` TEXT, `description` TEXT, `bookmarkStatus` INTEGER NOT NULL, `images` TEXT, `cardInfo` TEXT, PRIMARY KEY(`unique`))");
    // Each copied row's unique joins its article id and feed guid, as the app keys its rows.
    db.execSQL("INSERT INTO `_new_article` (`unique`,`articleId`,`articleFeedGuid`,`articleHeadline`,`imageURL`,`publishedDate`,`audio`,`audioLength`,`author`,`itemIndex`,`videos`,`entitlements`,`shareLink`,`contentAccessLevel`,`textDescription`,`description`,`bookmarkStatus`,`images`,`cardInfo`) SELECT `articleId` || `articleFeedGuid`,`articleId`,`articleFeedGuid`,`articleHeadline`,`imageURL`,`publishedDate`,`audio`,`audioLength`,`author`,`itemIndex`,`videos`,`entitlements`,`shareLink`,`contentAccessLevel`,`textDescription`,`description`,`bookmarkStatus`,`images`,`cardInfo` FROM `article`");
    // The old table is dropped only after the copy, so no rows are lost, and dropping it frees the
    // name article for the rename that follows.
    db.execSQL("DROP TABLE `article`");
    db.execSQL("ALTER TABLE `_new_article` RENAME TO `article`");
  }
}
