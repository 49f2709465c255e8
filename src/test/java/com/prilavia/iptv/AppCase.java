package com.prilavia.iptv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity as the app does and gives each test the bridge object it registers as
 * "tbplayer", the scripts sent to the page, and a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ExWebView webView;
    protected JSBridge bridge;
    protected HttpServer server;
    /** The status the local server answers with. */
    protected volatile int status = 200;
    /** Method, path and body of each request the local server took. */
    protected final List<String> requests = new ArrayList<>();

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs the lifecycle through resume, so each test starts with the managers resumed
        // and the portal load issued.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = (ExWebView) activity.findViewById(R.id.web_view);
        // Looks up the object under the same name MainActivity registers it with.
        bridge = (JSBridge) shadowOf(webView).getJavascriptInterface(Constants.JS_OBJECT);
    }

    @After
    public void stopServer() {
        // Only tests that called serve have a server to stop.
        if (server != null) server.stop(0);
    }

    /**
     * Gives view the device's holder, which has a surface (not yet valid) where the host's fake one
     * has none; surfaceCreated is the caller's to fire.
     */
    static ShadowSurfaceView.FakeSurfaceHolder deviceHolder(SurfaceView view) {
        ShadowSurfaceView shadow = Shadow.extract(view);
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                // Hands out a new Surface on every call.
                return new Surface();
            }
        };
        // The callbacks registered on the old holder are copied over first, so they still fire on
        // this one.
        for (SurfaceHolder.Callback callback : shadow.getFakeSurfaceHolder().getCallbacks()) holder.addCallback(callback);
        // Swaps the holder through the shadow's private field "fakeSurfaceHolder", so it depends
        // on that field name.
        ReflectionHelpers.setField(shadow, "fakeSurfaceHolder", holder);
        return holder;
    }

    protected static void idle() {
        // Runs the main-looper tasks that are due, so posted scripts are logged before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every script the app sent to the page in this test, oldest first. */
    protected static List<String> scripts() {
        idle();
        List<String> list = new ArrayList<>();
        // Scripts are read back from the log under PRE_TAG + "ExWebView". The 4-character "JS: "
        // prefix is cut off.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Constants.PRE_TAG + "ExWebView")) {
            if (item.msg.startsWith("JS: ")) list.add(item.msg.substring(4));
        }
        return list;
    }

    protected static String lastScript() {
        List<String> list = scripts();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Waits for background work to send a script holding text. */
    protected static String awaitScript(String text) throws InterruptedException {
        // Polls 200 times at 25 ms each, giving up after about 5 s.
        for (int i = 0; i < 200; i++) {
            for (String script : scripts()) {
                if (script.contains(text)) return script;
            }
            Thread.sleep(25);
        }
        fail("no script with " + text + " in " + scripts());
        // Never reached, because fail throws. The return only satisfies the compiler's check.
        return null;
    }

    /** Serves status and body for every path on 127.0.0.1; returns the base URL. */
    protected String serve(final byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, which the returned URL carries.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before the response is sent.
            byte[] received = exchange.getRequestBody().readAllBytes();
            // The handler runs on the server's thread, so the list is guarded. Readers should lock
            // it too.
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(received));
            }
            // For an empty body the length is 0, which HttpServer takes as chunked output with
            // nothing written.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
