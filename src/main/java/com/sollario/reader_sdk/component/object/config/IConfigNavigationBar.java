package com.sollario.reader_sdk.component.object.config;

/**
 * The config of a header or footer navigation bar.
 */
public interface IConfigNavigationBar {
    boolean isHeader();

    int getBackgroundColor();
}
