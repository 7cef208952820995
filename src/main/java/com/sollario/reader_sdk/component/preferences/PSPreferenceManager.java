/*
 * Keeps reader settings in the private shared preferences file "reader_preferences". Simple
 * settings each have their own key. All date-picker choices are kept together as one
 * Gson-serialised map under datePickerValues, so changing one choice reads, changes and writes
 * back the whole map. The methods that do this are synchronized on the manager, so two updates
 * through the same instance cannot lose each other's entry. Writes use apply, which updates memory
 * at once and disk later.
 */
package com.sollario.reader_sdk.component.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sollario.reader_sdk.component.object.misc.DatePickerSetting;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The reader's settings, kept in the shared preferences file "reader_preferences". Date-picker
 * choices are stored together as one JSON map keyed by publication (or app) guid.
 */
public class PSPreferenceManager implements IPreferenceManager {
    public static final String PREFS_FILE = "reader_preferences";
    static final String KEY_DATE_PICKER_VALUES = "datePickerValues";
    static final String KEY_LAST_VIEWED_EDITION = "lastViewedEdition";
    static final String KEY_DOWNLOAD_ON_WIFI_ONLY = "downloadOnWifiOnly";
    static final String KEY_DOWNLOAD_LOW_RES_IMAGES = "downloadLowResImages";
    static final String KEY_FONT_SIZE = "fontSize";

    /**
     * Gson needs the full generic type from TypeToken. With a raw HashMap.class, the values would
     * come back as LinkedTreeMap instead of DatePickerSetting.
     */
    private static final Type DATE_PICKER_MAP = new TypeToken<HashMap<String, DatePickerSetting>>() {}.getType();

    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    public PSPreferenceManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized HashMap<String, DatePickerSetting> getDatePickerValues() {
        String json = mPrefs.getString(KEY_DATE_PICKER_VALUES, null);
        // When no map is stored yet, a fresh empty map is returned, so callers can add to it and
        // write it back.
        if (json == null) return new HashMap<>();
        try {
            // fromJson can return null, for example for stored text "null", and that is treated
            // like no map.
            HashMap<String, DatePickerSetting> values = mGson.fromJson(json, DATE_PICKER_MAP);
            return values == null ? new HashMap<>() : values;
        } catch (JsonSyntaxException e) {
            return new HashMap<>();
        }
    }

    @Override
    public synchronized void setDatePickerValues(HashMap<String, DatePickerSetting> values) {
        // After the key is removed, getDatePickerValues returns an empty map.
        if (values == null) mPrefs.edit().remove(KEY_DATE_PICKER_VALUES).apply();
        else mPrefs.edit().putString(KEY_DATE_PICKER_VALUES, mGson.toJson(values, DATE_PICKER_MAP)).apply();
    }

    @Override
    public DatePickerSetting getDatePickerValue(String key) {
        // String.valueOf turns a null key into the text "null", so a null key reads the entry
        // stored under "null" instead of failing.
        return getDatePickerValues().get(String.valueOf(key));
    }

    @Override
    public synchronized void setDatePickerValue(String key, DatePickerSetting value) {
        // Reading, changing and writing back all happen inside this synchronized method, so a
        // concurrent set through this instance cannot drop an entry.
        HashMap<String, DatePickerSetting> values = getDatePickerValues();
        if (value == null) values.remove(String.valueOf(key));
        else values.put(String.valueOf(key), value);
        setDatePickerValues(values);
    }

    @Override
    public void saveDatePickerValue(DatePickerSetting value) {
        // A null setting is ignored. A setting with a null appGuid is stored under "null".
        if (value != null) setDatePickerValue(value.getAppGuid(), value);
    }

    @Override
    public void setLastViewedEdition(String editionGuid) {
        // Passing null to putString removes the key, so getLastViewedEdition returns null again.
        mPrefs.edit().putString(KEY_LAST_VIEWED_EDITION, editionGuid).apply();
    }

    @Override
    public String getLastViewedEdition() {
        return mPrefs.getString(KEY_LAST_VIEWED_EDITION, null);
    }

    @Override
    public boolean isDownloadOnWifiOnly() {
        // Both download options are false until they are set.
        return mPrefs.getBoolean(KEY_DOWNLOAD_ON_WIFI_ONLY, false);
    }

    @Override
    public void setDownloadOnWifiOnly(boolean wifiOnly) {
        mPrefs.edit().putBoolean(KEY_DOWNLOAD_ON_WIFI_ONLY, wifiOnly).apply();
    }

    @Override
    public boolean isDownloadLowResImages() {
        return mPrefs.getBoolean(KEY_DOWNLOAD_LOW_RES_IMAGES, false);
    }

    @Override
    public void setDownloadLowResImages(boolean lowRes) {
        mPrefs.edit().putBoolean(KEY_DOWNLOAD_LOW_RES_IMAGES, lowRes).apply();
    }

    @Override
    public String getFontSize() {
        return mPrefs.getString(KEY_FONT_SIZE, null);
    }

    @Override
    public void setFontSize(String fontSize) {
        // Passing null removes the stored size, so getFontSize returns null.
        mPrefs.edit().putString(KEY_FONT_SIZE, fontSize).apply();
    }
}
