package com.prilavia.iptv;

import com.prilavia.iptv.utils.Utils;

/**
 * Turns Java values into JavaScript literals for the scripts sent to the page.
 */
public class JSUtils {
    /**
     * Strings become quoted and escaped, numbers and booleans stay bare, null becomes null.
     */
    public static String toJS(Object value) {
        return Utils.toJSON(value);
    }

    /**
     * The literals of the arguments joined with ", "; no arguments give "".
     */
    public static String toJSLine(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // The separator goes before every literal but the first, so toJSLine(1, "a") gives 1,
            // "a".
            if (sb.length() > 0) sb.append(", ");
            sb.append(toJS(arg));
        }
        return sb.toString();
    }
}
