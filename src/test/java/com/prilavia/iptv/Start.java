package com.prilavia.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The README's start command: runs MainActivity in Robolectric and stands in for the portal page,
 * passing the calls typed on stdin to the bridge registered as "tbplayer":
 * get|set|has KEY [DATA [PARAM]], managers, methods NAME, key CODE.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String SCRIPT_TAG = Constants.PRE_TAG + "ExWebView";
    private static final String SCRIPT_PREFIX = "JS: ";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private int mScriptsShown = 0;

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExWebView webView = (ExWebView) activity.findViewById(R.id.web_view);
        ShadowWebView shadowWebView = shadowOf(webView);
        shadowWebView.getWebViewClient().onScaleChanged(webView, 0, 1);
        JSBridge bridge = (JSBridge) shadowWebView.getJavascriptInterface(Constants.JS_OBJECT);

        System.out.println(shadowWebView.getLastLoadedUrl());
        idleAndPrintScripts();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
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
                    int code = Integer.parseInt(key);
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    break;
                default: result = "unknown command: " + parts[0];
            }

            shadowOf(Looper.getMainLooper()).idle();
            if (result != null) System.out.println(result);
            idleAndPrintScripts();
        }

        // Answers that background work (request:ID, update) sends after the last line
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            idleAndPrintScripts();
        }
    }

    private static String part(String[] parts, int index) {
        return parts.length > index ? parts[index] : null;
    }

    private void idleAndPrintScripts() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(SCRIPT_TAG);
        for (; mScriptsShown < logs.size(); mScriptsShown++) {
            ShadowLog.LogItem item = logs.get(mScriptsShown);
            if (item.type == Log.DEBUG && item.msg.startsWith(SCRIPT_PREFIX)) {
                System.out.println(item.msg);
            }
        }
    }
}
