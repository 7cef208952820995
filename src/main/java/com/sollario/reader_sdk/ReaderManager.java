/*
 * Implements the reader SDK around lazily built managers, a start-up sequence and reader
 * launching. Each getter, synchronized on this instance, builds its manager once through a
 * protected factory that receives this object, so a factory can pull in the managers it needs (the
 * image manager asks for the content and cache managers, and the cache manager asks for the path
 * manager). init registers applySetting with the action manager and then starts the security
 * manager. That manager's callback feeds a one-shot verdict that runs the auto-cleaner's purge
 * check, marks the SDK ready and tells the caller on the UI thread. An ActivityTracker keeps a
 * weak handle on the current activity, which loadReader falls back to as the context that starts
 * the reader.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.action.IActionManager;
import com.sollario.reader_sdk.component.action.PSActionManager;
import com.sollario.reader_sdk.component.automation.IAutoCleaner;
import com.sollario.reader_sdk.component.automation.PSAutoCleaner;
import com.sollario.reader_sdk.component.bookmarks.IBookmarkManager;
import com.sollario.reader_sdk.component.bookmarks.PSBookmarkManager;
import com.sollario.reader_sdk.component.classes.IClassManager;
import com.sollario.reader_sdk.component.classes.PSClassManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.config.PSConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.courier.ICourierManager;
import com.sollario.reader_sdk.component.courier.PSCourierManager;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.cache.PSCacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.endpoints.IEndpointManager;
import com.sollario.reader_sdk.component.endpoints.PSEndpointManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.images.PSImageManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.parser.PSParserManager;
import com.sollario.reader_sdk.component.paths.IPathManager;
import com.sollario.reader_sdk.component.paths.PSPathManager;
import com.sollario.reader_sdk.component.preferences.IPreferenceManager;
import com.sollario.reader_sdk.component.preferences.PSPreferenceManager;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.component.security.ISecurityManager;
import com.sollario.reader_sdk.component.security.PSSecurityManager;
import com.sollario.reader_sdk.component.sharing.ISharingManager;
import com.sollario.reader_sdk.component.sharing.PSSharingManager;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.component.styling.PSStylingManager;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.component.tracking.ITrackingManager;
import com.sollario.reader_sdk.component.tracking.PSTrackingManager;
import com.sollario.reader_sdk.component.view.IViewManager;
import com.sollario.reader_sdk.util.Consts;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The default reader manager. Each manager is made on first use by its getNewXManager factory,
 * which subclasses override to bring their own. init() waits for the security manager to be
 * ready, runs the auto-cleaner's check, and then reports the SDK ready.
 *
 * The reader manager also applies the settings actions (UPDATE_SETTING) to the preferences: the
 * Wi-Fi-only and low-resolution flags, the text size and the edition storage (auto-delete) days.
 */
public class ReaderManager implements IReaderManager {
    /**
     * Log tag, and also the source named in the errors this class builds.
     */
    private static final String TAG = "ReaderManager";

    /** Told whether start-up went well. */
    public interface StartupListener {
        /**
         * init's wrapper always passes a non-null value here: true on success, false otherwise.
         */
        void startupVerdict(Boolean verdict);
    }

    /**
     * May be null; then no preferences context is set and no activity is tracked, so getActivity
     * keeps returning null.
     */
    protected final Application mApplication;
    protected String mApiKey;
    /**
     * Volatile so a read on any thread sees the true written by the start-up verdict callback.
     */
    protected volatile boolean mInitialized;
    /**
     * LIGHT until setThemeMode changes it.
     */
    protected Consts.ThemeMode mThemeMode = Consts.ThemeMode.LIGHT;
    /**
     * Starts empty so getActivity returns null before any activity is created; being weak, it does
     * not keep a finished activity in memory.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    private IActionManager mActionManager;
    private IAutoCleaner mAutoCleaner;
    private IBookmarkManager mBookmarkManager;
    private ICacheManager mCacheManager;
    private IClassManager mClassManager;
    private IConfigManager mConfigManager;
    private IContentManager mContentManager;
    private ICourierManager mCourierManager;
    private PSEditionManager mEditionManager;
    private IEndpointManager mEndpointManager;
    private IImageManager mImageManager;
    private IParserManager mParserManager;
    private IPathManager mPathManager;
    private IPreferenceManager mPreferenceManager;
    private ISecurityManager mSecurityManager;
    private ISharingManager mSharingManager;
    private IStylingManager mStylingManager;
    private ITrackingManager mTrackingManager;
    private IViewManager mViewManager;
    /**
     * Records that the view manager factory has already run, because its result may be null and a
     * null check alone would call the factory on every get.
     */
    private boolean mViewManagerMade;

    /**
     * One listener instance, so the object registered with the action manager is the one held
     * here.
     */
    private final IActionListener mSettingsListener = this::applySetting;

    public ReaderManager(Application application) {
        mApplication = application;
        // Without an Application, neither the preferences context nor activity tracking is set up.
        if (application != null) {
            ReaderPreferences.setContext(application);
            application.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    // ---- the error sink and restarts ------------------------------------------------------

    /** Reports an error of the SDK or the app to the log. */
    public static void reportError(ContentException exception) {
        // Null exceptions are dropped; otherwise the error and source are logged, with the wrapped
        // exception as the throwable.
        if (exception == null) return;
        Log.e(TAG, "Error " + exception.getError() + " in " + exception.getSource(), exception.getInternalException());
    }

    /** Starts the app again from its launcher screen, as a new task, and closes the activity. */
    public static void restartApp(Activity activity) {
        if (activity == null) return;
        // The package's launch intent is preferred; when the package manager gives none, a
        // MAIN/LAUNCHER intent limited to this package is built instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        }
        // NEW_TASK with CLEAR_TASK removes the activities of the existing task, so the launcher
        // screen starts on an empty back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Finishing after the start ends the calling activity, which would otherwise stay until
        // the task is cleared.
        activity.finish();
    }

    // ---- start-up ------------------------------------------------------------------------

    @Override
    public void init(String apiKey, StartupListener listener) {
        // Stored first, so getApiKey already returns it while the security manager sets itself up.
        mApiKey = apiKey;
        // Routes every action sent through the action manager to applySetting, which acts only on
        // UPDATE_SETTING.
        getActionManager().addObserver(mSettingsListener);
        // Shared by the verdict wrapper so that only the first verdict is acted upon; later
        // callbacks from the security manager are ignored.
        AtomicBoolean answered = new AtomicBoolean(false);
        StartupListener started = verdict -> {
            // A null verdict counts as failure.
            boolean ok = Boolean.TRUE.equals(verdict);
            // compareAndSet lets exactly one verdict past, even when verdicts arrive on different
            // threads.
            if (!answered.compareAndSet(false, true)) return;
            if (ok) {
                // On success the purge check is called before mInitialized is set, so
                // isInitialized is still false while that call runs.
                getAutoCleaner().checkPurge(null);
                mInitialized = true;
            }
            // Posted after the flag is set, so isInitialized already returns true inside a
            // successful callback; the listener always hears on the UI thread.
            if (listener != null) PSThreadManager.getInstance().submitOnUiThread(() -> listener.startupVerdict(ok));
        };
        // The security manager's false verdict tells that a part of its set-up failed (payments
        // with no store): the reader starts without it. Only a throw from its init stops the start.
        StartupListener securityReady = verdict -> {
            // Example: true while init is incomplete waits for another callback; true after init
            // completes, false, or null each start the reader with verdict true.
            if (Boolean.TRUE.equals(verdict) && !getSecurityManager().isInitComplete()) return; // more of its set-up is on its way
            started.startupVerdict(true);
        };
        try {
            // Only a RuntimeException thrown synchronously by this call is caught; it is reported
            // and ends start-up with false.
            getSecurityManager().init(securityReady);
        } catch (RuntimeException e) {
            reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            started.startupVerdict(false);
        }
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public String getApiKey() {
        return mApiKey;
    }

    @Override
    public Context getApplicationContext() {
        // The Application itself, or null when the constructor was given null.
        return mApplication;
    }

    @Override
    public Activity getActivity() {
        // Null when no activity is tracked or the held one has been garbage-collected.
        return mActivity.get();
    }

    @Override
    public Consts.ThemeMode getThemeMode() {
        return mThemeMode;
    }

    @Override
    public void setThemeMode(Consts.ThemeMode themeMode) {
        // Kept only in this field, so a new ReaderManager starts at LIGHT again.
        mThemeMode = themeMode;
    }

    @Override
    public boolean isDownloadOnWifiOnly() {
        return getPreferenceManager().isDownloadOnWifiOnly();
    }

    /** Applies a settings action to the preferences; true when it was one. */
    protected boolean applySetting(Action action) {
        // Null or any other action returns false, telling the caller it was not consumed here.
        if (action == null || action.getName() != Action.ActionName.UPDATE_SETTING) return false;
        // FLAG and VALUE are read once and shared by the branches below, which are tried in order.
        Object flag = action.getParam(Action.ActionParam.FLAG);
        Object value = action.getParam(Action.ActionParam.VALUE);
        IPreferenceManager preferences = getPreferenceManager();
        if ("downloadOnWifiOnly".equals(flag)) {
            // A Boolean value sets the flag; any other value, including null, flips it. Example:
            // with the flag on and value "yes", it turns off.
            preferences.setDownloadOnWifiOnly(value instanceof Boolean ? (Boolean) value : !preferences.isDownloadOnWifiOnly());
            return true;
        }
        if ("downloadLowResImages".equals(flag)) {
            // Same rule as above: a Boolean sets the low-resolution flag, anything else flips it.
            preferences.setDownloadLowResImages(value instanceof Boolean ? (Boolean) value : !preferences.isDownloadLowResImages());
            return true;
        }
        // Reached only when FLAG names neither flag, so any such UPDATE_SETTING carrying FONT_SIZE
        // sets the text size from that param's string form.
        Object fontSize = action.getParam(Action.ActionParam.FONT_SIZE);
        if (fontSize != null) {
            preferences.setFontSize(fontSize.toString());
            return true;
        }
        // Example: value "30" turns auto-delete on at 30 days; "-1" turns it off and still passes
        // -1 as the count. A value that is not an integer makes parseInt throw
        // NumberFormatException out of this method.
        if ("editionStorage".equals(action.getParam(Action.ActionParam.CUSTOM_ACTION_NAME)) && value != null) {
            int days = Integer.parseInt(value.toString());
            getAutoCleaner().setPurgeTimeInDays(days != -1, days, false, null);
            return true;
        }
        // An UPDATE_SETTING that matches none of the branches is left unconsumed.
        return false;
    }

    // ---- readers -------------------------------------------------------------------------

    @Override
    public void loadReader(Context context, String editionGuid, ContentOptions options, ReaderLoadListener listener) {
        // Fetches the edition by guid with the same options and hands it to the other loadReader;
        // a fetch failure reaches the listener unchanged.
        getContentManager().getEdition(editionGuid, options, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection edition) {
                // A null edition delivered here ends in the listener's failed call with UNKNOWN,
                // through the check in the other overload.
                loadReader(context, edition, options, listener);
            }

            @Override
            public void failed(ContentException exception) {
                if (listener != null) listener.failed(exception);
            }
        });
    }

    /**
     * Starts the options' activity class (else the class manager's page browser, for callers that
     * give none: deep links, search, bookmarked pages) with the edition (handed over by the
     * courier) and the page to open: extras arg_edition_id, arg_page_num, arg_page_id, arg_page_type.
     */
    @Override
    public void loadReader(Context context, PageCollection edition, ContentOptions options, ReaderLoadListener listener) {
        // Starter order: the given context, then the tracked activity, then the Application.
        Context starter = context != null ? context : getActivity() != null ? getActivity() : mApplication;
        // Missing options are replaced with a fresh ContentOptions, so the getters below never see
        // null options.
        ContentOptions readerOptions = options != null ? options : new ContentOptions();
        // The options' activity class wins; the class manager's page browser is used only when the
        // options name none.
        Class<?> activityClass = readerOptions.getActivityClass() != null ? readerOptions.getActivityClass() : getClassManager().getPageBrowserClass();
        // Any missing piece stops the start and reports UNKNOWN, so nothing is launched without an
        // edition, a context and a target class.
        if (edition == null || starter == null || activityClass == null) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.UNKNOWN, TAG));
            return;
        }
        Intent intent = new Intent(starter, activityClass);
        intent.putExtra("arg_edition_id", edition.getEditionGuid());
        // Optional extras go in only when set, so a receiver that reads arg_page_num with a
        // default of -1, as PSPageBrowserFragment does, sees -1 when no page was asked for.
        if (readerOptions.getPageNum() != null) intent.putExtra("arg_page_num", readerOptions.getPageNum().intValue());
        if (readerOptions.getPageId() != null) intent.putExtra("arg_page_id", readerOptions.getPageId());
        if (readerOptions.getPageType() != null) intent.putExtra("arg_page_type", readerOptions.getPageType());
        if (readerOptions.getFragmentClass() != null) intent.putExtra("arg_fragment_class", readerOptions.getFragmentClass().getName());
        // The edition object travels through the courier, and PSPageBrowserFragment reads it back
        // with obtainObjectFromBundle.
        getCourierManager().passObjectViaIntent(intent, edition, starter);
        // Android requires NEW_TASK when a non-activity context, such as the Application, starts
        // an activity.
        if (!(starter instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.startActivity(intent);
        // loaded() reports that the start was requested, not that the reader has shown the
        // edition.
        if (listener != null) listener.loaded();
    }

    // ---- managers ------------------------------------------------------------------------

    @Override
    public synchronized IActionManager getActionManager() {
        // Synchronized lazy build: concurrent first calls still make a single instance. Each
        // getter below follows this pattern, and the lock is reentrant, so a factory that calls
        // other getters on the same thread does not block.
        if (mActionManager == null) mActionManager = getNewActionManager(this);
        return mActionManager;
    }

    @Override
    public synchronized IAutoCleaner getAutoCleaner() {
        if (mAutoCleaner == null) mAutoCleaner = getNewAutoCleaner(this);
        return mAutoCleaner;
    }

    @Override
    public synchronized IBookmarkManager getBookmarkManager() {
        // Building the bookmark manager first builds the content and action managers through their
        // getters.
        if (mBookmarkManager == null) mBookmarkManager = getNewBookmarkManager(this);
        return mBookmarkManager;
    }

    @Override
    public synchronized ICacheManager getCacheManager() {
        // The first cache access also creates the path manager, which the cache factory requests.
        if (mCacheManager == null) mCacheManager = getNewCacheManager(this);
        return mCacheManager;
    }

    @Override
    public synchronized IClassManager getClassManager() {
        if (mClassManager == null) mClassManager = getNewClassManager(this);
        return mClassManager;
    }

    @Override
    public synchronized IConfigManager getConfigManager() {
        if (mConfigManager == null) mConfigManager = getNewConfigManager(this);
        return mConfigManager;
    }

    @Override
    public synchronized IContentManager getContentManager() {
        if (mContentManager == null) mContentManager = getNewContentManager(this);
        return mContentManager;
    }

    @Override
    public synchronized ICourierManager getCourierManager() {
        if (mCourierManager == null) mCourierManager = getNewCourierManager(this);
        return mCourierManager;
    }

    @Override
    public synchronized PSEditionManager getEditionManager() {
        if (mEditionManager == null) mEditionManager = getNewEditionManager(this);
        return mEditionManager;
    }

    @Override
    public synchronized IEndpointManager getEndpointManager() {
        if (mEndpointManager == null) mEndpointManager = getNewEndpointManager(this);
        return mEndpointManager;
    }

    @Override
    public synchronized IImageManager getImageManager() {
        // The first image access can build the content, cache and path managers in turn.
        if (mImageManager == null) mImageManager = getNewImageManager(this);
        return mImageManager;
    }

    @Override
    public synchronized IParserManager getParserManager() {
        if (mParserManager == null) mParserManager = getNewParserManager(this);
        return mParserManager;
    }

    @Override
    public synchronized IPathManager getPathManager() {
        if (mPathManager == null) mPathManager = getNewPathManager(this);
        return mPathManager;
    }

    @Override
    public synchronized IPreferenceManager getPreferenceManager() {
        if (mPreferenceManager == null) mPreferenceManager = getNewPreferenceManager(this);
        return mPreferenceManager;
    }

    @Override
    public synchronized ISecurityManager getSecurityManager() {
        if (mSecurityManager == null) mSecurityManager = getNewSecurityManager(this);
        return mSecurityManager;
    }

    @Override
    public synchronized ISharingManager getSharingManager() {
        if (mSharingManager == null) mSharingManager = getNewSharingManager(this);
        return mSharingManager;
    }

    @Override
    public synchronized IStylingManager getStylingManager() {
        if (mStylingManager == null) mStylingManager = getNewStylingManager(this);
        return mStylingManager;
    }

    @Override
    public synchronized ITrackingManager getTrackingManager() {
        if (mTrackingManager == null) mTrackingManager = getNewTrackingManager(this);
        return mTrackingManager;
    }

    @Override
    public synchronized IViewManager getViewManager() {
        // The factory runs once even when it returns null; later calls return the stored result.
        if (!mViewManagerMade) {
            mViewManager = getNewViewManager(this);
            mViewManagerMade = true;
        }
        return mViewManager;
    }

    // ---- factories (overridden by apps that bring their own managers) ---------------------

    protected IActionManager getNewActionManager(IReaderManager readerManager) {
        return new PSActionManager();
    }

    protected IAutoCleaner getNewAutoCleaner(IReaderManager readerManager) {
        // The auto-cleaner gets both the Application and this reader manager.
        return new PSAutoCleaner(mApplication, readerManager);
    }

    protected IBookmarkManager getNewBookmarkManager(IReaderManager readerManager) {
        return new PSBookmarkManager(mApplication, readerManager.getContentManager(), readerManager.getActionManager());
    }

    protected ICacheManager getNewCacheManager(IReaderManager readerManager) {
        return new PSCacheManager(readerManager.getPathManager());
    }

    protected IClassManager getNewClassManager(IReaderManager readerManager) {
        return new PSClassManager();
    }

    protected IConfigManager getNewConfigManager(IReaderManager readerManager) {
        return new PSConfigManager();
    }

    protected IContentManager getNewContentManager(IReaderManager readerManager) {
        return new PSContentManager(mApplication);
    }

    protected ICourierManager getNewCourierManager(IReaderManager readerManager) {
        return new PSCourierManager();
    }

    protected PSEditionManager getNewEditionManager(IReaderManager readerManager) {
        return new PSEditionManager(readerManager.getContentManager(), readerManager.getPathManager());
    }

    protected IEndpointManager getNewEndpointManager(IReaderManager readerManager) {
        // The base URL comes from the ps_endpoints_baseUrl string resource, so mApplication must
        // be non-null when this runs.
        return new PSEndpointManager(mApplication.getString(R.string.ps_endpoints_baseUrl));
    }

    protected IImageManager getNewImageManager(IReaderManager readerManager) {
        return new PSImageManager(readerManager.getContentManager(), readerManager.getCacheManager());
    }

    protected IParserManager getNewParserManager(IReaderManager readerManager) {
        return new PSParserManager();
    }

    protected IPathManager getNewPathManager(IReaderManager readerManager) {
        return new PSPathManager(mApplication);
    }

    protected IPreferenceManager getNewPreferenceManager(IReaderManager readerManager) {
        return new PSPreferenceManager(mApplication);
    }

    protected ISecurityManager getNewSecurityManager(IReaderManager readerManager) {
        // Gets this reader manager; init depends on the callback of this manager's init to finish
        // start-up.
        return new PSSecurityManager(readerManager);
    }

    protected ISharingManager getNewSharingManager(IReaderManager readerManager) {
        return new PSSharingManager(readerManager);
    }

    protected IStylingManager getNewStylingManager(IReaderManager readerManager) {
        return new PSStylingManager(mApplication, readerManager);
    }

    protected ITrackingManager getNewTrackingManager(IReaderManager readerManager) {
        return new PSTrackingManager(readerManager);
    }

    /** No view manager by default: apps with view state of their own bring one. */
    protected IViewManager getNewViewManager(IReaderManager readerManager) {
        return null;
    }

    /** Keeps the activity that was last resumed. */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A newly created activity becomes current before it resumes, so loadReader can
            // already start from it.
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume moves the handle to that activity, so returning to an older activity
            // makes it current again.
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the handle only when the destroyed activity is the one held, so destroying a
            // background activity leaves the current one in place.
            if (mActivity.get() == activity) mActivity = new WeakReference<>(null);
        }
    }
}
