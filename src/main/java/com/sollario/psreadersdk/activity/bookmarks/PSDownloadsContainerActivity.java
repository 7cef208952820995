package com.sollario.psreadersdk.activity.bookmarks;

/**
 * The downloads screen: shows the downloads fragment named by "fragment_class", a library set up as the bookmarks
 * screen sets up its own.
 */
public class PSDownloadsContainerActivity extends PSBookmarksContainerActivity {
}
