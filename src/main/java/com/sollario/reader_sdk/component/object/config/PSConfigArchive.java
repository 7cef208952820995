/*
 * Unlike the reader part, settings start null here, so callers must check before reading colours.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * The archive part of the config.
 */
public class PSConfigArchive {
    private PSConfigArchiveSettings settings;

    public PSConfigArchiveSettings getSettings() { return settings; }
    public void setSettings(PSConfigArchiveSettings settings) { this.settings = settings; }
}
