/*
 * Moves the database schema from version 2 to 3 by creating the article table, keyed by articleId
 * alone.
 */
package com.sollario.livesdk.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class LiveSdkDatabase_AutoMigration_2_3_Impl extends Migration {
  public LiveSdkDatabase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // articleId, articleFeedGuid, articleHeadline and bookmarkStatus are NOT NULL with no default,
    // so inserts must set them; the step from 7 to 8 later rebuilds this table with a different
    // key.
    db.execSQL("CREATE TABLE IF NOT EXISTS `article` (`articleId` TEXT NOT NULL, `articleFeedGuid` TEXT NOT NULL, `articleHeadline` TEXT NOT NULL, `imageURL` TEXT, `publishedDate` TEXT, `audio` TEXT, `author` TEXT, `videos` TEXT, `entitlements` TEXT, `shareLink` TEXT, `contentAccessLevel` TEXT, `textDescription` TEXT, `description` TEXT, `bookmarkStatus` INTEGER NOT NULL, `images` TEXT, PRIMARY KEY(`articleId`))");
  }
}
