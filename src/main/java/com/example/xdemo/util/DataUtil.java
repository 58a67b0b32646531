/*
 * Static access to one private preferences file. Every call looks the file up through BaseApp's
 * stored Application, so these methods work only after BaseApp.onCreate has run. Reads of missing
 * keys fall back to an empty string, false or 0.
 */
package com.example.xdemo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.xdemo.BaseApp;

/**
 * Description    : 本地配置（SharedPreferences）
 */
public class DataUtil {
    private static final String PREFS_NAME = "bustool";

    private static SharedPreferences prefs() {
        return BaseApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key) {
        return getStringValue(key, "");
    }

    public static String getStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setStringValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getIntValue(String key) {
        return prefs().getInt(key, 0);
    }
}
