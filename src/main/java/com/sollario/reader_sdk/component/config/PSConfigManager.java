/*
 * Keeps the current config and advert object in memory. The broadsheet and single-page flags are
 * read from the user preferences every time, with defaults of true and false. Their setters write
 * the preference first and then mirror the value into the config, so the getters reflect a choice
 * even when the config is null or replaced later.
 */
package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;

/**
 * Holds the config. The broadsheet and single-page choices are the user's: they are kept in the
 * user preferences ("isBroadsheet", "shouldForceSinglePageMode") and copied into the config.
 */
public class PSConfigManager implements IConfigManager {
    /**
     * Starts as an empty PSConfig rather than null, although setConfig may store null later.
     */
    private PSConfig mConfig = new PSConfig();
    private Object mAdvert;

    @Override
    public PSConfig getConfig() {
        return mConfig;
    }

    @Override
    public void setConfig(PSConfig config) {
        mConfig = config;
    }

    @Override
    public Object getAdvert() {
        return mAdvert;
    }

    @Override
    public void setAdvert(Object advert) {
        mAdvert = advert;
    }

    @Override
    public boolean isBroadsheet() {
        // Reads the preference, not the config, so a config loaded after the user's choice cannot
        // override it.
        return ReaderPreferences.getUserPrefs().getBoolean("isBroadsheet", true);
    }

    @Override
    public void setBroadsheet(boolean broadsheet) {
        ReaderPreferences.addUserPref("isBroadsheet", broadsheet);
        // The value is copied into the reader settings only when the whole chain exists; otherwise
        // only the preference changes.
        if (mConfig != null && mConfig.getReader() != null
                && mConfig.getReader().getSettings() != null) {
            mConfig.getReader().getSettings().setBroadsheet(broadsheet);
        }
    }

    @Override
    public boolean isForceSinglePageSpread() {
        return ReaderPreferences.getUserPrefs().getBoolean("shouldForceSinglePageMode", false);
    }

    @Override
    public void setForceSinglePageSpread(boolean forceSinglePageSpread) {
        ReaderPreferences.addUserPref("shouldForceSinglePageMode", forceSinglePageSpread);
        // Mirrored into a replaced config only when a later setter call runs; setConfig itself
        // does not copy the preferences in.
        if (mConfig != null) mConfig.setForceSinglePageMode(forceSinglePageSpread);
    }
}
