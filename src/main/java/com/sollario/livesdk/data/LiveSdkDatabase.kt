/*
 * Declares the SDK's Room database: ten entity tables, schema version 28, and one automatic
 * migration for each step from 2 to 28. A store at any version from 2 upward reaches 28 by running
 * those steps in order. LiveSdkDatabase_Impl supplies the table SQL, the schema checks and the DAO
 * instances. Changing an entity's columns means raising the version and adding the next migration
 * step, so that the stored schema and the expected one stay equal.
 */
package com.sollario.livesdk.data

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.sollario.livesdk.data.dao.AppConfigDao
import com.sollario.livesdk.data.dao.ArticleDao
import com.sollario.livesdk.data.dao.BookmarkDao
import com.sollario.livesdk.data.dao.DownloadsDao
import com.sollario.livesdk.data.dao.PodcastDao
import com.sollario.livesdk.data.dao.PuzzlerPuzzlesDao
import com.sollario.livesdk.data.dao.PuzzlesDao
import com.sollario.livesdk.data.dao.ReceiptDao
import com.sollario.livesdk.data.dao.WebviewPuzzleDao
import com.sollario.livesdk.data.entity.AppConfigEntity
import com.sollario.livesdk.data.entity.ArticleEntity
import com.sollario.livesdk.data.entity.BookmarkEntity
import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.livesdk.data.entity.DownloadPodcastEpisodeEntity
import com.sollario.livesdk.data.entity.PodcastEpisodeEntity
import com.sollario.livesdk.data.entity.ReceiptEntity
import com.sollario.livesdk.data.entity.WebviewPuzzleEntity
import com.sollario.livesdk.data.entity.typeConverters.Converters
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.data.model.PuzzleItem

/**
 * The live SDK's local store. Converters takes a JsonParser, so the builder must be given an
 * instance with addTypeConverter.
 */
@Database(
    entities = [
        AppConfigEntity::class,
        ArticleEntity::class,
        BookmarkEntity::class,
        DownloadEntity::class,
        Puzzle::class,
        ReceiptEntity::class,
        PodcastEpisodeEntity::class,
        PuzzleItem::class,
        DownloadPodcastEpisodeEntity::class,
        WebviewPuzzleEntity::class
    ],
    version = 28,
    autoMigrations = [
        AutoMigration(from = 2, to = 3),
        AutoMigration(from = 3, to = 4),
        AutoMigration(from = 4, to = 5),
        AutoMigration(from = 5, to = 6),
        AutoMigration(from = 6, to = 7),
        AutoMigration(from = 7, to = 8),
        AutoMigration(from = 8, to = 9),
        AutoMigration(from = 9, to = 10),
        AutoMigration(from = 10, to = 11),
        AutoMigration(from = 11, to = 12),
        AutoMigration(from = 12, to = 13),
        AutoMigration(from = 13, to = 14),
        AutoMigration(from = 14, to = 15),
        AutoMigration(from = 15, to = 16),
        AutoMigration(from = 16, to = 17),
        AutoMigration(from = 17, to = 18),
        AutoMigration(from = 18, to = 19),
        AutoMigration(from = 19, to = 20),
        AutoMigration(from = 20, to = 21),
        AutoMigration(from = 21, to = 22),
        AutoMigration(from = 22, to = 23),
        AutoMigration(from = 23, to = 24),
        AutoMigration(from = 24, to = 25),
        AutoMigration(from = 25, to = 26),
        AutoMigration(from = 26, to = 27),
        AutoMigration(from = 27, to = 28)
    ]
)
/**
 * Declared at database scope, so these conversions reach every DAO and entity here.
 * getRequiredTypeConverters in LiveSdkDatabase_Impl lists which DAOs need them.
 */
@TypeConverters(Converters::class)
abstract class LiveSdkDatabase : RoomDatabase() {
    // Each accessor returns one DAO per database instance. It is created on the first call and
    // reused afterwards, as LiveSdkDatabase_Impl shows.
    abstract fun appConfigDao(): AppConfigDao
    abstract fun articleDao(): ArticleDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun downloadsDao(): DownloadsDao
    abstract fun podcastDao(): PodcastDao
    abstract fun puzzlesDao(): PuzzlesDao
    abstract fun puzzlerPuzzlesDao(): PuzzlerPuzzlesDao
    abstract fun receiptDao(): ReceiptDao
    // This is the last of nine DAOs. A new DAO needs an accessor here and a matching entry in the
    // Impl's converter map.
    abstract fun webviewPuzzleDao(): WebviewPuzzleDao
}
