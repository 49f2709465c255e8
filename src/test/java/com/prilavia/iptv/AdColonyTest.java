/*
 * Drives the adcolony manager through the bridge and checks the callback scripts sent as an ad is
 * shown and then refilled.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;

import com.prilavia.iptv.api.AdColonyManager;

import org.junit.Test;

import java.util.Arrays;

/** Job 23: adcolony. */
public class AdColonyTest extends AppCase {
    @Test
    public void launchAdIsShownThenANewOneIsFilled() {
        bridge.set("adcolony", "callback", "onAd");
        assertEquals("onAd", bridge.get("adcolony", "callback"));
        controller.pause().resume();
        assertEquals(0, scripts().size());

        bridge.set("adcolony", "show", "1");
        assertEquals(Arrays.asList("onAd(\"started\");", "onAd(\"finished\");"), scripts());
        // After a shown ad, the next pause and resume reports a new fill through the same
        // callback.
        controller.pause().resume();
        assertEquals("onAd(\"filled\");", lastScript());
    }

    @Test
    public void showBeforeAnAdIsFilledDoesNothing() {
        // Passes as long as set returns without throwing.
        new AdColonyManager(activity).set("show", "1");
    }
}
