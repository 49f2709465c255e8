/*
 * Reads each device method through the bridge and checks the values the test host gives: version,
 * build, ids, name, ABI, MAC list, diagonal and the beta, TV and set-top flags.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import org.junit.Test;

/** Job 6: device. */
public class DeviceTest extends AppCase {
    @Test
    public void deviceAnswersEachMethod() {
        // Stored through Settings.System under the ANDROID_ID key; device_id returns it
        // upper-cased.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        assertEquals("7.0", bridge.get("device", "version"));
        assertEquals("1730", bridge.get("build"));
        assertEquals("A1B2C3", bridge.get("device_id"));
        assertEquals("Robolectric", bridge.get("device_name"));
        assertEquals(System.getProperty("os.arch"), bridge.get("device", "device_abi"));
        assertEquals(android.os.Build.SERIAL.toUpperCase(), bridge.get("device", "serial_id"));
        String mac = bridge.get("device_mac");
        // Accepts either an empty answer or a JSON array of upper-case hex strings.
        assertTrue(mac, mac.isEmpty() || mac.matches("\\[\"[0-9A-F]+\"(,\"[0-9A-F]+\")*]"));
        assertTrue(Double.parseDouble(bridge.get("diagonal")) > 0);
        assertEquals("1", bridge.get("device", "isBeta"));
        assertEquals("0", bridge.get("device", "isTV"));
        assertEquals("1", bridge.get("device", "isStb"));

        // isTV follows this change on the next call, so it is read on every call rather than kept.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertEquals("1", bridge.get("device", "isTV"));
        assertEquals("", bridge.get("device", "nope"));
    }
}
