/*
 * Exposes proxy service readings and controls through the manager's string interface. has()
 * reports which method names are supported, get() turns a named ProxyService reading into a
 * string, and set() forwards a named command with its parameter. Every entry point first checks
 * ProxyService.isLoaded; while it is false, has() returns false, get() returns an empty string and
 * set() does nothing. Numeric readings are converted with String.valueOf, while the bandwidths,
 * errors, chunks and ignore-query readings are returned as the service gives them.
 */
package com.prilavia.iptv.api;

import android.text.TextUtils;

import com.prilavia.iptv.AbstractManager;
import com.prilavia.iptv.ProxyService;

import java.util.Arrays;

public class ProxyManager extends AbstractManager {
    public final static String METHOD_AVERAGE     = "average";
    public final static String METHOD_BANDWIDTHS  = "bandwidths";
    public final static String METHOD_ERRORS      = "errors";
    public final static String METHOD_CHUNKS      = "chunks";
    public final static String METHOD_BUFFER_MAX  = "buffer_max";
    public final static String METHOD_BUFFER_CURRENT   = "buffer_current";
    public final static String METHOD_BANDWIDTH    = "bandwidth";
    public final static String METHOD_CLEAR       = "clear";
    public final static String METHOD_CACHE   = "cache";
    public final static String METHOD_IGNORE_QUERYS   = "ignoreQuerys";
    public final static String METHOD_VERSION_NAME       = "version_name";
    public final static String METHOD_VERSION_CODE       = "version_code";
    public final static String METHOD_PREPARE = "prepare";
    public final static String METHOD_STOP_PREPARE = "stopPrepare";
    public final static String METHOD_REMOVE_PREPARE = "removePrepare";

    public final static String NAME = "proxy";

    /**
     * Returned by methods() and searched by has(), so a name that get or set handles is reported
     * as unsupported unless it is also listed here.
     */
    public final static String[] METHODS = { METHOD_AVERAGE, METHOD_BANDWIDTHS,
            METHOD_ERRORS, METHOD_CHUNKS, METHOD_BUFFER_MAX, METHOD_BUFFER_CURRENT,
            METHOD_BANDWIDTH, METHOD_CLEAR, METHOD_CACHE, METHOD_IGNORE_QUERYS,
            METHOD_VERSION_NAME, METHOD_VERSION_CODE, METHOD_PREPARE,
            METHOD_STOP_PREPARE, METHOD_REMOVE_PREPARE };

    public ProxyManager() {
    }

    @Override
    public boolean has(String method, String param) {
        // A null method asks whether the manager is usable at all, so it yields true whenever the
        // service is loaded.
        return ProxyService.isLoaded &&
                (method == null ||
                 Arrays.asList(METHODS).contains(method));
    }

    @Override
    public String get(String method, String param) {
        // Unknown method names fall through to the empty string at the end, which is the same
        // result as an unloaded service, so a caller cannot tell the two cases apart.
        if (!ProxyService.isLoaded || method == null) return "";
        if (method.equals(METHOD_AVERAGE))
            return String.valueOf(ProxyService.getAverage());
        else if (method.equals(METHOD_BANDWIDTHS))
            return ProxyService.getBandwidthsJSON();
        else if (method.equals(METHOD_ERRORS))
            return ProxyService.getErrorsJSON();
        else if (method.equals(METHOD_CHUNKS))
            return ProxyService.getChunksJSON();
        else if (method.equals(METHOD_BUFFER_MAX))
            return String.valueOf(ProxyService.getBufferMax());
        else if (method.equals(METHOD_BUFFER_CURRENT))
            return String.valueOf(ProxyService.getBufferCurrent());
        else if (method.equals(METHOD_BANDWIDTH))
            return String.valueOf(ProxyService.getCurrentBandwidth());
        else if (method.equals(METHOD_VERSION_NAME))
            return ProxyService.getVersionName();
        else if (method.equals(METHOD_VERSION_CODE))
            return String.valueOf(ProxyService.getVersionCode());
        else if (method.equals(METHOD_CACHE))
            return String.valueOf(ProxyService.getCacheJSON());
        else if (method.equals(METHOD_IGNORE_QUERYS))
            return ProxyService.getIgnoreQuerys();
        return "";
    }

    @Override
    public void set(String method, String param) {
        if (!ProxyService.isLoaded || method == null) return;

        if (method.equals(METHOD_CLEAR))
            ProxyService.clearProxy();
        else if (method.equals(METHOD_PREPARE)) {
            // An empty or null param selects all prepares: "prepare" with no param calls
            // startPrepares, and with a param prepares only that one; "stopPrepare" splits the
            // same way between stopPrepares and stopPrepare.
            if (TextUtils.isEmpty(param)) ProxyService.startPrepares();
            else ProxyService.prepareProxy(param);
        }
        else if(method.equals(METHOD_STOP_PREPARE)) {
            if (TextUtils.isEmpty(param)) ProxyService.stopPrepares();
            else ProxyService.stopPrepare(param);
        } else if (param != null) {
            // Reached only when param is non-null, so removePrepare and ignoreQuerys are skipped
            // for a null param, and any other name, including get-only ones, is ignored.
            if (method.equals(METHOD_REMOVE_PREPARE))
                ProxyService.removePrepare(param);
            else if (method.equals(METHOD_IGNORE_QUERYS))
                ProxyService.setIgnoreQuerys(param);
        }

    }

    @Override
    public String[] methods() {
        return METHODS;
    }

    @Override
    public String name() {
        return NAME;
    }
}
