package com.sollario.reader_sdk.component.object.config;

/**
 * An item of a settings menu.
 */
public interface IConfigItem {
    String getName();
}
