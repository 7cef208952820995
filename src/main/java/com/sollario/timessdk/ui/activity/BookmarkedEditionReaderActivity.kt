package com.sollario.timessdk.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sollario.reader_sdk.R
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader

/**
 * Shows the bookmarked template pages in the bookmarks reader, opened at the page the intent names
 * (currentpageid).
 */
open class BookmarkedEditionReaderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reader_sdk_activity_fragment_holder)
        if (savedInstanceState == null) {
            val reader = BookmarkReader()
            reader.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.reader_fragment_target, reader).commit()
        }
    }
}
