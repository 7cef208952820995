/*
 * Builds database files the way older app versions left them, then opens them with the current
 * LiveSdkDatabase. Room runs the migrations on open and checks the result against the current
 * schema. version2Database writes the version 2 tables and one stored config row by hand. The
 * second test first takes that file to version 7 with the generated auto-migrations and stores
 * articles in it, then lets the current build carry it the rest of the way. open registers
 * Converters with a Gson parser through addTypeConverter, so the stored JSON columns can be read
 * back.
 */
package com.sollario.livesdk.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.sollario.livesdk.data.entity.typeConverters.Converters
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.util.GsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MigrationTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** A version 2 database file, as the app then made it. */
    private fun version2Database(name: String): File {
        // Any file left from an earlier run is deleted, so each test starts from a fresh version 2
        // database; the parent folder is created first so the file can be opened there.
        val file = context.getDatabasePath(name).apply { parentFile?.mkdirs(); delete() }
        // The two tables a version 2 database holds, with a stored config from then.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE `appConfig` (`id` INTEGER, " +
                "`app` TEXT, `settings` TEXT, `subscriptions` TEXT, `puzzles` TEXT, `replica` TEXT, `footer` TEXT, `tabs` TEXT, " +
                "`archive` TEXT, `language` TEXT, `media` TEXT, `video` TEXT, `advertising` TEXT, `menu` TEXT, `sections` TEXT, " +
                "`tabspwa` TEXT, `podcasts` TEXT, `fonts` TEXT, `editionrules` TEXT, `masthead` TEXT, `header` TEXT, `kiosk` TEXT, " +
                "`apprating` TEXT, PRIMARY KEY(`id`))")
            old.execSQL("CREATE TABLE `podcastEpisodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `podcastId` INTEGER, " +
                "`title` TEXT NOT NULL, `description` TEXT NOT NULL, `time` TEXT NOT NULL, `publishDate` TEXT NOT NULL, " +
                "`imageUrl` TEXT NOT NULL, `formattedDate` TEXT NOT NULL)")
            // As that version's converters wrote it: absent parts as the text "null", lists as "[]".
            old.execSQL("INSERT INTO appConfig VALUES (1, ?, " + (2..22).joinToString(", ") { if (it in listOf(7, 8, 10, 14, 15)) "'[]'" else "'null'" } + ")",
                arrayOf("""{"guid":"app-1","name":"Old"}"""))
            // Setting the version to 2 makes the current build treat the file as an old database
            // to upgrade, not a new one to create.
            old.version = 2
        }
        return file
    }

    /**
     * Passing an absolute path as the name opens this exact file rather than a name inside the
     * default databases folder.
     */
    private fun open(file: File) = Room.databaseBuilder(context, LiveSdkDatabase::class.java, file.absolutePath)
        .addTypeConverter(Converters(GsonParser(Gson())))
        .build()

    @Test
    fun version2DatabaseMigratesTo28AndMatchesTheCreatedSchema() = runBlocking {
        val file = version2Database("live-sdk-v2.db")
        // Opening runs the 26 auto-migrations, then Room checks the result against the version 28 schema.
        val db = open(file)
        try {
            val repository = AppConfigRepositoryImpl(db.appConfigDao(), SollaRioApi(context), AppConfigEntityMapper())
            // Columns added after version 2 are NULL in the migrated row and still read back.
            val config = repository.getAppConfigFromStore()
            // The JSON bound in version2Database comes back as the app's guid.
            assertEquals("app-1", config?.app?.guid)
            // The NULL in this newer column maps to an empty list, not to null.
            assertEquals(emptyList<String>(), config?.searchOptionsOverride)
            // Confirms the file was upgraded to version 28 and not merely read.
            assertEquals(28, db.openHelper.readableDatabase.version)
        } finally {
            db.close()
        }
    }

    @Test
    fun version7DatabaseKeepsItsStoredArticlesThroughTheMigrationTo28() = runBlocking {
        val file = version2Database("live-sdk-v7.db")
        // Brought to version 7 as the app then did, with two articles of a feed stored.
        val callback = object : SupportSQLiteOpenHelper.Callback(7) {
            // onCreate stays empty because the file already exists at version 2, so only onUpgrade
            // runs.
            override fun onCreate(db: SupportSQLiteDatabase) {}
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) =
                listOf(LiveSdkDatabase_AutoMigration_2_3_Impl(), LiveSdkDatabase_AutoMigration_3_4_Impl(), LiveSdkDatabase_AutoMigration_4_5_Impl(),
                    LiveSdkDatabase_AutoMigration_5_6_Impl(), LiveSdkDatabase_AutoMigration_6_7_Impl()).forEach { it.migrate(db) }
        }
        FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(context).name(file.absolutePath).callback(callback).build())
            .apply {
                // The first use of writableDatabase triggers the upgrade to 7. Each insert fills
                // only articleId and the feed guid, and the test expects the later migrations to
                // build keys from the two, so "a-1" and "feed-news" give "a-1feed-news".
                for (id in listOf("a-1", "a-2")) {
                    writableDatabase.execSQL("INSERT INTO article (articleId, articleFeedGuid, articleHeadline, videos, entitlements, images, bookmarkStatus) VALUES (?, 'feed-news', ?, '[]', '[]', '[]', 0)", arrayOf(id, "Headline $id"))
                }
            }.close()

        val db = open(file)
        try {
            // The keys are sorted because this test checks what is stored, not the order the DAO
            // returns.
            assertEquals(listOf("a-1feed-news", "a-2feed-news"), db.articleDao().getArticlesForFeed("feed-news").map { it.uniqueKey }.sorted())
        } finally {
            db.close()
        }
    }
}
