package com.prilavia.iptv.uri;

import java.nio.charset.StandardCharsets;

/**
 * Helpers for building URI text.
 */
public class URIUtils {
    /**
     * Keeps each character found in allowed and writes every other one as the percent escapes of
     * its UTF-8 bytes, e.g. a space as "%20".
     */
    public static String normalize(final String value, final String allowed) {
        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < value.length(); ) {
            // Works per code point, so a surrogate pair becomes one 4-byte sequence, e.g. U+1F600
            // gives "%F0%9F%98%80".
            final int codePoint = value.codePointAt(i);
            final int next = i + Character.charCount(codePoint);

            if (allowed.indexOf(codePoint) >= 0) {
                sb.appendCodePoint(codePoint);
            } else {
                for (byte b : value.substring(i, next).getBytes(StandardCharsets.UTF_8)) {
                    // "%%" is a literal percent. "& 0xff" makes the byte unsigned, so "é" gives
                    // "%C3%A9" rather than a negative number.
                    sb.append(String.format("%%%02X", b & 0xff));
                }
            }
            i = next;
        }

        return sb.toString();
    }
}
