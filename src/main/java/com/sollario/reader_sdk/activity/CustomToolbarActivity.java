package com.sollario.reader_sdk.activity;

import android.view.View;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.widget.PSNavigationBar;

/**
 * A screen whose header bar (R.id.navigationBar) is drawn from the reader config: the screen names
 * its header, footer and settings config.
 */
public abstract class CustomToolbarActivity extends BaseToolbarActivity {
    protected PSNavigationBar mHeaderNavBar;
    protected PSConfig config = new PSConfig();

    /** The header bar's config, null for none. */
    protected abstract IConfigNavigationBar getConfigHeaderNavBar();

    protected abstract IConfigNavigationBar getConfigFooterNavBar();

    protected abstract PSConfigGenericViewSettings getConfigSettings();

    @Override
    protected void setupArguments() {
        super.setupArguments();
        IReaderManager readerManager = ReaderManagerInstance.getInstance();
        if (readerManager != null && readerManager.getConfigManager().getConfig() != null) {
            config = readerManager.getConfigManager().getConfig();
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        setupHeader();
    }

    /** Draws the header bar from its config, or shows it plain without one. */
    protected void setupHeader() {
        if (mHeaderNavBar == null) mHeaderNavBar = findViewById(R.id.navigationBar);
        if (mHeaderNavBar == null) return;
        IConfigNavigationBar header = getConfigHeaderNavBar();
        if (header != null) {
            setupHeaderNavBar(header, false, true);
        } else {
            mHeaderNavBar.setLoaded(true);
            hideNavBar(false);
        }
    }

    /** Applies the config to the header bar and shows it. */
    protected void setupHeaderNavBar(IConfigNavigationBar navBarConfig, boolean overlay, boolean show) {
        if (mHeaderNavBar == null) return;
        mHeaderNavBar.applyConfig(navBarConfig);
        mHeaderNavBar.setLoaded(true);
        mHeaderNavBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void hideNavBar(boolean animate) {
        if (mHeaderNavBar == null) return;
        if (animate) {
            mHeaderNavBar.animate().alpha(0f).withEndAction(() -> mHeaderNavBar.setVisibility(View.GONE));
        } else {
            mHeaderNavBar.setVisibility(View.GONE);
        }
    }
}
