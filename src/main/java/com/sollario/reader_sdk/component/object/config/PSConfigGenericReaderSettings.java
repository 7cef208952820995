package com.sollario.reader_sdk.component.object.config;

/**
 * Settings of the reader view.
 */
public class PSConfigGenericReaderSettings extends PSConfigGenericViewSettings {
    /** Whether replica editions show two pages side by side in landscape. */
    private boolean broadsheet = true;
    /** Whether the navigation bars lie over the content instead of beside it. */
    private boolean navbarOverlayMode;

    public boolean getBroadsheet() { return broadsheet; }
    public void setBroadsheet(boolean broadsheet) { this.broadsheet = broadsheet; }

    public boolean getNavbarOverlayMode() { return navbarOverlayMode; }
    public void setNavbarOverlayMode(boolean navbarOverlayMode) { this.navbarOverlayMode = navbarOverlayMode; }
}
