/*
 * Gathers the app's default settings, URL templates and key codes as static constants, along with
 * the isSet and isTrue string tests, which some constants call while the class loads.
 */
package com.prilavia.iptv;

public class Constants {
    /**
     * A value counts as set when it is non-empty and neither starts nor ends with '@', so a
     * placeholder such as CUSTOM_CHANNEL tests false; "abc" is set, "a@" is not.
     */
    public static boolean isSet(String value) {
        return (value != null) && !value.isEmpty()
                && (value.charAt(0) != '@')
                && (value.charAt(value.length() - 1) != '@');
    }

    /**
     * Accepts "1" or "true" in any case, so "TRUE" gives true while "yes", "0" and null give
     * false.
     */
    public static boolean isTrue(String value) {
        return (value != null) && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    /**
     * Prefix for log tags; ExWebView and JSBridge append their own names to it.
     */
    public static final String PRE_TAG = "TBPlayer/";

    public static final String JS_OBJECT = "tbplayer";

    public static final String USER_AGENT_PREFIX = "tbplayer/";
    public static final String USER_AGENT_STRING = USER_AGENT_PREFIX + "android";

    public static final String DEFAULT_PORTAL_SERVER = new String(new byte[] { 116, 101, 108, 101, 98, 114, 101, 101, 122, 101, 46, 99, 111, 109 });

    public static final String DEFAULT_WHITE_LIST_URL[] = { "google", "facebook" };

    public static final String DEFAULT_LANGUAGE = "ru";

    public static final String DEFAULT_EXTERNAL_DIR = "iptv";

    public static final int DEFAULT_OPERATOR = 0;

    public static final String DEFAULT_DECODER = "hardware";

    public static final String DEFAULT_AUTOSTART = "0";
    public static final String DEFAULT_AUTOSTART_HLS_CACHE = "0";
    public static final String DEFAULT_DEBUG_MIDDLEWARE = "0";

    public static final String DEFAULT_PROXY_LOCATION = "127.0.0.1:8081";
    /**
     * String.format templates: the %s slot takes the stream URL, which is routed through the local
     * proxy location above.
     */
    public static final String DEFAULT_PROXY_URL_M3U8 = "http://" + DEFAULT_PROXY_LOCATION + "/tbplay.m3u8?url=%s";
    public static final String DEFAULT_PROXY_URL_TS = "http://" + DEFAULT_PROXY_LOCATION + "/tbplay?url=%s";

    public static final String DEFAULT_PORTAL_V1_PATH = "middleware";
    public static final String DEFAULT_PORTAL_V2_PATH = "portal/android.html";

    public static final String DEFAULT_EMAIL_REPORT = "error@" + DEFAULT_PORTAL_SERVER;

    public static final String DEFAULT_PLUGIN_APK = "iptv.apk";

    public static final String VND_PACKAGE = "application/vnd.android.package-archive";

    public static final String ASSETS_LOADING = "loading.html";
    public static final String ASSETS_NETWORK_PROBLEM = "network_problem.html";

    public static final String CUSTOM_CHANNEL = "@custom.channel@";

    public static final String CUSTOM_OPERATOR_ID = "18";
    public static final String CUSTOM_PORTAL_HOST = "portal.iptv.example";
    public static final String CUSTOM_PORTAL_PATH = "";
    /**
     * Computed with isTrue at class load: "0" makes these false, and the "1" given to IS_BETA
     * makes it true.
     */
    public static final boolean CUSTOM_USE_SECURE = isTrue("0");
    public static final boolean CUSTOM_DEBUG_MODE = isTrue("0");

    public static final boolean IS_BETA = isTrue("1");

    public static final int RECONNECT_INTERVAL = 5000;

    /**
     * Sent by ExWebView as the keyCode for the Android delete key.
     */
    public static final int KEYCODE_BACKSPACE = 8;
    public static final int KEYCODE_TOOLS = 32;
}
