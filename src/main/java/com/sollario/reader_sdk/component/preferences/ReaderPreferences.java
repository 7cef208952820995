/*
 * Static helper that opens two private shared preferences files, user_preferences and
 * internal_preferences, through one Context kept in a static field. setContext must run first:
 * without it, getPrefs and every add method throw IllegalStateException, while getInternalPrefs
 * returns null. addPref picks the editor's typed put method from the value's runtime class.
 */
package com.sollario.reader_sdk.component.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The SDK's shared preferences: the user's choices ("user_preferences") and the SDK's own state
 * ("internal_preferences").
 */
public class ReaderPreferences {
    public static final String USER_PREFS = "user_preferences";
    public static final String INTERNAL_PREFS = "internal_preferences";

    private static Context sContext;

    public static void setContext(Context context) {
        // The application context is kept when there is one, so the static field does not hold an
        // Activity. Passing null clears the field.
        sContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static SharedPreferences getPrefs(String file) {
        if (sContext == null) throw new IllegalStateException("ReaderPreferences has no context");
        return sContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserPrefs() {
        return getPrefs(USER_PREFS);
    }

    /** The internal preferences, null before a context is set. */
    public static SharedPreferences getInternalPrefs() {
        // The context is checked here so callers get null instead of the exception from getPrefs.
        return sContext == null ? null : getPrefs(INTERNAL_PREFS);
    }

    public static void addUserPref(String key, Object value) {
        addPref(USER_PREFS, key, value);
    }

    public static void addInternalPref(String key, Object value) {
        addPref(INTERNAL_PREFS, key, value);
    }

    /** Stores the value under its own type; a null value removes the key. */
    @SuppressWarnings("unchecked")
    public static void addPref(String file, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(file).edit();
        // The type checks run in order. A Double, or any type not listed, reaches the last branch
        // and is stored as its toString text, so 1.5d becomes "1.5" and must be read back with
        // getString. The Set cast is unchecked, and putStringSet expects String elements.
        if (value == null) editor.remove(key);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof Set) editor.putStringSet(key, (Set<String>) value);
        else editor.putString(key, value.toString());
        // A null value only removes the key. apply writes to memory at once and to disk in the
        // background.
        editor.apply();
    }
}
