/*
 * Checks that settings set through the bridge are stored in the default shared preferences, and
 * that they can be read, listed and removed.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;


/** Job 7: settings. */
public class SettingsTest extends AppCase {
    @Test
    public void settingsAreStoredReadAndRemoved() {
        assertFalse(bridge.has("settings", "language"));
        assertEquals("", bridge.get("settings", "language"));
        // An unset key reads as an empty string, or as the default passed as the third argument.
        assertEquals("ru", bridge.get("settings", "language", "ru"));

        bridge.set("settings", "language", "en");
        bridge.set("settings:decoder", "software");
        assertTrue(bridge.has("settings", "language"));
        assertEquals("en", bridge.get("settings:language"));
        assertEquals("software", PreferenceManager.getDefaultSharedPreferences(app).getString("decoder", null));
        String methods = bridge.methods("settings");
        assertTrue(methods, methods.contains("\"language\"") && methods.contains("\"decoder\""));

        // Calling set with no value removes the key, and has also returns false for an empty key.
        bridge.set("settings", "language");
        assertFalse(bridge.has("settings", "language"));
        assertFalse(bridge.has("settings", ""));
    }
}
