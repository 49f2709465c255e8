/*
 * Base class for the named managers that JSBridge routes page calls to. Each one reports its name
 * and method list and answers get, has and set with two string arguments. It keeps the JSCallback
 * that JSBridge.addManager injects, so it can call back into the page.
 */
package com.prilavia.iptv;

public abstract class AbstractManager {
    public static final String VALUE_EMPTY = "";

    public static final String VALUE_ENABLE = "1";
    public static final String VALUE_DISABLE = "0";

    private JSCallback mCallback = null;

    protected static String toString(String nullable) {
        return nullable != null ? nullable : VALUE_EMPTY;
    }

    /**
     * Only the exact string "1" counts as enabled; "true" or "0" give false.
     */
    protected static boolean isEnable(String value) {
        return value.equals(VALUE_ENABLE);
    }

    protected static String toValue(boolean value) {
        return value ? VALUE_ENABLE : VALUE_DISABLE;
    }
    public JSCallback getCallback() {
        return mCallback;
    }

    public void setCallback(JSCallback callback) {
        this.mCallback = callback;
    }

    public abstract String name();
    public abstract String[] methods();

    public abstract String get(String method, String key);
    public abstract boolean has(String method, String key);
    public abstract void set(String method, String key);
}
