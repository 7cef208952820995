package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.component.object.config.PSConfig;

/**
 * The reader's config and the layout choices the user made over it.
 */
public interface IConfigManager {
    PSConfig getConfig();

    void setConfig(PSConfig config);

    /** The app's advert config for replica editions. */
    Object getAdvert();

    void setAdvert(Object advert);

    /** Whether replica editions show two pages side by side in landscape. */
    boolean isBroadsheet();

    void setBroadsheet(boolean broadsheet);

    /** Whether replica editions always show one page at a time. */
    boolean isForceSinglePageSpread();

    void setForceSinglePageSpread(boolean forceSinglePageSpread);
}
