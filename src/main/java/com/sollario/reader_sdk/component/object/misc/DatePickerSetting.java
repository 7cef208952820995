package com.sollario.reader_sdk.component.object.misc;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

/**
 * A date picked in an archive: the day chosen (dateTimestamp), when it was chosen (timestamp) and
 * the latest edition at that time.
 */
public class DatePickerSetting {
    private String appGuid;
    private Long dateTimestamp;
    private long timestamp;
    private ReaderEdition latestEdition;

    public DatePickerSetting() {
    }

    /** The day picked now for this app (or publication). */
    public DatePickerSetting(String appGuid, long dateTimestamp) {
        this.appGuid = appGuid;
        this.dateTimestamp = dateTimestamp;
        this.timestamp = System.currentTimeMillis();
    }

    public String getAppGuid() { return appGuid; }
    public void setAppGuid(String appGuid) { this.appGuid = appGuid; }

    public Long getDateTimestamp() { return dateTimestamp; }
    public void setDateTimestamp(Long dateTimestamp) { this.dateTimestamp = dateTimestamp; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public ReaderEdition getLatestEdition() { return latestEdition; }
    public void setLatestEdition(ReaderEdition latestEdition) { this.latestEdition = latestEdition; }
}
