/*
 * Runs the automatic deletion of downloaded editions on a timer kept in SharedPreferences.
 * setPurgeTimeInDays stores whether it is on, the interval in days and the moment of choosing, and
 * may purge at once. checkPurge compares now against that moment plus the interval and, once it
 * has passed, resets the moment and purges. purge lists the downloaded editions through the
 * content manager, deletes each, and tells the listener once after the last deletion answers.
 */
package com.sollario.reader_sdk.component.automation;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.utilities.Listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The auto-cleaner: the chosen interval and when it was chosen are kept in the preferences file
 * "auto_cleaner". When the interval has passed since then, every downloaded edition is deleted and
 * the clock starts again.
 */
public class PSAutoCleaner implements IAutoCleaner {
    public static final String PREFS_FILE = "auto_cleaner";
    static final String KEY_INTERVAL = "selectedInterval";
    static final String KEY_TIMESTAMP = "selectionTimestamp";
    static final String KEY_ENABLED = "enabled";

    private final SharedPreferences mPrefs;
    private final IReaderManager mReaderManager;

    public PSAutoCleaner(Context context, IReaderManager readerManager) {
        mPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        mReaderManager = readerManager;
    }

    @Override
    public int getSelectedInterval() {
        // -1 until an interval is stored; setPurgeTimeInDays also stores -1 whenever the cleaner
        // is turned off.
        return mPrefs.getInt(KEY_INTERVAL, -1);
    }

    @Override
    public long getSelectionTimestamp() {
        return mPrefs.getLong(KEY_TIMESTAMP, 0L);
    }

    @Override
    public boolean isEnabled() {
        return mPrefs.getBoolean(KEY_ENABLED, false);
    }

    @Override
    public void setPurgeTimeInDays(boolean enabled, int days, boolean purgeNow, Listeners.CompleteFailedListener listener) {
        // The timestamp is reset on every call, even when only the on/off state changes, so each
        // change restarts the clock.
        mPrefs.edit()
                .putBoolean(KEY_ENABLED, enabled)
                .putInt(KEY_INTERVAL, enabled ? days : -1)
                .putLong(KEY_TIMESTAMP, System.currentTimeMillis())
                .apply();
        if (purgeNow) purge(listener);
        else if (listener != null) listener.complete();
    }

    @Override
    public void checkPurge(Listeners.CompleteFailedListener listener) {
        int interval = getSelectedInterval();
        // Math.max keeps a -1 interval from moving the due time backwards. Example: chosen at T
        // with 7 days gives T + 604,800,000 ms.
        long due = getSelectionTimestamp() + TimeUnit.DAYS.toMillis(Math.max(interval, 0));
        // A zero timestamp means no choice was ever made, so nothing is purged even when the other
        // checks pass.
        if (isEnabled() && interval > 0 && getSelectionTimestamp() > 0 && System.currentTimeMillis() >= due) {
            // The clock restarts before purging, so a purge that fails still waits a full interval
            // before the next try.
            mPrefs.edit().putLong(KEY_TIMESTAMP, System.currentTimeMillis()).apply();
            purge(listener);
        } else if (listener != null) {
            listener.complete();
        }
    }

    /** Deletes every downloaded edition. */
    protected void purge(Listeners.CompleteFailedListener listener) {
        // Without a reader manager or content manager nothing can be deleted, and the listener
        // hears failed.
        IContentManager contentManager = mReaderManager == null ? null : mReaderManager.getContentManager();
        if (contentManager == null) {
            if (listener != null) listener.failed();
            return;
        }
        contentManager.getEditionListFromDb(true, new IContentManager.IContentListListener<List<PageCollection>>() {
            @Override
            public void deliverContent(List<PageCollection> editions) {
                // A null or empty list counts as nothing to delete and completes at once.
                List<PageCollection> toDelete = editions == null ? new ArrayList<>() : editions;
                if (toDelete.isEmpty()) {
                    if (listener != null) listener.complete();
                    return;
                }
                // Counts the deletions still pending. With 3 editions, the callback that brings
                // this to 0 is the one that tells the listener, so it hears exactly once.
                AtomicInteger left = new AtomicInteger(toDelete.size());
                // A one-element array because the anonymous listeners may only capture effectively
                // final locals; any one failure marks the whole purge failed.
                boolean[] failed = {false};
                for (PageCollection edition : toDelete) {
                    contentManager.deleteEdition(edition, new IContentManager.IContentListener<PageCollection>() {
                        @Override
                        public void deliverContent(PageCollection content) {
                            done();
                        }

                        @Override
                        public void failed(ContentException exception) {
                            failed[0] = true;
                            done();
                        }

                        private void done() {
                            // Success and failure both count down, so one failed deletion doesn't
                            // leave the listener waiting.
                            if (left.decrementAndGet() == 0 && listener != null) {
                                if (failed[0]) listener.failed();
                                else listener.complete();
                            }
                        }
                    });
                }
            }

            @Override
            public void failed(ContentException exception) {
                // When the list itself can't be read, nothing is deleted and the listener hears
                // failed.
                if (listener != null) listener.failed();
            }
        });
    }
}
