/*
 * Fetches the contents of a URI for the caller, either blocking through sync or in the background
 * through async. sync reads the whole resource into memory and returns it as a string, and returns
 * an empty string on an IOException. async parses a JSON request holding an id, a uri and a
 * callback function name, and starts the request through AsyncClient. It returns the id at once.
 * When the response arrives, it passes the status prefixed with "response:" and the body to that
 * function on the UI thread.
 */
package com.prilavia.iptv.api;

import android.net.Uri;

import com.prilavia.iptv.AbstractManager;
import com.prilavia.iptv.MainActivity;
import com.prilavia.iptv.utils.AsyncClient;
import com.prilavia.iptv.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

public class RequestManager extends AbstractManager {
    public final static String METHOD_SYNC = "sync";
    public final static String METHOD_ASYNC = "async";

    public final static String[] METHODS = { METHOD_ASYNC, METHOD_SYNC };

    public final static String NAME = "request";

    /**
     * Prepended to the status handed to the callback; a status s arrives as "response:" + s,
     * followed by the body as a separate argument.
     */
    public final static String PRE_CALLBACK_RESPONSE = "response:";

    private final MainActivity mActivity;

    public RequestManager(MainActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean has(String method, String value) {
        // A null method asks whether the manager exists, so it always yields true.
        return method == null || Arrays.asList(METHODS).contains(method);
    }

    @Override
    public String get(String method, String uri) {
        if (method == null || uri == null) return "";

        if (method.equals(METHOD_SYNC))
            return sync(uri);
        else if (method.equals(METHOD_ASYNC))
            return async(uri);
        return "";
    }

    @Override
    public void set(String method, String value) {
        // Only async can be started through set; the id it returns is dropped here, so such a
        // request can be matched only through its callback.
        if (METHOD_ASYNC.equals(method) && value != null) async(value);
    }

    @Override
    public String[] methods() {
        return METHODS;
    }

    @Override
    public String name() {
        return NAME;
    }


    /**
     * The JSON shape async accepts: id is returned to the caller and given to AsyncClient, uri is
     * fetched, and func names the callback function that receives the response.
     */
    public static class AsyncRequestJson {
        public final String id;
        public final String uri;
        public final String func;

        public AsyncRequestJson(String id, String uri, String func) {
            this.id = id;
            this.uri = uri;
            this.func = func;
        }
    }

    private String sync(String uri) {
        try {
            Uri parsedUri = Uri.parse(uri);
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            InputStream  inputStream = null;
            // The scheme picks the source. A scheme starting with "file" is read through the
            // content resolver, "https" through HttpsURLConnection, and anything else through a
            // plain URLConnection; both network paths send the app's User-Agent.
            if (parsedUri.getScheme().startsWith("file"))
                inputStream = mActivity.getContentResolver().openInputStream(parsedUri);
            else if (parsedUri.getScheme().startsWith("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) new URL(uri).openConnection();
                conn.setRequestProperty("User-Agent", Utils.getUserAgent());
                inputStream = new BufferedInputStream(conn.getInputStream());
            } else {
                URLConnection conn = new URL(uri).openConnection();
                conn.setRequestProperty("User-Agent", Utils.getUserAgent());
                inputStream = new BufferedInputStream(conn.getInputStream());
            }

            byte[] buffer = new byte[1024];
            int i = 0;
            // A null stream yields an empty string, the same as a failed read.
            if (inputStream == null) return "";
            try {
                while ((i = inputStream.read(buffer)) != -1) result.write(buffer, 0, i);
            } finally {
                // Closed in finally so the stream is released even when read throws; that
                // IOException then reaches the outer catch and becomes "".
                inputStream.close();
            }
            // The collected bytes are decoded with the platform default charset.
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String async(String json) {
        final AsyncRequestJson requestJson = Utils.fromJSON(json, AsyncRequestJson.class);
        AsyncClient.makeRequest(requestJson.uri, requestJson.id, new AsyncClient.OnResponse() {
            @Override
            public void onResponse(final String status, final String body) {
                // The handler moves to the UI thread before calling the callback, so jsFunction
                // runs on the main thread whichever thread AsyncClient responds on.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().jsFunction(requestJson.func, PRE_CALLBACK_RESPONSE + status, body);
                    }
                });
            }
        });
        // Returned before any response arrives, so the caller can match the later callback by this
        // id.
        return requestJson.id;
    }
}
