/*
 * Pins down the parsing, query handling and encoding of URI, NameValuePair and URIUtils.normalize.
 * Together they make sure unchanged URLs print back exactly as given, and that edited ones print
 * encoded.
 */
package com.prilavia.iptv.uri;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The URL rules that PlayerManager.play rests on. */
public class URITest {
    @Test
    public void untouchedUrlsRoundTrip() {
        // A bare flag, an empty value, an already-encoded %20 and a fragment must all print back
        // unchanged.
        String url = "http://example.com:8080/live/a.m3u8?x=1&flag&empty=&v=a%20b#frag";
        assertEquals(url, URI.parse(url).toString());
        assertEquals("file:///sdcard/a.mp4", URI.parse("file:///sdcard/a.mp4").toString());
        assertEquals("/a.ts?b=1", URI.parse("/a.ts?b=1").toString());
    }

    @Test
    public void partsAndQueryValues() {
        URI uri = URI.parse("http://example.com:8080/a.ts?type=audio&type=video&flag#f");
        assertEquals("http", uri.scheme());
        assertEquals("example.com:8080", uri.location());
        // With "type" repeated, the first value, audio, is returned.
        assertEquals("audio", uri.getQuery("type", "none"));
        // A name with no '=' yields an empty string, not the default.
        assertEquals("", uri.getQuery("flag", "none"));
        assertEquals("none", uri.getQuery("missing", "none"));
        assertEquals("file", URI.parse("file:///sdcard/a.mp4").scheme());
        assertEquals("", URI.parse("/a.ts").scheme());
    }

    @Test
    public void popQueryRemovesEveryPairOfThatName() {
        URI uri = URI.parse("http://h/a?proxy=2&a=1&proxy=3");
        // popQuery returns the first value, 2, and removes both proxy pairs. The next call
        // therefore falls back to the default, 1.
        assertEquals("2", uri.popQuery("proxy", "1"));
        assertEquals("http://h/a?a=1", uri.toString());
        assertEquals("1", uri.popQuery("proxy", "1"));

        URI only = URI.parse("http://h/a?proxy=2#top");
        only.popQuery("proxy", "1");
        // Removing the only pair drops the '?' but keeps the fragment.
        assertEquals("http://h/a#top", only.toString());
    }

    @Test
    public void addedPairsAndLocationAreWrittenEncoded() {
        URI uri = URI.parse("http://example.com:8080/live.ts");
        uri.addParam("tbproxy", uri.location());
        uri.setLocation("127.0.0.1:8081");
        // The ':' in the added value is written as %3A, while the new location stays raw.
        assertEquals("http://127.0.0.1:8081/live.ts?tbproxy=example.com%3A8080", uri.toString());
    }

    @Test
    public void pairsEncodeWhatTheAllowedSetLacks() {
        assertEquals("a", new NameValuePair("a", null).toString());
        assertEquals("b", new NameValuePair(null, "b").toString());
        // Space and comma are encoded as %20 and %2C, but a lone '%' is left as it is.
        assertEquals("k=a%20b%2C%", new NameValuePair("k", "a b,%").toString());
        // Non-ASCII text is encoded as its UTF-8 bytes: two bytes for é, four for the emoji.
        assertEquals("%C3%A9%F0%9F%93%BA", URIUtils.normalize("é\uD83D\uDCFA", ""));
        // Characters in the allowed-set argument are kept as they are.
        assertEquals("a-Z", URIUtils.normalize("a-Z", "aZ-"));
    }
}
