/*
 * Settings start as a fresh PSConfigGenericReaderSettings, so broadsheet is on and getSettings is
 * non-null unless null is set; the download flag starts false.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * The reader part of the config.
 */
public class PSConfigReader {
    private PSConfigGenericReaderSettings settings = new PSConfigGenericReaderSettings();
    private boolean showEditionDownloadOnRead;

    public PSConfigGenericReaderSettings getSettings() { return settings; }
    public void setSettings(PSConfigGenericReaderSettings settings) { this.settings = settings; }

    public boolean getShowEditionDownloadOnRead() { return showEditionDownloadOnRead; }
    public void setShowEditionDownloadOnRead(boolean showEditionDownloadOnRead) { this.showEditionDownloadOnRead = showEditionDownloadOnRead; }
}
