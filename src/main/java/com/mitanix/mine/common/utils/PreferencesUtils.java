/*
 * Static helpers over one private SharedPreferences file named "mine" for login state and other
 * settings. Reads return fixed defaults for missing keys (null, 0 or false). Writes use apply, so
 * they are saved in the background.
 */
package com.mitanix.mine.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息等本地设置
 */
public class PreferencesUtils {
    private static final String NAME = "mine";

    /**
     * Every helper goes through this file, so clear() wipes all keys the helpers wrote.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Logged in only when "islogin" has been stored as true; a missing key means logged out.
     */
    public static boolean isLogin(Context context) {
        return getBoolean(context, "islogin");
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
