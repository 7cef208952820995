package com.sollario.reader_sdk.component.automation;

import com.sollario.utilities.Listeners;

/**
 * Deletes downloaded editions once a chosen number of days has passed.
 */
public interface IAutoCleaner {

    /** The days between clean-ups, -1 for never. */
    int getSelectedInterval();

    /** When the interval was chosen (the clean-up clock starts there), 0 when never. */
    long getSelectionTimestamp();

    boolean isEnabled();

    /**
     * Chooses the interval. purgeNow runs a clean-up at once; the listener is told when the
     * clean-up that this starts (if any) is done.
     */
    void setPurgeTimeInDays(boolean enabled, int days, boolean purgeNow, Listeners.CompleteFailedListener listener);

    /** Runs a clean-up if its time has come; the listener is told in any case. */
    void checkPurge(Listeners.CompleteFailedListener listener);
}
