/*
 * Wraps the native library "tbproxy" in one static class, which is never instantiated. The static
 * initializer loads the library and records the outcome in isLoaded. start and stop check that
 * flag and do nothing when the load failed. start runs once per running period: it passes the
 * external storage root to startProxy, then also calls startPrepares when the autostart HLS cache
 * preference is on. The other native methods are called directly by other code and have no
 * isLoaded check of their own.
 */
package com.prilavia.iptv;

import android.os.Environment;
import android.util.Log;

import com.prilavia.iptv.utils.Preference;

public class ProxyService {
    private static final String TAG = "TBPlayer/ProxyService";
    /**
     * Keeps start from launching the proxy twice; stop clears it, so a later start launches it
     * again.
     */
    private static boolean isRunning = false;
    /**
     * Written only by the static initializer below; when false, start and stop return at once.
     */
    public static boolean isLoaded = false;

    public static void start() {
        // skip if library not loaded
        if (!isLoaded) return;

        // make sure we only start it once
        if (!isRunning) {
            // The external storage root is the only path handed to the native side.
            String path = Environment.getExternalStorageDirectory().toString();

            // Set before the native call, so any start that follows is skipped until stop runs.
            isRunning = true;
            startProxy(path);

            // Prepares are started automatically only when this preference is on; otherwise
            // startPrepares has to be called separately.
            if (Preference.getAutostartHLSCache()) {
                startPrepares();
            }
        }
    }

    public static void stop() {
        // skip if library not loaded
        if (!isLoaded) return;

        // No isRunning check here: when the library is loaded, each stop calls stopProxy and
        // re-arms start.
        isRunning = false;
        stopProxy();
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private ProxyService() {
    }

    // load the lib
    static {
        Log.i(TAG, "Loading libtbproxy");

        // UnsatisfiedLinkError is an Error, not an Exception, so it must be named in the catch for
        // a missing or broken library to be caught; either failure leaves isLoaded false.
        try {
            System.loadLibrary("tbproxy");
            isLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            isLoaded = false;
            Log.e(TAG, "!!! Can't load libtbproxy: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // define exposed methods here
    public static native void startProxy(String path);

    public static native int getVersionCode();

    public static native String getVersionName();

    public static native void stopProxy();

    public static native long getBufferCurrent();

    public static native long getBufferMax();

    public static native long getCurrentBandwidth();

    public static native long getAverage();

    public static native String getBandwidthsJSON();

    public static native String getCacheJSON();

    public static native String getChunksJSON();

    public static native void clearProxy();

    public static native void releaseProxy();

    public static native String getErrorsJSON();

    public static native String getIgnoreQuerys();

    public static native void setIgnoreQuerys(String query);

    public static native void prepareProxy(String url);

    public static native void startPrepares();

    public static native void stopPrepares();

    public static native void removePrepare(String url);

    public static native void stopPrepare(String url);
}
