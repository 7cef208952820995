/*
 * Groups the three parts that configure the search screen: a header bar, a footer bar and the
 * generic view settings. Each starts null and is only stored and returned, with no copying or
 * checks.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * The search screen part of the config.
 */
public class PSConfigSearch {
    private PSConfigNavigationBar header;
    private PSConfigNavigationBar footer;
    private PSConfigGenericViewSettings settings;

    public PSConfigNavigationBar getHeader() { return header; }
    public void setHeader(PSConfigNavigationBar header) { this.header = header; }

    public PSConfigNavigationBar getFooter() { return footer; }
    public void setFooter(PSConfigNavigationBar footer) { this.footer = footer; }

    public PSConfigGenericViewSettings getSettings() { return settings; }
    public void setSettings(PSConfigGenericViewSettings settings) { this.settings = settings; }
}
