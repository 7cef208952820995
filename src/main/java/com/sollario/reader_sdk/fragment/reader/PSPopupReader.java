package com.sollario.reader_sdk.fragment.reader;

import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment;

/**
 * The popup reader: shows an article of a replica page (its "url", or its "htmlContent").
 */
public class PSPopupReader extends PopupWebViewFragment {
}
