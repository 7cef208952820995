/*
 * Declares the SDK's entry point. It covers init with an API key, a getter for each manager, the
 * current activity and display settings, and two loadReader calls that open an edition. In
 * ReaderManager, the guid form fetches the edition through the content manager and passes it to
 * the edition form, which starts the reader activity.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.content.Context;

import com.sollario.reader_sdk.component.action.IActionManager;
import com.sollario.reader_sdk.component.automation.IAutoCleaner;
import com.sollario.reader_sdk.component.bookmarks.IBookmarkManager;
import com.sollario.reader_sdk.component.classes.IClassManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.courier.ICourierManager;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.endpoints.IEndpointManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.paths.IPathManager;
import com.sollario.reader_sdk.component.preferences.IPreferenceManager;
import com.sollario.reader_sdk.component.security.ISecurityManager;
import com.sollario.reader_sdk.component.sharing.ISharingManager;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.component.tracking.ITrackingManager;
import com.sollario.reader_sdk.component.view.IViewManager;
import com.sollario.reader_sdk.util.Consts;

/**
 * The reader SDK: its managers, and opening editions in a reader.
 */
public interface IReaderManager {

    /** Sets the SDK up with the API key; the listener hears whether it is ready. */
    void init(String apiKey, ReaderManager.StartupListener listener);

    /**
     * In ReaderManager this is true only after init's first verdict was a success, and it is set
     * before the listener hears that verdict.
     */
    boolean isInitialized();

    String getApiKey();

    /**
     * In ReaderManager this is the Application given to its constructor, which may be null.
     */
    Context getApplicationContext();

    /** The activity on screen, null when none. */
    Activity getActivity();

    Consts.ThemeMode getThemeMode();

    void setThemeMode(Consts.ThemeMode themeMode);

    /**
     * In ReaderManager this is read from the preference manager, whose flag a downloadOnWifiOnly
     * settings action sets or flips.
     */
    boolean isDownloadOnWifiOnly();

    /**
     * In ReaderManager, this getter and each manager getter below build their manager on the first
     * call and return that same one afterwards.
     */
    IActionManager getActionManager();

    IAutoCleaner getAutoCleaner();

    IBookmarkManager getBookmarkManager();

    ICacheManager getCacheManager();

    IClassManager getClassManager();

    IConfigManager getConfigManager();

    IContentManager getContentManager();

    ICourierManager getCourierManager();

    PSEditionManager getEditionManager();

    IEndpointManager getEndpointManager();

    IImageManager getImageManager();

    IParserManager getParserManager();

    IPathManager getPathManager();

    IPreferenceManager getPreferenceManager();

    ISecurityManager getSecurityManager();

    ISharingManager getSharingManager();

    IStylingManager getStylingManager();

    ITrackingManager getTrackingManager();

    /**
     * Unlike the other getters, ReaderManager's default returns null here, so callers must handle
     * a missing view manager.
     */
    IViewManager getViewManager();

    /** Opens the stored edition with this guid in the reader the options name. */
    void loadReader(Context context, String editionGuid, ContentOptions options, ReaderLoadListener listener);

    /** Opens the edition in the reader the options name. */
    void loadReader(Context context, PageCollection edition, ContentOptions options, ReaderLoadListener listener);
}
