/*
 * Runs a text search over one edition when the keyboard's search action fires. It loads the
 * edition mEditionGuid, fetches the JSON at the edition's url, and keeps each entry of its pages
 * array whose text contains the trimmed query, ignoring case. The results go to a SearchAdapter,
 * and a tap on a row reads its position tag to open the loaded edition at that page. mEditionGuid
 * must be set before searching, and only a search sets mEdition, so taps open the edition of the
 * last search.
 */
package com.sollario.readerui.fragment

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.SearchAdapter
import org.json.JSONException
import org.json.JSONObject

/**
 * Searches the pages of the edition mEditionGuid for the words typed: each page whose text holds
 * them is listed; a tap opens the edition on that page.
 */
open class SearchFragment : BaseFragment() {

    var mEditionGuid: String? = null
    protected var mEdition: PageCollection? = null
    protected var mAdapter: SearchAdapter? = null

    override fun getLayout(): Int {
        return R.layout.ps_fragment_search
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        // Rows carry their list position under tag_metaPosition; a row without an Int tag gives
        // null and opens nothing.
        mAdapter = SearchAdapter({ view -> openResult(view.getTag(R.id.tag_metaPosition) as? Int) }, null, null)
        mAdapter?.mTitlePrefix = getString(R.string.ps_prefixes_library_page)
        rootView?.findViewById<RecyclerView>(R.id.ps_search_results)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        val query = rootView?.findViewById<EditText>(R.id.ps_search_query)
        // Only the keyboard's search action runs a search and consumes the event. Other actions
        // return false, so default handling goes on.
        query?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(query.text.toString())
                true
            } else false
        }
    }

    /** Lists the pages of the edition whose text holds the query (ignoring case). */
    open fun search(query: String) {
        // Each search loads the edition and its page text again; nothing is kept between searches.
        val contentManager = ReaderManagerInstance.getInstance().contentManager
        contentManager.getEdition(mEditionGuid, object : IContentManager.IContentListener<PageCollection> {
            override fun deliverContent(edition: PageCollection?) {
                mEdition = edition
                // The publication guid is set on each search, so rows refer to the edition just
                // loaded.
                mAdapter?.mPublicationGuid = edition?.publicationId
                contentManager.getStringFromUrl(edition?.url, object : IContentManager.IContentListener<String> {
                    override fun deliverContent(json: String?) {
                        val results = ArrayList<SearchResult>()
                        val pages = try {
                            // A null body is read as an empty object, which yields no pages and an
                            // empty result list. Malformed JSON instead reports an UNKNOWN error
                            // and returns before the adapter is updated.
                            JSONObject(json ?: "{}").optJSONArray("pages")
                        } catch (e: JSONException) {
                            NewsstandManager.reportError(ContentException(ContentException.Reason.UNKNOWN, TAG))
                            return
                        }
                        // A missing pages array counts as zero pages, so pages!! below runs only
                        // when the array exists.
                        for (i in 0 until (pages?.length() ?: 0)) {
                            val page = pages!!.getJSONObject(i)
                            val text = page.optString("text")
                            // A blank query matches nothing. For example, the query " Budget " is
                            // trimmed and compared case-insensitively, so it matches the page text
                            // "The budget plan".
                            if (query.isNotBlank() && text.contains(query.trim(), ignoreCase = true)) {
                                results.add(SearchResult().apply {
                                    id = edition?.editionGuid
                                    editionGuid = edition?.editionGuid
                                    // If pnum is missing or not a number, the page number falls
                                    // back to the 1-based index, so the third entry becomes page
                                    // 3.
                                    pageNum = page.optString("pnum").toIntOrNull() ?: (i + 1)
                                    displayName = edition?.name
                                    this.text = text
                                    // Without an edition, lastModified defaults to 0.
                                    lastModified = edition?.lastModified ?: 0L
                                })
                            }
                        }
                        // The adapter receives the full result list, which is empty when nothing
                        // matched.
                        mAdapter?.setItems(results)
                    }

                    override fun failed(exception: ContentException?) {
                        NewsstandManager.reportError(exception ?: ContentException(ContentException.Reason.UNKNOWN, TAG))
                    }
                })
            }

            override fun failed(exception: ContentException?) {
                NewsstandManager.reportError(exception ?: ContentException(ContentException.Reason.UNKNOWN, TAG))
            }
        })
    }

    /** Opens the edition in the reader on the page of the result at this position. */
    protected open fun openResult(position: Int?) {
        // Returns without opening anything when the position is null or outside the current items.
        val result = position?.let { mAdapter?.items?.getOrNull(it) } ?: return
        val readerManager = ReaderManagerInstance.getInstance()
        val options = ContentOptions()
        options.activityClass = readerManager.classManager.pageBrowserClass
        options.pageNum = result.pageNum
        // Opens mEdition from the last search, setting only the page number and no page id.
        readerManager.loadReader(activity, mEdition, options, null)
    }

    companion object {
        /**
         * Passed along with the UNKNOWN ContentExceptions built in this fragment.
         */
        val TAG: String = SearchFragment::class.java.simpleName
    }
}
