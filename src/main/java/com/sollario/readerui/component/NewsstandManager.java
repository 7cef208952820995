/*
 * Drives a replica newsstand. makeReady sets up the shared reader manager if needed and then runs
 * a callback. downloadPubGroups fetches and parses the group JSON, gives each edition its download
 * address, and marks it downloaded when its guid matches an edition stored in the database. It
 * also registers a download listener for each edition and hands the group, with a guid-to-edition
 * map, to the publication groups listener. Finished downloads and deletions then reach the updates
 * listener. loadEdition opens an edition in the page browser, downloading it first if needed.
 * onDestroy stops pending results from being delivered and unregisters the listeners.
 */
package com.sollario.readerui.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.readerui.R;
import com.sollario.readerui.component.model.PublicationGroup;
import com.sollario.readerui.component.parser.PubGroupParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The replica newsstand's controller: it downloads a publication group (main edition, back issues,
 * lift-outs) from the content server, marks the editions stored on the device as downloaded,
 * tells the newsstand fragments of the group and of finished downloads, and opens editions in the
 * reader. Static: the error sink and the newsstand's UI flags.
 */
public class NewsstandManager {
    /**
     * Used as the source name in the ContentExceptions raised here.
     */
    public static final String TAG = NewsstandManager.class.getSimpleName();

    /**
     * Static, so these flags apply to every instance and last for the whole process.
     */
    public static boolean useTopCropImages = false;
    public static boolean useTopCropImagesInAdapters = false;
    public static boolean useFormatDateInLeadEdition = false;
    public static boolean useFormatDateInAdapters = false;
    public static boolean usePublicationNameInAdapters = false;

    /**
     * Static settings-screen options with getters and setters below. By default auto-download,
     * delete-all, clear-cache and the icon are included, and native app settings are not used.
     */
    private static boolean sIncludeAutoDownloadInSettings = true;
    private static boolean sIncludeDeleteAllInSettings = true;
    private static boolean sIncludeClearCacheInSettings = true;
    private static boolean sUseIconInSettings = true;
    private static boolean sUseNativeAppSettings = false;

    /**
     * Every failure in this class (network, parsing, database, download) goes through here to the
     * reader manager's static error sink, unless loadEdition's caller passed a listener.
     */
    public static void reportError(ContentException exception) {
        ReaderManager.reportError(exception);
    }

    public static boolean getIncludeAutoDownloadInSettings() { return sIncludeAutoDownloadInSettings; }
    public static void setIncludeAutoDownloadInSettings(boolean include) { sIncludeAutoDownloadInSettings = include; }
    public static boolean getIncludeDeleteAllInSettings() { return sIncludeDeleteAllInSettings; }
    public static void setIncludeDeleteAllInSettings(boolean include) { sIncludeDeleteAllInSettings = include; }
    public static boolean getIncludeClearCacheInSettings() { return sIncludeClearCacheInSettings; }
    public static void setIncludeClearCacheInSettings(boolean include) { sIncludeClearCacheInSettings = include; }
    public static boolean getUseIconInSettings() { return sUseIconInSettings; }
    public static void setUseIconInSettings(boolean use) { sUseIconInSettings = use; }
    public static boolean getUseNativeAppSettings() { return sUseNativeAppSettings; }
    public static void setUseNativeAppSettings(boolean use) { sUseNativeAppSettings = use; }

    private final Application mApplication;

    /**
     * Public fields the caller sets before use. The group id forms the group's address and the API
     * key is passed to reader manager init. mPublicationGroup holds the last group delivered.
     */
    public String mPublicationGroupId;
    public String mSinglePublicationId;
    public String mApiKey;
    public String mEditionDateFormat;
    public PublicationGroup mPublicationGroup;

    private boolean mShowDatePicker;
    private Long mDatePickerStartTimestamp;
    private boolean mSaveEditionLastViewedPage = true;
    /**
     * Both listeners are cleared by onDestroy, and each is checked for null before it is called.
     */
    private Function2<PublicationGroup, HashMap<String, ReaderEdition>, Unit> mPublicationGroupsListener;
    private Function1<PageCollection, Unit> mUpdatesListener;
    /**
     * Download listeners keyed by edition guid, so this class keeps at most one per edition and
     * can remove them all in onDestroy.
     */
    private final HashMap<String, IContentManager.IContentProgressListener<PageCollection>> mDownloadListeners = new HashMap<>();
    /**
     * Set by onDestroy. A reader-manager init or group download that finishes afterwards no longer
     * calls ready or the groups listener.
     */
    private boolean mDestroyed;

    public NewsstandManager(Application application) {
        mApplication = application;
    }

    public boolean getShowDatePicker() { return mShowDatePicker; }
    public void setShowDatePicker(boolean show) { mShowDatePicker = show; }
    public Long getDatePickerStartTimestamp() { return mDatePickerStartTimestamp; }
    public void setDatePickerStartTimestamp(Long timestamp) { mDatePickerStartTimestamp = timestamp; }
    public boolean getSaveEditionLastViewedPage() { return mSaveEditionLastViewedPage; }
    public void setSaveEditionLastViewedPage(boolean save) { mSaveEditionLastViewedPage = save; }

    /** Told of each publication group downloaded, with its editions by guid. */
    public void setPublicationGroupsListener(Function2<PublicationGroup, HashMap<String, ReaderEdition>, Unit> listener) {
        mPublicationGroupsListener = listener;
    }

    /** Told of each edition of the group whose download finished or that was deleted. */
    public void setUpdatesListener(Function1<PageCollection, Unit> listener) {
        mUpdatesListener = listener;
    }

    /** Whether the user allows downloads over a cellular connection (the settings' toggle). */
    public boolean getDownloadsAllowedOnCellularStatus() {
        // Reads a private preferences file. A missing application or an unset key both count as
        // not allowed.
        SharedPreferences prefs = mApplication == null ? null
                : mApplication.getSharedPreferences("newsstandSettingsFile", Context.MODE_PRIVATE);
        return prefs != null && prefs.getBoolean("allowDownloadsOnCellular", false);
    }

    /**
     * Sets the reader manager up (once) and then runs ready; editionsLoaded tells whether the
     * newsstand has loaded editions before.
     */
    public void makeReady(boolean editionsLoaded, Function0<Unit> ready) {
        // If a reader manager already exists and is initialised, ready runs at once, on the
        // calling thread.
        IReaderManager current = ReaderManagerInstance.getInstance();
        if (current != null && current.isInitialized()) {
            markFirstInit(editionsLoaded);
            ready.invoke();
            return;
        }
        // Otherwise a new NewsstandReaderManager is initialised with mApiKey. ready runs only on a
        // true verdict while not destroyed; on a false or null verdict it is never called.
        ReaderManagerInstance.init(new NewsstandReaderManager(mApplication), mApiKey, verdict -> {
            if (Boolean.TRUE.equals(verdict) && !mDestroyed) {
                markFirstInit(editionsLoaded);
                ready.invoke();
            }
        });
    }

    private void markFirstInit(boolean editionsLoaded) {
        // Records firstInit only when the newsstand has not loaded editions before. Both paths do
        // this before invoking ready, so ready already sees the preference.
        if (!editionsLoaded) ReaderPreferences.addInternalPref("firstInit", true);
    }

    public void downloadPubGroups() {
        downloadPubGroups(null);
    }

    /**
     * Downloads the publication group, of the editions up to the day of date (UTC) when given,
     * then tells the publication groups listener.
     */
    public void downloadPubGroups(Long date) {
        // Requires an initialised reader manager, since getInstance is used here without a null
        // check; call makeReady first.
        IReaderManager readerManager = ReaderManagerInstance.getInstance();
        String url = baseUrl() + "/pubgroups/" + mPublicationGroupId + ".json";
        if (date != null) {
            // Formats the date as a UTC calendar day, so the query does not depend on the device's
            // time zone. A timestamp of 23:30 UTC still gives that same day on a device ahead of
            // UTC.
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            url += "?date=" + day.format(new Date(date));
        }
        readerManager.getContentManager().getStringFromUrl(url, new IContentManager.IContentListener<String>() {
            @Override
            public void deliverContent(String json) {
                PublicationGroup group = new PubGroupParser().parse(json, 0);
                // An unparsable response is reported as UNKNOWN, and the groups listener is not
                // told.
                if (group == null) {
                    reportError(new ContentException(ContentException.Reason.UNKNOWN, TAG));
                    return;
                }
                markDownloaded(group);
            }

            @Override
            public void failed(ContentException exception) {
                reportError(exception);
            }
        });
    }

    /** The group's editions: each given its download address and its stored downloaded state. */
    private void markDownloaded(PublicationGroup group) {
        // Collects the main edition, then the archive, then the magazines into one list, skipping
        // any part that is absent.
        List<ReaderEdition> all = new ArrayList<>();
        if (group.getMMainPublication() != null) all.add(group.getMMainPublication());
        if (group.getMArchive() != null) all.addAll(group.getMArchive());
        if (group.getMMagazines() != null) all.addAll(group.getMMagazines());
        for (ReaderEdition edition : all) {
            // Each edition's download address is built from the base URL, its publication id and
            // its guid.
            edition.setUrl(baseUrl() + "/editions/" + edition.getPublicationId() + "/" + edition.getEditionGuid() + ".json");
        }
        // The stored editions come back asynchronously. The group is delivered on both success and
        // failure, so the newsstand always gets its editions.
        ReaderManagerInstance.getInstance().getContentManager().getEditionListFromDb(true,
                new IContentManager.IContentListListener<List<PageCollection>>() {
                    @Override
                    public void deliverContent(List<PageCollection> stored) {
                        HashMap<String, ReaderEdition> editions = new HashMap<>();
                        for (ReaderEdition edition : all) {
                            if (stored != null) {
                                for (PageCollection s : stored) {
                                    // Guids match case-insensitively. An edition with a null guid
                                    // is never marked, and a match only sets the flag, never
                                    // clears one set earlier.
                                    if (edition.getEditionGuid() != null && edition.getEditionGuid().equalsIgnoreCase(s.getEditionGuid())) {
                                        edition.setDownloaded(true);
                                    }
                                }
                            }
                            // Editions sharing a guid keep only the last one in the map, although
                            // each still gets its own listenToDownloads call.
                            editions.put(edition.getEditionGuid(), edition);
                            listenToDownloads(edition);
                        }
                        groupReady(group, editions);
                    }

                    @Override
                    public void failed(ContentException exception) {
                        reportError(exception);
                        // On a database failure the error is reported and the group is still
                        // delivered. The downloaded flags are left as they were, and no download
                        // listeners are registered on this path.
                        HashMap<String, ReaderEdition> editions = new HashMap<>();
                        for (ReaderEdition edition : all) editions.put(edition.getEditionGuid(), edition);
                        groupReady(group, editions);
                    }
                });
    }

    private void groupReady(PublicationGroup group, HashMap<String, ReaderEdition> editions) {
        // Results that arrive after onDestroy are dropped. Otherwise the group becomes the current
        // one and goes to the listener.
        if (mDestroyed) return;
        mPublicationGroup = group;
        if (mPublicationGroupsListener != null) mPublicationGroupsListener.invoke(group, editions);
    }

    private void listenToDownloads(ReaderEdition edition) {
        String guid = edition.getEditionGuid();
        if (guid == null) return;
        // Removes any earlier listener for the same guid from the edition manager before adding
        // the new one, so repeated group downloads don't stack listeners for one edition.
        IContentManager.IContentProgressListener<PageCollection> previous = mDownloadListeners.remove(guid);
        if (previous != null) ReaderManagerInstance.getInstance().getEditionManager().removeDownloadListener(guid, previous);
        IContentManager.IContentProgressListener<PageCollection> listener = new IContentManager.IContentProgressListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection content) {
                // A finished download marks the edition downloaded and passes it to the updates
                // listener; download failures are ignored.
                edition.setDownloaded(true);
                if (mUpdatesListener != null) mUpdatesListener.invoke(edition);
            }

            @Override
            public void failed(ContentException exception) {
            }

            @Override
            public void progressUpdate(String url, int progress, PSEditionManager.PSDownloadState state) {
                // Only the DELETED state is acted on: the flag is cleared and the updates listener
                // is told. Other states are ignored.
                if (state == PSEditionManager.PSDownloadState.DELETED) {
                    edition.setDownloaded(false);
                    if (mUpdatesListener != null) mUpdatesListener.invoke(edition);
                }
            }
        };
        mDownloadListeners.put(guid, listener);
        ReaderManagerInstance.getInstance().getEditionManager().addDownloadListener(guid, listener);
    }

    public void loadEdition(Activity activity, ReaderEdition edition) {
        loadEdition(activity, edition, null);
    }

    /**
     * Opens the edition in the reader (the page browser); one not yet downloaded is downloaded
     * first.
     */
    public void loadEdition(Activity activity, PageCollection edition, ReaderLoadListener listener) {
        IReaderManager readerManager = ReaderManagerInstance.getInstance();
        ContentOptions options = new ContentOptions();
        // Every path opens the page browser class from the reader manager's class manager.
        options.setActivityClass(readerManager.getClassManager().getPageBrowserClass());
        // Downloaded editions, and any PageCollection that is not a ReaderEdition, open straight
        // away. Only a ReaderEdition that is not downloaded goes through the edition manager's
        // get.
        if (edition.isDownloaded() || !(edition instanceof ReaderEdition)) {
            readerManager.loadReader(activity, edition, options, listener);
            return;
        }
        readerManager.getEditionManager().get((ReaderEdition) edition, new IContentManager.IContentProgressListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection downloaded) {
                // The listener removes itself under the edition's guid before opening the reader
                // with the downloaded collection, so it acts only once.
                readerManager.getEditionManager().removeDownloadListener(edition.getEditionGuid(), this);
                readerManager.loadReader(activity, downloaded, options, listener);
            }

            @Override
            public void failed(ContentException exception) {
                readerManager.getEditionManager().removeDownloadListener(edition.getEditionGuid(), this);
                // A failure goes to the caller's listener if one was given, otherwise to the error
                // sink; it is never sent to both.
                if (listener != null) listener.failed(exception);
                else reportError(exception);
            }

            @Override
            public void progressUpdate(String url, int progress, PSEditionManager.PSDownloadState state) {
            }
        });
    }

    public void onDestroy() {
        mDestroyed = true;
        IReaderManager readerManager = ReaderManagerInstance.getInstance();
        if (readerManager != null) {
            // Unregisters every listener added by listenToDownloads. Without a reader manager they
            // are only dropped from the map.
            for (String guid : mDownloadListeners.keySet()) {
                readerManager.getEditionManager().removeDownloadListener(guid, mDownloadListeners.get(guid));
            }
        }
        mDownloadListeners.clear();
        mPublicationGroupsListener = null;
        mUpdatesListener = null;
    }

    private String baseUrl() {
        // The base URL comes from a string resource, so all group and edition addresses follow the
        // app's resources.
        return mApplication.getString(R.string.ps_endpoints_baseUrl);
    }
}
