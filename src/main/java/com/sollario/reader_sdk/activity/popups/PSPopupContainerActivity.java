package com.sollario.reader_sdk.activity.popups;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.FragmentHolderActivity;
import com.sollario.reader_sdk.fragment.reader.PSPopupReader;

/**
 * Shows popups (articles of replica pages) in the popup reader that the app registered with the
 * class manager (PSPopupReader by default).
 */
public class PSPopupContainerActivity extends FragmentHolderActivity {

    @Override
    protected Fragment createFragment(Bundle extras) {
        if (extras.getString(EXTRA_FRAGMENT_CLASS) == null) {
            IReaderManager readerManager = ReaderManagerInstance.getInstance();
            Class<?> popups = readerManager == null ? null : readerManager.getClassManager().getPopupsClass();
            extras.putString(EXTRA_FRAGMENT_CLASS, (popups != null ? popups : PSPopupReader.class).getName());
        }
        return super.createFragment(extras);
    }
}
