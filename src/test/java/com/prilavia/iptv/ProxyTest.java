/*
 * Checks the proxy figures the bridge reports and its list of prepared streams, which prepare,
 * stopPrepare, removePrepare and clear change.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 21: proxy. */
public class ProxyTest extends AppCase {
    @Test
    public void proxyKeepsPreparedStreamsAndReportsFigures() {
        assertEquals("0.0-stand-in", bridge.get("proxy", "version_name"));
        assertEquals("0", bridge.get("proxy", "version_code"));
        // Before any stream, every figure reads "0" and every list reads "[]".
        for (String figure : new String[]{"average", "buffer_max", "buffer_current", "bandwidth"}) {
            assertEquals(figure, "0", bridge.get("proxy", figure));
        }
        for (String list : new String[]{"bandwidths", "errors", "chunks"}) {
            assertEquals(list, "[]", bridge.get("proxy", list));
        }

        bridge.set("prepare", "http://a/1.m3u8");
        bridge.set("prepare", "http://a/2.m3u8");
        // Cache entries keep their prepare order. Stopping marks an entry stopped without removing
        // it, removePrepare drops one, and prepare with no URL sets the stopped entry back to
        // prepared.
        bridge.set("stopPrepare", "http://a/1.m3u8");
        assertEquals("[{\"url\":\"http://a/1.m3u8\",\"state\":\"stopped\"},{\"url\":\"http://a/2.m3u8\",\"state\":\"prepared\"}]",
                bridge.get("proxy", "cache"));
        bridge.set("removePrepare", "http://a/2.m3u8");
        bridge.set("prepare");
        assertEquals("[{\"url\":\"http://a/1.m3u8\",\"state\":\"prepared\"}]", bridge.get("proxy", "cache"));

        bridge.set("ignoreQuerys", "token,sid");
        assertEquals("token,sid", bridge.get("proxy", "ignoreQuerys"));
        bridge.set("proxy", "clear");
        assertEquals("[]", bridge.get("proxy", "cache"));
    }
}
