/*
 * Immutable key/value pair for a URI query that renders as key=value and sorts by key, then by
 * value.
 */
package com.prilavia.iptv.uri;

/**
 * Name value pair for URI query.
 */
public class NameValuePair implements Comparable<NameValuePair> {
    /**
     * Name component for URI.
     */
    public final String key;

    /**
     * Value component for URI.
     */
    public final String value;

    public NameValuePair(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        final StringBuffer   query = new StringBuffer();

        // '=' appears only when both parts are non-null, and a null part renders as empty, so
        // ("a", null) gives "a". The text is then passed to URIUtils.normalize with the listed
        // characters.
        query.append(null != this.key ? this.key : "")
                .append(null != this.key && null != this.value ? '=' : "")
                .append(null != this.value ? this.value : "");

        return URIUtils.normalize(query.toString(),
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~!$&'()*+;=%/?");
    }

    @Override
    public int compareTo(final NameValuePair pair) {
        int     res;

        // The key decides first and the value only breaks ties, so ("a","z") sorts before
        // ("b","a").
        if (0 != (res = this.key.compareTo(pair.key))) {
            return res;
        }

        return this.value.compareTo(pair.value);
    }
}
