package com.obtazo.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtazo.library.abs.AbsApplication;

/**
 * 应用的SharedPreferences读写
 */
public final class PreferencesUtil {

    private static SharedPreferences getPreferences() {
        Context context = AbsApplication.getInstance();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void writeString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String readString(String key) {
        return readString(key, null);
    }

    public static String readString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void writeBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean readBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void writeInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static int readInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }
}
