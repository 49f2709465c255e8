/*
 * Checks the extend panel through the bridge and its own buttons: loading a URL, showing the
 * panel, and placing it in page units scaled to pixels. It also covers history queries and moves,
 * button state after a page finishes, and closing.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Job 22: the extend panel. */
public class ExtendTest extends AppCase {
    @Test
    public void panelLoadsShowsAndPlacesInPageUnits() {
        View panel = activity.findViewById(R.id.extend_view);
        WebView extend = (WebView) activity.findViewById(R.id.extend_webview);

        bridge.set("extend", "url", "http://example.com/guide");
        // Setting url loads it into the panel's own web view, and get returns it.
        assertEquals("http://example.com/guide", shadowOf(extend).getLastLoadedUrl());
        assertEquals("http://example.com/guide", bridge.get("extend", "url"));

        bridge.set("extend", "visible", "1");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("1", bridge.get("extend", "visible"));

        // Fired on the main web view; MainActivity passes the new scale of 2 to the extend
        // manager.
        shadowOf(webView).getWebViewClient().onScaleChanged(webView, 1, 2);
        bridge.set("extend", "position", "{\"left\":10,\"top\":20,\"width\":300,\"height\":200}");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
        // Each page value doubles at scale 2: 10→20, 20→40, 300→600, 200→400.
        assertEquals(20, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertEquals(600, params.width);
        assertEquals(400, params.height);
        // Read back in page units, not pixels, and in this key order.
        assertEquals("{\"left\":10,\"width\":300,\"top\":20,\"height\":200}", bridge.get("extend", "position"));
    }

    @Test
    public void historyAndButtons() {
        WebView extend = (WebView) activity.findViewById(R.id.extend_webview);
        ShadowWebView shadow = shadowOf(extend);
        View back = activity.findViewById(R.id.extend_button_back);

        assertEquals("0", bridge.get("extend", "history", "back"));
        shadow.setCanGoBack(true);
        // Follows canGoBack at the moment of the call.
        assertEquals("1", bridge.get("extend", "history", "back"));
        bridge.set("extend", "history", "back");
        assertEquals(1, shadow.getGoBackInvocations());
        // The back button moves the same way set does, so the count goes from 1 to 2.
        back.performClick();
        assertEquals(2, shadow.getGoBackInvocations());

        // Finishing a page refreshes the buttons: back is enabled because canGoBack is true, and
        // forward is disabled and dimmed to 0.5.
        shadow.getWebViewClient().onPageFinished(extend, "http://example.com/");
        assertTrue(back.isEnabled());
        assertFalse(activity.findViewById(R.id.extend_button_forward).isEnabled());
        assertEquals(0.5f, activity.findViewById(R.id.extend_button_forward).getAlpha(), 0);

        bridge.set("extend", "visible", "1");
        activity.findViewById(R.id.extend_button_close).performClick();
        // Close hides the panel as GONE and also clears the panel's history.
        assertEquals(View.GONE, activity.findViewById(R.id.extend_view).getVisibility());
        assertTrue(shadow.wasClearHistoryCalled());
    }
}
