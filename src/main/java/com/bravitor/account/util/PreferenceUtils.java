package com.bravitor.account.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's one preference store: the device flag, the current account, the account list, the
 * role and the pending orders.
 */
public class PreferenceUtils {
    private static SharedPreferences preferences;

    public static void initPreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("yd_account", Context.MODE_PRIVATE);
    }

    public static boolean getPrefBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void setPrefBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static String getPrefString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Puts value under jsonKey in the JSON object stored under key, keeping its other entries.
     */
    public static void setPrefJsonNoWriteOver(String key, String jsonKey, JSONObject value) throws JSONException {
        JSONObject stored = new JSONObject(getPrefString(key, "{}"));
        stored.put(jsonKey, value);
        setPrefString(key, stored.toString());
    }
}
