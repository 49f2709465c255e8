/*
 * Reports the connection type as a short string such as "wifi", "3g" or "none", and pushes changes
 * to a named script callback under the name "network". The constructor builds a receiver for
 * connectivity broadcasts. resume registers it on mContext and pause unregisters it, so the two
 * calls must come in pairs. Each broadcast is classified by getType(NetworkInfo) and, once a
 * callback name is set, sent through getCallback().jsFunction. get with type classifies the active
 * network on demand, with the same rules.
 */
package com.prilavia.iptv.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.prilavia.iptv.AbstractManager;

import java.util.Arrays;

public class NetworkManager extends AbstractManager {
    public static final String NAME = "network";
    public static final String METHOD_TYPE = "type";
    public static final String METHOD_CALLBACK = "callback";
    public static final String[] METHODS = {METHOD_TYPE, METHOD_CALLBACK};
    private final Context mContext;
    private final IntentFilter mIntentFilter;
    private final BroadcastReceiver mReceiver;
    /**
     * Null or empty means changes are logged but not pushed.
     */
    private String mEvent = null;

    public NetworkManager(Context context) {
        mContext = context;
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only connectivity broadcasts are handled, matching the single action in the
                // filter.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // The info from the extra may be null; getType then reports "none".
                    NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                    // Both a callback name and a callback target are needed before anything is
                    // pushed.
                    if (!TextUtils.isEmpty(mEvent) && getCallback() != null)
                        getCallback().jsFunction(mEvent, getType(info));
                    // The change is logged whether or not it was pushed.
                    Log.d(NAME, "Network is changed: " + getType(info));
                }
            }
        };
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public boolean has(String method, String args) {
        return method == null || Arrays.asList(METHODS).contains(method);

    }

    @Override
    public String get(String method, String args) {
        // Null and unknown names return null, but an unset callback reads as "".
        if (method == null)
            return null;
        else if (method.equals(METHOD_CALLBACK))
            return mEvent == null ? "" : mEvent;
        else if (method.equals(METHOD_TYPE))
            return getType();
        return null;
    }

    @Override
    public void set(String method, String value) {
        // A null value is accepted here and stops further pushes.
        if (method != null && method.equals(METHOD_CALLBACK))
            mEvent = value;
    }

    @Override
    public String[] methods() {
        return METHODS;
    }

    private String getType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, which is classified
        // as "none".
        return getType(cm.getActiveNetworkInfo());
    }

    private String getType(NetworkInfo networkInfo) {
        // Any network that is missing or not connected is reported as "none".
        if (networkInfo == null || !networkInfo.isConnected())
            return "none";
        else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX)
            return "wifi";
        else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes are grouped by generation. For example, HSPAP gives "3g" and LTE is
            // the only "4g"; any other subtype gives "unknown".
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                default:
                    return "unknown";
            }
        } else {
            // Any other type gives its lowercased type name, so VPN becomes "vpn".
            if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
                return "ethernet";
            else
                return networkInfo.getTypeName().toLowerCase();
        }
    }

    public void resume() {
        // The receiver must be registered here before pause runs, because Android throws
        // IllegalArgumentException when asked to unregister a receiver that is not registered.
        mContext.registerReceiver(mReceiver, mIntentFilter);
    }

    public void pause() {
        // Only call this after resume; each pause should match one resume.
        mContext.unregisterReceiver(mReceiver);
    }
}
