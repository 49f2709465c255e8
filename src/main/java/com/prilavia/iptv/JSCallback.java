package com.prilavia.iptv;

/**
 * Java-to-page calls; ExWebView implements it and JSBridge gives it to every manager.
 */
public interface JSCallback {
    /**
     * Call JS custom function
     *
     * @param functionName name of function
     * @param args arguments
     */
    void jsFunction(String functionName, Object... args);

    /**
     * Emit JS custom event
     *
     * @param eventName name of event
     * @param args arguments
     */
    void jsCustomEvent(String eventName, Object... args);
}
