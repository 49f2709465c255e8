/*
 * Reads and writes the app's settings in SharedPreferences, mostly the store returned by
 * MainApplication.getPreference. The getSetting overloads read an int, String or boolean with a
 * fallback and log the key, default and result. The setSetting overloads each write one value
 * through apply. Named accessors wrap these with fixed keys and defaults from Constants. Several
 * flags are stored as the strings "1" and "0" and tested with equals("1"), while the beta flag is
 * a real boolean.
 */
package com.prilavia.iptv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prilavia.iptv.Constants;
import com.prilavia.iptv.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class Preference {
    private static final String TAG = "TBPlayer/Preference";

    /**
     * Returns only the key names, in the map's iteration order, without their values.
     */
    public static String[] getAll() {
        Map<String, ?> keys = MainApplication.getPreference().getAll();
        List<String> result = new ArrayList<>();
        for (String key : keys.keySet()) {
            result.add(key);
        }
        return result.toArray(new String[result.size()]);
    }

    public static int getSetting(String key, int def) {
        return getSetting(MainApplication.getPreference(), key, def);
    }

    /**
     * The overloads that take a SharedPreferences let callers read another store, such as the one
     * getAutostart(Context) opens.
     */
    public static int getSetting(SharedPreferences preferences, String key, int def) {
        int value = preferences.getInt(key, def);

        Log.d(TAG, "getSetting key = " + key + ", def = " + def + ", value = " + value);
        return value;
    }

    public static String getSetting(String key, String def) {
        return getSetting(MainApplication.getPreference(), key, def);
    }

    public static String getSetting(SharedPreferences preferences, String key, String def) {
        String value = preferences.getString(key, def);

        Log.d(TAG, "getSetting key = " + key + ", def = " + def + ", value = " + value);
        return value;
    }

    public static boolean getSetting(String key, boolean def) {
        return getSetting(MainApplication.getPreference(), key, def);
    }

    public static boolean getSetting(SharedPreferences preferences, String key, boolean def) {
        boolean value = preferences.getBoolean(key, def);

        Log.d(TAG, "getSetting key = " + key + ", def = " + def + ", value = " + value);
        return value;
    }

    public static void setSetting(String key, String value) {
        Log.d(TAG, "setSetting key = " + key + ", value = " + value);

        SharedPreferences.Editor editor = MainApplication.getPreference().edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        editor.apply();
    }

    public static void setSetting(String key, int value) {
        Log.d(TAG, "setSetting key = " + key + ", value = " + value);

        SharedPreferences.Editor editor = MainApplication.getPreference().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setSetting(String key, boolean value) {
        Log.d(TAG, "setSetting key = " + key + ", value = " + value);

        SharedPreferences.Editor editor = MainApplication.getPreference().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Seeds a default: it writes value only when the key has no String stored and returns true
     * only in that case, so a first call returns true and later calls return false.
     */
    public static boolean checkSetting(String key, String value) {
        Log.d(TAG, "checkSetting key = " + key + ", defValue = " + value);
        String setting = MainApplication.getPreference().getString(key, null);
        if (setting == null)
            setSetting(key, value);

        return setting == null;
    }

    public static void removeSetting(String key) {
        MainApplication.getPreference().edit().remove(key).apply();
    }

    public static boolean getAutostart() {
        // Any stored value other than "1" counts as off.
        return getSetting("autostart", Constants.DEFAULT_AUTOSTART).equals("1");
    }

    public static boolean getAutostart(Context context) {
        // Reads the default shared preferences of the given context instead of going through
        // MainApplication.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return getSetting(sharedPref, "autostart", Constants.DEFAULT_AUTOSTART).equals("1");
    }

    public static boolean getDebugMode() {
        return getSetting("debug", "0").equals("1");
    }

    public static String getDecoder() {
        return getSetting("decoder", Constants.DEFAULT_DECODER);
    }

    public static String getOrientation() {
        // Returns null when no orientation has been saved.
        return getSetting("orientation", null);
    }

    public static void setOperatorID(int id) {
        setSetting("operator", id);
    }

    public static int getOperatorID() {
        return getSetting("operator", Constants.DEFAULT_OPERATOR);
    }


    public static String getReportEmail() {
        return getSetting("reportEmail", Constants.DEFAULT_EMAIL_REPORT);
    }

    public static String getLanguage() {
        return getSetting("language", Constants.DEFAULT_LANGUAGE);
    }

    public static boolean getAutostartHLSCache() {
        return getSetting("autostart_hls_cache", Constants.DEFAULT_AUTOSTART_HLS_CACHE).equals("1");
    }

    public static void setBeta(boolean value) {
        setSetting("isBeta", value);
    }

    public static boolean isBeta() {
        return getSetting("isBeta", Constants.IS_BETA);
    }

    public static void toggleBeta() {
        // The new value is the negation of isBeta, which falls back to Constants.IS_BETA while the
        // key is unset.
        setSetting("isBeta", !isBeta());
    }
}
