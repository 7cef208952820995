package com.sollario.psreadersdk.activity.bookmarks;

import com.sollario.reader_sdk.activity.FragmentHolderActivity;

/**
 * The bookmarks screen: shows the bookmarks fragment named by "fragment_class".
 */
public class PSBookmarksContainerActivity extends FragmentHolderActivity {
}
