/*
 * Checks the network type the bridge reports and the callback it calls when connectivity changes.
 * The type follows the active NetworkInfo set on the shadow ConnectivityManager. The callback
 * script is sent only while the activity is resumed.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 19: network. */
public class NetworkTest extends AppCase {
    /**
     * Builds a connected, available network of the given type and subtype.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void typeFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("wifi", bridge.get("network", "type"));
        // Mobile networks map by subtype: LTE reads as "4g", and EDGE reads as "2g" in the next
        // test. No active network reads as "none".
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("4g", bridge.get("network", "type"));
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, 0));
        assertEquals("ethernet", bridge.get("network", "type"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", bridge.get("network", "type"));
    }

    @Test
    public void callbackGetsTheNewTypeWhileResumed() {
        bridge.set("network", "callback", "onNetwork");
        assertEquals("onNetwork", bridge.get("network", "callback"));
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        app.sendBroadcast(change);
        assertEquals("onNetwork(\"2g\");", lastScript());

        // After pause the same broadcast adds no script, so the count stays at one.
        controller.pause();
        app.sendBroadcast(change);
        assertEquals(1, scripts().size());
    }
}
