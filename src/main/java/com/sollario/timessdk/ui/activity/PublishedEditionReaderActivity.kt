package com.sollario.timessdk.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.ui.fragment.withtoolbar.PublishedEditionsWithToolbarFragment

/**
 * Shows a published edition under the reader's toolbars: the edition the intent asks for (arg_edition_id),
 * at its page (arg_page_num / arg_page_id), opened from the device or downloaded first.
 */
open class PublishedEditionReaderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reader_sdk_activity_fragment_holder)
        if (savedInstanceState == null) {
            val reader = PublishedEditionsWithToolbarFragment()
            reader.arguments = intent.extras ?: Bundle()
            supportFragmentManager.beginTransaction().replace(R.id.reader_fragment_target, reader).commit()
        }
    }

    /** The fragment that shows an article's media (gallery, video). */
    protected open fun getArticleMediaFragment(): BaseFragment? = null
}
