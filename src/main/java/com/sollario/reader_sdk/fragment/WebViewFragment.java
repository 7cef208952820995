package com.sollario.reader_sdk.fragment;

import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment;

/**
 * A plain web page in a fragment (login gateways and other pages of the app's own sites).
 */
public class WebViewFragment extends PopupWebViewFragment {
}
