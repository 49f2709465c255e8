/*
 * Checks content fetches and asynchronous requests against the HTTP server started by AppCase's
 * serve, whose status code a test can change.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Job 17: request. */
public class RequestTest extends AppCase {
    @Test
    public void contentReadsHttpAndFileUrls() throws Exception {
        String base = serve("hello".getBytes());
        assertEquals("hello", bridge.get("content", base + "/a.txt"));
        File file = new File(Environment.getExternalStorageDirectory(), "b.txt");
        Files.write(file.toPath(), "local".getBytes());
        assertEquals("local", bridge.get("content", Uri.fromFile(file).toString()));

        // A 404 answer and a missing file both give an empty string instead of a body.
        status = 404;
        assertEquals("", bridge.get("content", base + "/a.txt"));
        assertEquals("", bridge.get("content", "file:///nope.txt"));
    }

    @Test
    public void asyncRequestAnswersThePageEventFunction() throws Exception {
        String base = serve("hello".getBytes());
        bridge.set("event", "onEvent");
        // The id after request: comes back in the event name together with the status, as in
        // response:5:200, and the body is the second argument; a 500 answer gives an empty body.
        bridge.set("request:5", base + "/a.txt");
        assertEquals("onEvent(\"response:5:200\", \"hello\");", awaitScript("response:5:"));
        assertEquals("GET /a.txt ", requests.get(0));

        status = 500;
        bridge.set("request:6", base + "/a.txt");
        assertEquals("onEvent(\"response:6:500\", \"\");", awaitScript("response:6:"));
    }
}
