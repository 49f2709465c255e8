/*
 * Checks the packages manager: it lists installed packages as JSON, gives one package's name and
 * icon, and starts or removes a package by its name.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import org.junit.Test;

/** Job 20: packages. */
public class PackagesTest extends AppCase {
    private static final String SELF = "com.prilavia.iptv";

    @Test
    public void packagesAreListedNamedAndDrawn() {
        assertTrue(bridge.get("packages").contains("\"packageName\":\"" + SELF + "\""));
        assertEquals("{\"name\":\"IPTV\",\"packageName\":\"" + SELF + "\",\"versionName\":\"7.0\",\"versionCode\":1730}",
                bridge.get("packages", "current"));
        assertEquals("IPTV", bridge.get("packages", "name", SELF));
        // An unknown package name comes back as itself, its icon as an empty string, and has
        // returns false for it.
        assertEquals("com.nope", bridge.get("packages", "name", "com.nope"));

        // The icon comes back as Base64 PNG data; bytes 1 to 3 of the PNG signature spell "PNG".
        byte[] png = Base64.decode(bridge.get("packages", "icon", SELF), Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3));
        assertEquals("", bridge.get("packages", "icon", "com.nope"));

        assertTrue(bridge.has("packages", SELF));
        assertFalse(bridge.has("packages", "com.nope"));
    }

    @Test
    public void packagesAreStartedAndRemoved() {
        shadowOf(app).clearNextStartedActivities();
        bridge.set("packages", "start", SELF);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Remove does not uninstall anything itself; it starts an ACTION_DELETE activity whose
        // data is the package: URI of the given name.
        bridge.set("packages", "remove", "com.other");
        Intent remove = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, remove.getAction());
        assertEquals("package:com.other", remove.getDataString());
    }
}
