package com.sollario.psreadersdk.activity.bookmarks;

import com.sollario.reader_sdk.activity.FragmentHolderActivity;

/**
 * The downloads screen: shows the downloads fragment named by "fragment_class".
 */
public class PSDownloadsContainerActivity extends FragmentHolderActivity {
}
