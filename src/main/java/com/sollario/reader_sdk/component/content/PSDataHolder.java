/*
 * One process-wide map from string keys to objects, reached through the shared instance; setData
 * with a null value removes the key, and getData returns null for a null or unknown key.
 */
package com.sollario.reader_sdk.component.content;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands objects from one screen to the next by key, in memory.
 */
public class PSDataHolder {
    private static final PSDataHolder INSTANCE = new PSDataHolder();

    private final ConcurrentHashMap<String, Object> mData = new ConcurrentHashMap<>();

    public static PSDataHolder getInstance() {
        return INSTANCE;
    }

    public void setData(String key, Object value) {
        if (value == null) mData.remove(key);
        else mData.put(key, value);
    }

    public Object getData(String key) {
        return key == null ? null : mData.get(key);
    }
}
