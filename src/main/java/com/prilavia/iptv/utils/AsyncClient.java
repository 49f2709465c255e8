package com.prilavia.iptv.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * GET requests that answer later, for the page's request:ID calls.
 */
public class AsyncClient {
    public interface OnResponse {
        /**
         * @param status the request's id, ":" and the HTTP status code (0 when no response came)
         * @param body   the response text; "" on failure
         */
        void onResponse(String status, String body);
    }

    /**
     * One client serves every request, so a user agent set here applies to all later requests.
     */
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    public static void makeRequest(String uri, final String id, final OnResponse onResponse) {
        String userAgent = Utils.getUserAgent();
        if (userAgent != null) {
            // A null agent leaves the one set by an earlier call in place.
            CLIENT.setUserAgent(userAgent);
        }

        CLIENT.get(uri, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A null body is passed on as "".
                onResponse.onResponse(id + ":" + statusCode, responseString != null ? responseString : "");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any body the server sent is dropped on failure. A 404 gives id + ":404" and "".
                onResponse.onResponse(id + ":" + statusCode, "");
            }
        });
    }
}
