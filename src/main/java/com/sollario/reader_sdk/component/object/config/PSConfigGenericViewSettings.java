/*
 * Base of the archive and reader settings: an int background colour and a header flag, 0 and false
 * until set.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * Settings shared by every configured view.
 */
public class PSConfigGenericViewSettings {
    private int backgroundColor;
    private boolean header;

    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }

    public boolean isHeader() { return header; }
    public void setHeader(boolean header) { this.header = header; }
}
