package com.prilavia.iptv.uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A URL split as scheme://location/path?query#fragment whose query pairs can be read, removed and
 * added. Values stay as written in the URL (nothing is decoded), so an untouched URL is rebuilt as
 * it was given.
 */
public class URI {
    private static final String SCHEME_SEPARATOR = "://";

    private String scheme = "";
    private boolean hasLocation = false;
    private String location = "";
    private String path = "";
    private final List<NameValuePair> query = new ArrayList<>();
    private String fragment = null;

    public static URI parse(final String url) {
        final URI uri = new URI();
        String rest = url;

        // The fragment is cut first, so a '?' inside it, as in "a#b?c", isn't read as a query.
        int index = rest.indexOf('#');
        if (index >= 0) {
            uri.fragment = rest.substring(index + 1);
            rest = rest.substring(0, index);
        }

        // The query is cut before the scheme is looked for, so a "://" inside a query value is
        // never taken as a scheme.
        index = rest.indexOf('?');
        if (index >= 0) {
            for (String pair : rest.substring(index + 1).split("&")) {
                // Empty pairs from "&&" or a trailing "&" are dropped and aren't written back by
                // toString.
                if (pair.isEmpty()) continue;
                // The split is on the first '='. "a=b=c" gives value "b=c", and a bare "a" gives a
                // null value, which differs from "a=" with value "".
                final int eq = pair.indexOf('=');
                uri.query.add(eq < 0
                        ? new NameValuePair(pair, null)
                        : new NameValuePair(pair.substring(0, eq), pair.substring(eq + 1)));
            }
            rest = rest.substring(0, index);
        }

        // Without "://" everything left is the path, e.g. "/live" from "/live?x=1".
        index = rest.indexOf(SCHEME_SEPARATOR);
        if (index >= 0) {
            uri.scheme = rest.substring(0, index);
            uri.hasLocation = true;
            rest = rest.substring(index + SCHEME_SEPARATOR.length());

            index = rest.indexOf('/');
            uri.location = index >= 0 ? rest.substring(0, index) : rest;
            rest = index >= 0 ? rest.substring(index) : "";
        }
        uri.path = rest;

        return uri;
    }

    public String scheme() {
        return scheme;
    }

    /**
     * The host and port as written, e.g. "example.com:8080".
     */
    public String location() {
        return location;
    }

    public void setLocation(final String location) {
        this.location = location;
        hasLocation = true;
    }

    /**
     * The value of the first pair named name, "" for a name written without "=", else def.
     */
    public String getQuery(final String name, final String def) {
        for (NameValuePair pair : query) {
            if (name.equals(pair.key)) {
                return pair.value != null ? pair.value : "";
            }
        }
        return def;
    }

    /**
     * Like getQuery, and removes every pair named name.
     */
    public String popQuery(final String name, final String def) {
        // The value is read before removal, so the first matching pair's value is returned.
        final String value = getQuery(name, def);

        for (Iterator<NameValuePair> it = query.iterator(); it.hasNext(); ) {
            if (name.equals(it.next().key)) {
                it.remove();
            }
        }
        return value;
    }

    public void addParam(final String key, final String value) {
        query.add(new NameValuePair(key, value));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        if (hasLocation) {
            sb.append(scheme).append(SCHEME_SEPARATOR).append(location);
        }
        sb.append(path);

        for (int i = 0; i < query.size(); i++) {
            // With no pairs no '?' is written, so "x?" is printed back as "x".
            sb.append(i == 0 ? '?' : '&').append(query.get(i).toString());
        }

        // Null and empty differ here: "x#" keeps its "#" because the fragment is "" rather than
        // null.
        if (fragment != null) {
            sb.append('#').append(fragment);
        }
        return sb.toString();
    }
}
