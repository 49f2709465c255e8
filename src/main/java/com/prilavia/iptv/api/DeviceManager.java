/*
 * Exposes device and app facts under the name "device". It is read-only. Each name in METHODS maps
 * to a call on Utils, IdentifyDevice or Preference, and the result is returned as a string.
 * Boolean results are converted with toValue. set accepts every call and ignores it.
 */
package com.prilavia.iptv.api;

import com.prilavia.iptv.AbstractManager;
import com.prilavia.iptv.MainActivity;
import com.prilavia.iptv.utils.IdentifyDevice;
import com.prilavia.iptv.utils.Preference;
import com.prilavia.iptv.utils.Utils;

import java.util.Arrays;

public class DeviceManager extends AbstractManager {

    public static final String NAME = "device";
    public static final String METHOD_VERSION = "version";
    public static final String METHOD_BUILD = "build";
    public static final String METHOD_DEVICE_NAME = "device_name";
    public static final String METHOD_DEVICE_ABI = "device_abi";
    public static final String METHOD_DEVICE_ID = "device_id";
    public static final String METHOD_SERIAL_ID = "serial_id";
    public static final String METHOD_DEVICE_MAC = "device_mac";
    public static final String METHOD_DIAGONAL = "diagonal";
    public static final String METHOD_IS_BETA = "isBeta";
    public static final String METHOD_IS_STB = "isStb";
    public static final String METHOD_IS_TV = "isTV";
    /**
     * All eleven names that get can answer.
     */
    public static final String[] METHODS = {METHOD_BUILD, METHOD_SERIAL_ID, METHOD_DEVICE_ID, METHOD_DEVICE_MAC,
            METHOD_DEVICE_NAME, METHOD_DEVICE_ABI, METHOD_DIAGONAL, METHOD_VERSION, METHOD_IS_STB, METHOD_IS_BETA, METHOD_IS_TV};
    /**
     * Used only to compute the screen diagonal.
     */
    private final MainActivity mActivity;

    /**
     * The activity is kept only for the diagonal query.
     */
    public DeviceManager(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public boolean has(String method, String args) {
        // A null method counts as supported.
        return method == null || Arrays.asList(METHODS).contains(method);

    }

    @Override
    public String get(String method, String args) {
        // Returns "" rather than null for a null method. isStb is the negation of isMobile, so any
        // device that is not mobile reports as a set-top box.
        if (method == null)
            return "";
        else if (method.equals(METHOD_BUILD))
            return String.valueOf(Utils.getVersionCode());
        else if (method.equals(METHOD_DEVICE_NAME))
            return Utils.getDeviceName();
        else if (method.equals(METHOD_DEVICE_ABI))
            return Utils.getDeviceAbi();
        else if (method.equals(METHOD_VERSION))
            return Utils.getVersionName();
        else if (method.equals(METHOD_DEVICE_ID))
            return Utils.getAndroidID();
        else if (method.equals(METHOD_DEVICE_MAC))
            return Utils.getDeviceMAC();
        else if (method.equals(METHOD_SERIAL_ID))
            return Utils.getHWID();
        else if (method.equals(METHOD_DIAGONAL))
            return String.valueOf(Utils.getDiagonalInches(mActivity));
        else if (method.equals(METHOD_IS_STB))
            return toValue(!IdentifyDevice.isMobile());
        else if (method.equals(METHOD_IS_BETA))
            return toValue(Preference.isBeta());
        else if (method.equals(METHOD_IS_TV))
            return toValue(IdentifyDevice.isTV());
        // Unknown names also give "".
        return "";
    }

    /**
     * Left empty on purpose: every value here is read-only.
     */
    @Override
    public void set(String method, String value) {
    }

    @Override
    public String[] methods() {
        return METHODS;
    }
}
