/*
 * Classifies the device as a TV or a mobile handset from the UI mode and from system feature
 * flags, reading both through the application context from MainApplication. isMobile first rules
 * out TV mode. It then calls checkFeatures twice: once to require the handset features and once to
 * require that the HDMI-CEC feature is absent.
 */
package com.prilavia.iptv.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.prilavia.iptv.MainApplication;

@SuppressWarnings("unused")
public class IdentifyDevice {
    private static final String TAG = "TBPlayer/IdentifyDevice";

    /**
     * Writes each system-reported feature name to the debug log.
     */
    public static void printAvailableFeatures() {
        PackageManager pm = MainApplication.getAppContext().getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();

        for (FeatureInfo f : features) {
            Log.d(TAG, String.format("%s is enabled", f.name));
        }
    }

    /**
     * Returns false at the first feature whose presence differs from status, and logs which
     * feature it was; an empty array yields true.
     */
    public static boolean checkFeatures(String[] features, boolean status) {
        PackageManager pm = MainApplication.getAppContext().getPackageManager();
        for (String feature : features) {
            if (pm.hasSystemFeature(feature) != status) {
                Log.d(TAG, String.format("%s is %b (need %b)", feature, !status, status));
                return false;
            }
        }
        return true;
    }

    private static final String FEATURE_HDMI_CEC = "android.hardware.hdmi.cec";

    /**
     * True only when the current UI mode type is television.
     */
    public static boolean isTV() {
        UiModeManager uiModeManager = (UiModeManager) MainApplication.getAppContext()
                .getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isMobile() {
        if (isTV()) return false;

        String[] mobileFeatures = {
                PackageManager.FEATURE_TOUCHSCREEN,
                PackageManager.FEATURE_CAMERA,
                PackageManager.FEATURE_SENSOR_GYROSCOPE
        };

        String[] tvFeatures = {
                FEATURE_HDMI_CEC
        };

        // Example: a tablet with touchscreen, camera and gyroscope but no HDMI-CEC returns true,
        // while missing any one of the three handset features returns false.
        return checkFeatures(mobileFeatures, true) && checkFeatures(tvFeatures, false);
    }
}
