/*
 * Reads and writes one private preferences file, fetched on every call from the context that
 * PPBase.init saved, so nothing works before init. Writes use apply: the change is visible to
 * reads in this process at once and is saved to disk in the background.
 */
package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.brareno.base.PPBase;

/**
 * The SDK's persisted values, in SharedPreferences.
 */
public class PPDataCacheManager {
    private static final String PREFERENCES_NAME = "pp_data_cache";

    private static SharedPreferences getPreferences() {
        return PPBase.Factory.getInstance().getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * defaultValue is returned when the key is absent.
     */
    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public static boolean containsKey(String key) {
        return getPreferences().contains(key);
    }
}
