package com.sollario.psreadersdk.activity.pagebrowser;

import com.sollario.reader_sdk.activity.FragmentHolderActivity;

/**
 * The page browser screen: shows the page browser fragment named by "fragment_class".
 */
public class PSPageBrowserActivity extends FragmentHolderActivity {
}
