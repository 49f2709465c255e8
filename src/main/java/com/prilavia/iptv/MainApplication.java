package com.prilavia.iptv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the application context for the static helpers; settings live in the default shared
 * preferences, the same store that StartService reads at boot.
 */
public class MainApplication extends Application {
    /**
     * Null until onCreate runs. getAppContext and getPreference depend on it being set.
     */
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static SharedPreferences getPreference() {
        return PreferenceManager.getDefaultSharedPreferences(sContext);
    }
}
