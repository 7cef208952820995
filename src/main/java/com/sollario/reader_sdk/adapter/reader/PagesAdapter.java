package com.sollario.reader_sdk.adapter.reader;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.adapter.FragmentPagerAdapter;

/**
 * The pager adapter of a reader: one fragment a page of the edition.
 */
public abstract class PagesAdapter extends FragmentPagerAdapter {
    public PagesAdapter(@NonNull FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
