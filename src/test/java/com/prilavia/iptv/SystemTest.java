/*
 * Drives the app's system bridge commands from a test and checks what each one leaves behind. It
 * checks downloaded update files and installer intents, cache clearing and finishing, the mailed
 * status report, the posted report and its reply JSON, toasts, and intents for URLs, settings,
 * sharing and calls. Results that arrive off the main thread are polled through
 * awaitStartedActivity or awaitScript.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 14-16: system. */
public class SystemTest extends AppCase {
    @Before
    public void clearStarted() {
        // Drops any intents queued before the test, so the first intent a test reads is one its
        // own bridge call started.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Polls up to 400 times, running idle() and then sleeping 25 ms each pass, so it waits at
     * least 10 s. It returns null on timeout, and a caller that reads the result then fails with a
     * NullPointerException.
     */
    private Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void updateDownloadsWithProgressThenOpensInstaller() throws Exception {
        // The served body is 5000 zero bytes, so the saved APK must be exactly 5000 bytes long.
        String base = serve(new byte[5000]);
        bridge.set("update", base + "/new.apk");
        awaitScript("\"complete\"");
        assertTrue(scripts().contains("var e = new CustomEvent(\"update\", { 'detail': [ \"progress\", 100 ] }); document.body.dispatchEvent(e);"));
        File apk = new File(Environment.getExternalStorageDirectory(), "iptv.apk");
        assertEquals(5000, apk.length());

        Intent install = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // With external storage present, the provider URI uses the external path segment.
        assertEquals("content://com.prilavia.iptv/external/iptv.apk", install.getDataString());
        // The installer reads the APK through the content URI, so the intent must carry a read
        // grant.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A 404 for the next download must end in an "error" event rather than "complete".
        status = 404;
        bridge.set("update", base + "/gone.apk");
        awaitScript("\"error\"");

        status = 200;
        // A plain file named no-card is created, and external storage is pointed at no-card/sdcard
        // beneath it. A directory can't exist under a file, so the download must fall back to
        // app-private files, and the URI changes from external/iptv.apk to files/iptv.apk.
        File noCard = new File(app.getCacheDir(), "no-card");
        noCard.createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(new File(noCard, "sdcard").toPath());
        bridge.set("update", base + "/new.apk");
        assertEquals("content://com.prilavia.iptv/files/iptv.apk", awaitStartedActivity().getDataString());
        assertEquals(5000, app.getFileStreamPath("iptv.apk").length());
    }

    @Test
    public void cacheAndFinish() {
        bridge.set("clearCache");
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        bridge.set("system", "finish");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendStatusMailsTheLogReport() throws Exception {
        // The ID is written in lower case and expected upper-cased in the subject, "ab12" becoming
        // "AB12".
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ab12");
        bridge.set("settings:reportEmail", "ops@example.com");
        bridge.set("sendStatus", "channel 5");

        Intent chooser = awaitStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ops@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("AB12", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Version 7.0 and build 1730 are the same values showVersion toasts as "7.0.1730".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version application: 7.0 (1730)"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Addition params: channel 5"));
        Uri report = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached stream must point at a real, non-empty log file.
        assertTrue(new File(report.getPath()).length() > 0);
    }

    @Test
    public void sendReportPostsTheLogReport() throws Exception {
        String url = serve("stored".getBytes()) + "/report";
        // The served body "stored" comes back as the message, with code 0 for success.
        assertEquals("{\"code\":0,\"message\":\"stored\"}", bridge.get("system", "sendReport", url));
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /report "));
        assertEquals("Report sent", ShadowToast.getTextOfLatestToast());

        status = 404;
        // An HTTP 404 must give code 2.
        assertTrue(bridge.get("system", "sendReport", url).startsWith("{\"code\":2,"));
    }

    @Test
    public void alertsIntentsAndVersion() throws InterruptedException {
        bridge.set("alert", "Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        bridge.set("system", "showVersion");
        assertEquals("7.0.1730", ShadowToast.getTextOfLatestToast());

        bridge.set("openUrl", "http://example.com/");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.com/", open.getDataString());
        // With activity checking on, Robolectric treats intents that no activity resolves as
        // unstartable, so the unknown scheme below can't open anything.
        shadowOf(app).checkActivities(true);
        // The call runs on another thread and is joined. idle() then lets anything it posted run
        // before the check that no activity started.
        Thread page = new Thread(() -> bridge.set("openUrl", "nosuchscheme://x"));
        page.start();
        page.join();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).checkActivities(false);
        bridge.set("systemSettings");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        bridge.set("share", "Watch this");
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Watch this", share.getStringExtra(Intent.EXTRA_TEXT));

        bridge.set("system", "call", "*100#");
        // Without CALL_PHONE granted, the call starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        bridge.set("system", "call", "*100#");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The '#' of the dialled code is percent-encoded as %23 in the tel: URI.
        assertEquals("tel:*100%23", call.getDataString());
    }
}
