/*
 * Hosts one fragment picked by class name from the launching intent's extras and hands it the
 * whole extras bundle as its arguments. onCreate inflates the holder layout, shows the toolbar
 * with a back button only when asked, and on a fresh start asks createFragment for the fragment.
 * Subclasses can override createFragment to fill in the class name before calling up. When no
 * fragment can be made, the screen closes.
 */
package com.sollario.reader_sdk.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Shows one fragment: the class named by the extra "fragment_class", given all the extras as its
 * arguments. "add_back_btn" adds a bar with a back button that closes the screen.
 */
public class FragmentHolderActivity extends AppCompatActivity {
    public static final String EXTRA_FRAGMENT_CLASS = "fragment_class";
    public static final String EXTRA_ADD_BACK_BUTTON = "add_back_btn";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_sdk_activity_fragment_holder);
        // With no extras, an empty bundle stands in, so the lookups below read their defaults; no
        // class is named then, and the screen finishes.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        Toolbar toolbar = findViewById(R.id.reader_sdk_holderToolbar);
        if (extras.getBoolean(EXTRA_ADD_BACK_BUTTON, false)) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(v -> finish());
        } else {
            toolbar.setVisibility(View.GONE);
        }

        // On recreation the fragment manager restores the fragment already shown, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(extras);
            if (fragment == null) {
                finish();
                return;
            }
            // The fragment gets the same bundle, fragment_class and add_back_btn keys included.
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.reader_fragment_target, fragment)
                    .commit();
        }
    }

    /** The fragment to show: the one the extras name. */
    protected Fragment createFragment(Bundle extras) {
        String className = extras.getString(EXTRA_FRAGMENT_CLASS);
        if (className == null) return null;
        try {
            // A class that can't be found or made throws a RuntimeException here; it is reported
            // and null is returned, so onCreate finishes the screen.
            return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        } catch (RuntimeException e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, getClass().getSimpleName(), e));
            return null;
        }
    }
}
