package com.sollario.psreadersdk.activity.bookmarks;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.activity.FragmentHolderActivity;
import com.sollario.readerui.component.NewsstandManager;
import com.sollario.readerui.fragment.LibraryFragment;

import java.util.HashMap;

/**
 * The bookmarks screen (and, through its subclass, the downloads screen): shows the fragment named by
 * "fragment_class". The library (bookmarks and downloads) gets the newsstand manager that opens its editions and
 * starts listing.
 */
public class PSBookmarksContainerActivity extends FragmentHolderActivity {
    @Override
    protected Fragment createFragment(Bundle extras) {
        Fragment fragment = super.createFragment(extras);
        if (fragment instanceof LibraryFragment) {
            ((LibraryFragment) fragment).setMNewsstandManager(new NewsstandManager(getApplication()));
            ((LibraryFragment) fragment).loadPublicationGroups(new HashMap<>());
        }
        return fragment;
    }
}
