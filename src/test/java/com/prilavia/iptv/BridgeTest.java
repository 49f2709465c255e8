/*
 * Checks, through the object the page calls, that discovery lists managers and methods, that bare
 * method names reach their owning manager, and that unknown names, "undefined" values and rejected
 * values give empty or unchanged answers.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: discovery, and JSBridge's routing of shortcuts, "undefined" and errors. */
public class BridgeTest extends AppCase {
    @Test
    public void discoveryListsManagersAndMethods() {
        // This listing order is the bridge's own and differs from the order in which onCreate adds
        // the managers.
        assertEquals("[\"extend\",\"settings\",\"request\",\"proxy\",\"adcolony\",\"system\",\"files\",\"packages\",\"device\",\"player\",\"network\"]",
                bridge.managers());
        assertEquals("[\"show\",\"callback\"]", bridge.methods("adcolony"));
        assertEquals("[]", bridge.methods("nope"));
        assertTrue(bridge.has("player"));
        assertTrue(bridge.has("player", "playPreview"));
        assertFalse(bridge.has("player", "nope"));
        assertFalse(bridge.has("nope"));
        // "undefined" reports present on an existing manager without appearing in its listing.
        assertTrue(bridge.has("device", "undefined"));
    }

    @Test
    public void shortcutsReachTheirManagers() {
        assertEquals(bridge.get("device", "version"), bridge.get("version"));
        assertEquals("1", bridge.get("canFinish"));
        // The same value decides in MainActivity.onBackPressed whether Back closes the activity.
        bridge.set("canFinish", "0");
        assertEquals("0", bridge.get("system", "canFinish"));
        assertEquals("1", bridge.get("systemSettings"));
        assertEquals("1", bridge.get(JSBridge.METHOD_CAN_SHARE));
        assertEquals("[0,1,2,3,4,5]", bridge.get("aspectList"));
        bridge.set("init:aspect", "3");
        // With a colon-joined name, the extra argument is ignored and the stored 3 comes back.
        assertEquals("3", bridge.get("init:aspect", "ignored"));
        bridge.set("ignoreQuerys", "token");
        assertEquals("token", bridge.get("proxy", "ignoreQuerys"));
    }

    @Test
    public void undefinedUnknownAndFailingCallsGiveEmptyAnswers() {
        bridge.set("settings:a", "1");
        // "undefined" arguments still read the value, but setting "undefined" deletes the setting.
        assertEquals("1", bridge.get("settings:a", "undefined", "undefined"));
        bridge.set("settings:a", "undefined");
        assertFalse(bridge.has("settings", "a"));
        assertEquals("", bridge.get("nope"));
        bridge.set("nope", "1");
        // NetworkManager answers null for an unknown method; the bridge turns that into ""
        assertEquals("", bridge.get("network", "nope"));
        // "wide" is rejected, so the aspect keeps its value of 0.
        bridge.set("player", "aspect", "wide");
        assertEquals("0", bridge.get("aspect"));
    }
}
