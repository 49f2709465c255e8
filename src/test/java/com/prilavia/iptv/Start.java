package com.prilavia.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The README's start command: runs MainActivity in Robolectric and stands in for the portal page,
 * passing the calls typed on stdin to the bridge registered as "tbplayer":
 * get|set|has KEY [DATA [PARAM]], managers, methods NAME, key CODE. It also does the device's part
 * that Robolectric leaves out, and prints what the screen would show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Scripts sent to the page are logged at debug level under this tag, each prefixed with "JS:
     * ".
     */
    private static final String SCRIPT_TAG = Constants.PRE_TAG + "ExWebView";
    private static final String SCRIPT_PREFIX = "JS: ";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * How many scripts and toasts are already printed, so each is shown once.
     */
    private int mScriptsShown = 0;
    private int mToastsShown = 0;
    private boolean mFinishShown = false;
    private MainActivity mActivity;

    @Test
    public void run() throws Exception {
        // The device's part: an ANDROID_ID (Robolectric does not forward it from Settings.System to
        // Settings.Secure), media the player can open, and a holder with a surface
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2d3b4a6978");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = AppCase.deviceHolder((SurfaceView) activity.findViewById(R.id.video_surface));
        ExWebView webView = (ExWebView) activity.findViewById(R.id.web_view);
        ShadowWebView shadowWebView = shadowOf(webView);
        // A page scale of 1, so page sizes map one to one onto the video.
        shadowWebView.getWebViewClient().onScaleChanged(webView, 0, 1);
        JSBridge bridge = (JSBridge) shadowWebView.getJavascriptInterface(Constants.JS_OBJECT);

        System.out.println(shadowWebView.getLastLoadedUrl());
        idleAndPrint();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // At most four parts, so PARAM keeps its spaces; missing parts are null.
            String[] parts = line.split(" ", 4);
            String key = part(parts, 1), data = part(parts, 2), param = part(parts, 3);
            String result = null;

            switch (parts[0]) {
                case "get": result = bridge.get(key, data, param); break;
                case "set": bridge.set(key, data, param); break;
                case "has": result = String.valueOf(bridge.has(key, data, param)); break;
                case "managers": result = bridge.managers(); break;
                case "methods": result = bridge.methods(key); break;
                case "key":
                    // On a device the portal's web view has focus and gets each key first; what it
                    // does not take goes on to the activity
                    for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        // CODE must be a number: anything else throws and ends the run.
                        KeyEvent event = new KeyEvent(action, Integer.parseInt(key));
                        if (!webView.dispatchKeyEvent(event)) activity.dispatchKeyEvent(event);
                    }
                    break;
                default: result = "unknown command: " + parts[0];
            }

            // The device creates the surface that a new player waits for
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
            // Runs what the surface callback started before the answer is printed.
            shadowOf(Looper.getMainLooper()).idle();
            // set and key give no answer, so nothing is printed for them.
            if (result != null) System.out.println(result);
            idleAndPrint();
        }

        // Answers that background work (request:ID, update) sends after the last line
        for (int i = 0; i < 20; i++) {
            // Twenty waits of 100 ms, about two seconds in all.
            Thread.sleep(100);
            idleAndPrint();
        }
    }

    private static String part(String[] parts, int index) {
        return parts.length > index ? parts[index] : null;
    }

    /** Prints the scripts sent to the page, then the toasts, activities and finish the screen would show. */
    private void idleAndPrint() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(SCRIPT_TAG);
        // Reads the log from where the previous pass stopped.
        for (; mScriptsShown < logs.size(); mScriptsShown++) {
            ShadowLog.LogItem item = logs.get(mScriptsShown);
            if (item.type == Log.DEBUG && item.msg.startsWith(SCRIPT_PREFIX)) {
                System.out.println(item.msg);
            }
        }
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Toast> toasts = app.getShownToasts();
        for (; mToastsShown < toasts.size(); mToastsShown++) {
            // The toast text is read from the shadow's "text" field.
            System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(mToastsShown)), "text"));
        }
        // Drains every activity started since the last pass.
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            System.out.println("Activity: " + intent);
        }
        // "Finished" is printed only once, however long the activity stays finishing.
        if (mActivity.isFinishing() && !mFinishShown) {
            mFinishShown = true;
            System.out.println("Finished");
        }
    }
}
