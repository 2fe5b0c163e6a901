/*
 * Process-wide settings store: getInstance returns one shared object, and init must run before any
 * get or put, because those read the preferences field that only init sets.
 */
package com.obneza.news.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的存取（SharedPreferences），使用前先 init
 */
public class AppHelper {

    private static final String PREF_NAME = "app_settings";

    private static AppHelper instance;

    private SharedPreferences preferences;

    private AppHelper() {
    }

    public static synchronized AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    /**
     * 可以重复调用，后一次调用使用新的 context
     */
    public void init(Context context) {
        // The application context keeps the singleton from holding on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background; the new value is readable at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
