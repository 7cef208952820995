package com.sollario.psreadersdk.activity.pagebrowser;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.activity.FragmentHolderActivity;

/**
 * The page browser screen: shows the fragment named by "fragment_class", else the page browser of the
 * handed-over edition (PSPageBrowserFragment).
 */
public class PSPageBrowserActivity extends FragmentHolderActivity {
    @Override
    protected Fragment createFragment(Bundle extras) {
        Fragment named = super.createFragment(extras);
        return named != null ? named : new PSPageBrowserFragment();
    }
}
