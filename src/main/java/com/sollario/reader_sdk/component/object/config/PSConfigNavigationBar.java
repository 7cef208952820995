/*
 * Plain holder behind IConfigNavigationBar, whose two values start as false and 0 until their
 * setters run.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * A navigation bar's config.
 */
public class PSConfigNavigationBar implements IConfigNavigationBar {
    private boolean header;
    private int backgroundColor;

    @Override public boolean isHeader() { return header; }
    public void setHeader(boolean header) { this.header = header; }

    @Override public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
}
