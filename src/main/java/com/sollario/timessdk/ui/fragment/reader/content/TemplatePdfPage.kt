package com.sollario.timessdk.ui.fragment.reader.content

import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment

/**
 * A PDF page of an edition, shown from its URL in the page's web view.
 */
open class TemplatePdfPage : PopupPageFragment() {
    override fun getPageTypeDef(): String = "template"
}
