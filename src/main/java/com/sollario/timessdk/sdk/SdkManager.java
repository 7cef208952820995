package com.sollario.timessdk.sdk;

import android.app.Application;

import com.sollario.configlib.model.ConfigModel;
import com.sollario.configlib.util.TemplateConsts;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.timessdk.data.model.PublishedEdition;
import com.sollario.timessdk.data.model.PublishedEditionsModel;
import com.sollario.timessdk.sdk.manager.ConsentManager;
import com.sollario.timessdk.sdk.manager.SdkReaderManager;
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager;
import com.sollario.timessdk.sdk.published.IPublishedEditionsDownloadManager;
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager;
import com.sollario.timessdk.sdk.published.PublishedEditionsDownloadManager;
import com.sollario.timessdk.sdk.published.PublishedEditionsManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The SDK facade the app sets up at its start: it makes the reader manager (subclasses bring
 * their own through {@link #getNewReaderManager}), starts it with the API key, and holds the app
 * config mapped for the SDK and the device's Firebase ids.
 */
public class SdkManager {
    private IReaderManager mReaderManager;
    private ConfigModel mConfigModel;
    private String mFirebaseInstallationId;
    private String mFcmToken;
    private IPublishedEditionsManager mPublishedEditionsManager;
    private ConsentManager mConsentManager;
    private final HashMap<String, List<TemplateEdition>> mEditions = new HashMap<>();

    /** The reader manager made by {@link #initSdk}, else the one the app already runs. */
    public IReaderManager getReaderManager() {
        return mReaderManager != null ? mReaderManager : ReaderManagerInstance.getInstance();
    }

    protected IReaderManager getNewReaderManager(Application application) {
        return new SdkReaderManager(application);
    }

    /**
     * Makes the reader manager and sets it up with the API key; the listener hears whether the
     * reader SDK started.
     */
    public void initSdk(Application application, String apiKey, ReaderManager.StartupListener startupListener) {
        mReaderManager = getNewReaderManager(application);
        ReaderManagerInstance.init(mReaderManager, apiKey, startupListener);
        mReaderManager = ReaderManagerInstance.getInstance();
        mPublishedEditionsManager = createPublishedEditionsManager(mReaderManager, new PublishedEditionsDownloadManager(mReaderManager));
        mPublishedEditionsManager.setDownloadOnWifiOnly(shouldDownloadOnWifiOnly());
    }

    /** The consent manager, set up on first use once the reader SDK runs; null before. */
    public ConsentManager getConsentManager() {
        if (mConsentManager == null && getReaderManager() != null) {
            mConsentManager = new ConsentManager(getReaderManager());
            mConsentManager.init(null);
        }
        return mConsentManager;
    }

    /** The published editions manager made by {@link #initSdk}, null before. */
    public IPublishedEditionsManager getPublishedEditionsManager() {
        return mPublishedEditionsManager;
    }

    /** Whether editions come from the published editions system: once its manager is made. */
    public boolean isUsingPublishedEditions() {
        return mPublishedEditionsManager != null;
    }

    public IPublishedEditionsManager createPublishedEditionsManager(IReaderManager readerManager, IPublishedEditionsDownloadManager downloadManager) {
        // The app's callers fetch the list with no options (no reconciliation), so the downloaded
        // editions are recorded from the start: a download they start shows as downloaded.
        return new PublishedEditionsManager(readerManager, downloadManager) {{ setMDownloadedEditions(new HashMap<>()); }};
    }

    /** The publication logo shown over an edition; the app's config names none, so empty. */
    public String getLogo(TemplateEdition templateEdition) {
        return "";
    }

    /** The scale of the article text size chosen (the medium size when none is). */
    public float getCurrentTextSize() {
        Float scale = TemplateConsts.TemplateTextSize.nameToScale(getReaderManager().getPreferenceManager().getFontSize());
        return scale != null ? scale : TemplateConsts.TemplateTextSize.MEDIUM.getScale();
    }

    /** The screen's density: pixels per density-independent pixel. */
    public float getScreenDensityScale() {
        return getReaderManager().getApplicationContext().getResources().getDisplayMetrics().density;
    }

    public boolean shouldDownloadOnWifiOnly() {
        return getReaderManager() != null && getReaderManager().isDownloadOnWifiOnly();
    }

    /** Whether the small images of this edition are shown; the full ones are. */
    public boolean shouldUseLowResImages(String editionGuid) {
        return false;
    }

    /**
     * The image to show (the small one when low-res images are used and there is one): the
     * downloaded copy in the edition's folder when there is one, else its URL.
     */
    public String checkAsset(boolean shouldUseLowRes, String image, String imageSmall, String editionGuid) {
        String asset = shouldUseLowRes && imageSmall != null && !imageSmall.isEmpty() ? imageSmall : image;
        if (asset == null || asset.isEmpty() || editionGuid == null || mPublishedEditionsManager == null) return asset;
        PublishedEditionsModel editions = mPublishedEditionsManager.getPublishedEditions(null, editionGuid);
        if (editions == null) return asset;
        for (PublishedEdition edition : editions.getFlattenedList()) {
            if (!editionGuid.equals(edition.getEditionGUID())) continue;
            File local = new File(getReaderManager().getPathManager().getPersistentDirFor(edition.getPublicationGUID(),
                    edition.getEditionGUID(), edition.getPublishedGUID()) + getReaderManager().getCacheManager().getHashedName(asset));
            if (local.exists()) return "file://" + local.getAbsolutePath();
        }
        return asset;
    }

    /** The edition's date (yyyy-MM-dd, or a time stamp in seconds or milliseconds) as a long date. */
    public String formatTimeStampToDate(String input) {
        return formatDate(input, "EEEE d MMMM yyyy");
    }

    /** The edition's date as a short date, e.g. "14 Dec 2026". */
    public String formatTimeStampToShortDate(String input) {
        return formatDate(input, "d MMM yyyy");
    }

    private String formatDate(String input, String outputFormat) {
        if (input == null || input.isEmpty()) return null;
        Date date = null;
        if (input.matches("\\d{9,}")) {
            long stamp = Long.parseLong(input);
            date = new Date(input.length() > 11 ? stamp : stamp * 1000);
        } else {
            try {
                date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(input);
            } catch (ParseException e) {
                return null;
            }
        }
        return new SimpleDateFormat(outputFormat, Locale.getDefault()).format(date);
    }

    /** The new or changed template editions of a publication, as a list-editions feed gave them. */
    public void setEditions(String publicationGuid, List<TemplateEdition> editions) {
        mEditions.put(publicationGuid, editions);
    }

    public ConfigModel getConfigModel() {
        return mConfigModel;
    }

    /** Keeps the mapped config and sets the tracking manager up with its keys and tracking systems. */
    public void setConfigModel(ConfigModel configModel) {
        mConfigModel = configModel;
        if (configModel != null && configModel.getApp() != null
                && getReaderManager() != null && getReaderManager().getTrackingManager() instanceof ISdkTrackingManager) {
            ((ISdkTrackingManager) getReaderManager().getTrackingManager())
                    .setup(configModel.getApp().getKeys(), configModel.getApp().getTracking());
        }
    }

    public String getFirebaseInstallationId() {
        return mFirebaseInstallationId;
    }

    public void setFirebaseInstallationId(String firebaseInstallationId) {
        mFirebaseInstallationId = firebaseInstallationId;
    }

    public String getFcmToken() {
        return mFcmToken;
    }

    public void setFcmToken(String fcmToken) {
        mFcmToken = fcmToken;
    }
}
