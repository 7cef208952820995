package com.sollario.timessdk.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.ui.fragment.reader.PublishedTemplateReader
import com.sollario.timessdk.ui.fragment.reader.TemplateReader

/**
 * Shows a published edition (handed over by the courier) in its template reader, at the page the
 * intent asks for (arg_page_id / arg_page_num).
 */
open class PublishedEditionReaderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reader_sdk_activity_fragment_holder)
        if (savedInstanceState == null) {
            val bundle = Bundle()
            intent.extras?.let { bundle.putAll(it) }
            ReaderManagerInstance.getInstance().courierManager.obtainObjectFromIntent(intent)?.let {
                ReaderManagerInstance.getInstance().courierManager.passObjectViaBundle(bundle, it, "edition")
            }
            val reader = getReaderFragment()
            reader.arguments = bundle
            supportFragmentManager.beginTransaction().replace(R.id.reader_fragment_target, reader).commit()
        }
    }

    /** The reader the intent names (arg_fragment_class), else the published template reader. */
    protected open fun getReaderFragment(): TemplateReader = intent.getStringExtra("arg_fragment_class")
        ?.let { supportFragmentManager.fragmentFactory.instantiate(classLoader, it) as? TemplateReader }
        ?: PublishedTemplateReader()

    /** The fragment that shows an article's media (gallery, video). */
    protected open fun getArticleMediaFragment(): BaseFragment? = null
}
