package com.sollario.reader_sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.listener.LoadingCallback;

/**
 * A screen with a toolbar as its action bar. It shows getLayout() (whose first Toolbar becomes the
 * action bar), reads its extras (setupArguments), sets the toolbar up (setupToolbar) and, when the
 * reader manager is set up, runs doPostOnCreate and loadContent; without one it restarts the app.
 * mContentLoadCallback hears when the content has loaded.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {
    protected Toolbar mToolbar;
    protected LoadingCallback mContentLoadCallback;

    protected abstract int getLayout();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        setupArguments();
        mToolbar = findToolbar(findViewById(android.R.id.content));
        if (mToolbar != null) setSupportActionBar(mToolbar);
        setupToolbar();
        ReaderManagerInstance.checkReaderManagerAlive(getApplication(), alive -> {
            if (Boolean.TRUE.equals(alive)) {
                doPostOnCreate(true);
                loadContent();
            } else {
                ReaderManager.restartApp(this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReaderManagerInstance.checkReaderManagerAlive(getApplication(), alive -> {
            if (Boolean.TRUE.equals(alive)) doPostOnResume(true);
        });
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Reads the screen's extras. */
    protected void setupArguments() {
    }

    protected void setupToolbar() {
    }

    protected void doPostOnCreate(boolean isInitialized) {
    }

    protected void doPostOnResume(boolean isInitialized) {
    }

    /** Loads the screen's content and tells mContentLoadCallback. */
    protected void loadContent() {
        if (mContentLoadCallback != null) mContentLoadCallback.loaded(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
