/*
 * Checks what launching MainActivity sets up, how a failed page load is handled, and the boot path
 * to autostart. Launch asks for storage permissions, loads the portal and registers eleven
 * managers. It also adds a network receiver that is present only while the activity is resumed,
 * and reports pause and resume to the page's event function. A load error shows the bundled
 * network-problem page and retries the portal after RECONNECT_INTERVAL. Boot starts StartService,
 * which starts MainActivity only once autostart is on.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.iptv.receiver.BootReceiver;
import com.prilavia.iptv.service.StartService;
import com.prilavia.iptv.utils.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Jobs 1-3: launch, network problem, autostart at boot. */
public class LaunchTest extends AppCase {
    private static final String PORTAL = "http://portal.iptv.example/portal/android.html";

    @Test
    public void launchSetsUpViewsBridgeProxyAndLifecycle() {
        // The first activity started is the permission request, naming read and then write
        // external storage.
        Intent permissions = shadowOf(app).getNextStartedActivity();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(permissions.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        assertEquals(PORTAL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(11, bridge.getManagerList().length);

        ViewGroup root = (ViewGroup) webView.getParent();
        // The video surface has a lower child index than the web view in the same parent, so the
        // page draws over the picture.
        assertTrue(root.indexOfChild(activity.findViewById(R.id.video_surface)) < root.indexOfChild(webView));
        assertEquals(View.GONE, activity.findViewById(R.id.extend_view).getVisibility());
        assertTrue(ProxyService.isLoaded);

        assertTrue(hasNetworkReceiver());
        // Sets the page's event function, which the pause and resume scripts below call with
        // "android-hw".
        bridge.set("event", "onEvent");
        controller.pause();
        assertFalse(hasNetworkReceiver());
        assertEquals("onEvent(\"android-hw\", \"onPause\");", lastScript());
        controller.resume();
        assertEquals("onEvent(\"android-hw\", \"onResume\");", lastScript());
    }

    private boolean hasNetworkReceiver() {
        return !shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty();
    }

    @Test
    public void failedLoadShowsNetworkProblemThenRetriesPortal() {
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", PORTAL);
        assertEquals(ExWebView.FILE_ANDROID_ASSET + Constants.ASSETS_NETWORK_PROBLEM, shadowOf(webView).getLastLoadedUrl());

        // One millisecond short of RECONNECT_INTERVAL the error page is still shown; the last
        // millisecond brings the retry of the portal.
        ShadowLooper.idleMainLooper(Constants.RECONNECT_INTERVAL - 1, TimeUnit.MILLISECONDS);
        assertEquals(ExWebView.FILE_ANDROID_ASSET + Constants.ASSETS_NETWORK_PROBLEM, shadowOf(webView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(PORTAL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bootStartsActivityOnlyWithAutostartOn() {
        shadowOf(app).clearNextStartedActivities();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Exactly one receiver listens for BOOT_COMPLETED, and it starts StartService rather than
        // the activity.
        assertEquals(1, shadowOf(app).getReceiversForIntent(boot).size());
        new BootReceiver().onReceive(app, boot);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, StartService.class), service.getComponent());

        // With autostart unset, the service's start command starts no activity.
        Robolectric.buildService(StartService.class, service).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Setting settings:autostart through the bridge is seen by Preference.getAutostart, and
        // the next start command, with id 2, starts MainActivity.
        bridge.set("settings:autostart", "1");
        assertTrue(Preference.getAutostart(app));
        Robolectric.buildService(StartService.class, service).create().startCommand(0, 2);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
