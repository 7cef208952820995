/*
 * Turns the edition.json that BasicParser keeps in mRootJson into a TemplateEdition: Gson first
 * maps it onto the private EditionJson shape, and the fields are then copied across. Callers set
 * extras, and optionally contentModel, before calling parse. The extras supply the url, the
 * publication guid, a name override and content_dir. contentModel lets each template page point at
 * its downloaded HTML file. Every page is stamped with the edition's guid, publication guid, date
 * and folder.
 */
package com.sollario.timessdk.data.parser.published

import android.os.Bundle
import com.google.gson.Gson
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.timessdk.data.model.PublishedEditionContentModel

/**
 * Reads a published edition's edition.json into a TemplateEdition with its sections and template
 * pages. The extras give the edition's url, publication guid, local folder (content_dir) and name;
 * a template page's url becomes the local file of its template (templateName + ".html" in the
 * content model).
 */
class PublishedEditionParser(private val editionRules: HashMap<String, Any>?) : BasicParser<TemplateEdition>() {
    /**
     * When this is null, no page url is rewritten and each page keeps the url from the JSON.
     */
    var contentModel: PublishedEditionContentModel? = null
    var extras: Bundle = Bundle()

    private class EditionJson {
        var id: String? = null
        var name: String? = null
        var date: String? = null
        var image: String? = null
        var lastModified: Long = 0
        var cache: Long = 0
        var sections: List<TemplateSection>? = null
        var pages: List<TemplatePage>? = null
    }

    override fun parse(input: Any?, position: Int): TemplateEdition? {
        super.parse(input, position)
        // Returns null when the base parse left no root JSON.
        val json = mRootJson ?: return null
        // The root is serialised again and read by Gson; fields missing from the JSON keep the
        // EditionJson defaults, so lastModified and cache become 0 and the lists become empty
        // below.
        val parsed = Gson().fromJson(json.toString(), EditionJson::class.java)
        val contentDir = extras.getString("content_dir")
        val edition = TemplateEdition()
        edition.id = parsed.id
        // The JSON id serves as both the id and the edition guid.
        edition.editionGuid = parsed.id
        edition.pubGuid = extras.getString("pub_guid")
        edition.url = extras.getString("url")
        // A name in the extras takes precedence over the name in the JSON.
        edition.name = extras.getString("name") ?: parsed.name
        edition.date = parsed.date
        edition.image = parsed.image
        edition.lastModified = parsed.lastModified
        edition.cache = parsed.cache
        edition.pageType = "template"
        edition.sections = parsed.sections ?: ArrayList()
        val pages = parsed.pages ?: ArrayList()
        for (page in pages) {
            page.editionGuid = edition.editionGuid
            page.pubGuid = edition.pubGuid
            page.date = edition.date
            page.contentDir = contentDir
            // Records the template name only when none was recorded, so an existing
            // originalTemplateName is kept.
            if (page.originalTemplateName == null) page.originalTemplateName = page.templateName
            page.fullArticles?.forEach { it.editionGuid = edition.editionGuid }
            // Webview pages keep their url. For other pages, for example with templateName
            // "front", the item whose hash is "front.html" is found, and the url becomes
            // content_dir followed by the cache manager's hashed name of that item's url. If no
            // item matches, or its url is null, the page keeps its parsed url.
            if (page.contentType != "webview") {
                contentModel?.firstOrNull { it.hash == page.templateName + ".html" }?.url?.let {
                    page.url = contentDir + ReaderManagerInstance.getInstance().cacheManager.getHashedName(it)
                }
            }
        }
        edition.pages = pages
        mResult = edition
        return mResult
    }
}
