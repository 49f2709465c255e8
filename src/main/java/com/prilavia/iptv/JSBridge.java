/*
 * Exposes one object to page JavaScript whose has, get and set calls are routed to AbstractManager
 * instances registered by name. get and set first map well-known keys and the "init:", "settings:"
 * and "request:" prefixes onto a manager name. They then call themselves again, so the manager
 * lookup handles the call. Any exception is logged and swallowed, so the page gets false, an empty
 * string or nothing. set("event", fn) also remembers the function name, which later "request:"
 * calls pass on to the request manager.
 */
package com.prilavia.iptv;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.prilavia.iptv.api.RequestManager;
import com.prilavia.iptv.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSBridge {
    private static final String TAG = Constants.PRE_TAG + "JS";

    public static final String METHOD_CAN_SHARE = "canShare";

    public static final String PRE_METHOD_INIT = "init:";
    public static final String METHOD_INIT = "init";

    public static final String PRE_METHOD_SETTINGS = "settings:";

    public static final String PRE_METHOD_REQUEST = "request:";

    public static final String METHOD_CONTENT = "content";

    private final Map<String, AbstractManager> mManagers;

    private final JSCallback mCallback;
    /**
     * Last function name given via set("event", ...); it is null until then and is included in
     * every async request built afterwards.
     */
    private String mJSPlayerEventFunction = null;

    public JSBridge(final JSCallback callback) {
        mCallback = callback;

        mManagers = new HashMap<>();
    }

    public void addManager(AbstractManager manager){
        Log.d(TAG, "Add manager " + manager.name() + ", methods " + Utils.toJSON(manager.methods()));
        // Every manager shares the bridge's callback, so it can call back into the page.
        manager.setCallback(mCallback);

        // Keyed by manager name; a second manager with the same name replaces the first.
        mManagers.put(manager.name(), manager);
    }


    public String[] getManagerList(){
        return mManagers.keySet().toArray(new String[mManagers.size()]);
    }


    /*
        Global API
    */

    @JavascriptInterface
    public String managers() {
        // Order follows the HashMap and is not fixed.
        List<String> list = new ArrayList<>();
        for (String key : mManagers.keySet()) {
            list.add(key);
        }
        return Utils.toJSON(list);
    }

    @JavascriptInterface
    public String methods(String manager) {
        // An unknown manager yields a serialized empty array rather than an error.
        String[] manList = new String[]{};

        if (mManagers.containsKey(manager)) {
            AbstractManager am = mManagers.get(manager);
            manList = am.methods();
        }

        return Utils.toJSON(manList);
    }

    @JavascriptInterface
    public boolean has(String manager) {
        return has(manager, null, null);
    }

    @JavascriptInterface
    public boolean has(String manager, String key) {
        return has(manager, key, null);
    }

    @JavascriptInterface
    public boolean has(String manager, String key, String data) {
        // The literal text "undefined" is treated as a missing argument and turned into null
        // before the manager sees it.
        if(key != null && key.equals("undefined")) {
            key = null;
        }
        if(data != null && data.equals("undefined")) {
            data = null;
        }

        try{
            if(mManagers.containsKey(manager) == true){
                AbstractManager am = mManagers.get(manager);
                // The key and data are passed as the manager's method and key arguments.
                if(am.has(key, data)){
                    Log.d(TAG + "/HAS", manager + " : " + (key == null ? "{null}" : key) + " " + (data == null ? "{null}" : data) + " found.");
                    return true;
                }
            }

            Log.e(TAG + "/HAS", manager + " : " + (key == null ? "{null}" : key) + " " + (data == null ? "{null}" : data) + " not found!");
        }catch(Exception e){
            Log.d(TAG + "/HAS", manager + " : " + (key == null ? "{null}" : key) + " " + (data == null ? "{null}" : data) + " exception!");
            e.printStackTrace();
        }

        return false;
    }

    @JavascriptInterface
    public void set(String key) {
        set(key, null, null);
    }

    @JavascriptInterface
    public void set(String key, String data) {
        set(key, data, null);
    }

    @JavascriptInterface
    public void set(String key, String data, String param) {
        if(data != null && data.equals("undefined")) {
            data = null;
        }
        if(param != null && param.equals("undefined")) {
            param = null;
        }

        try{
            // Routing: these names pick the manager ("proxy", "player", "system", "settings" or
            // "request"), and the key moves into the data slot. For example, set("play", x)
            // becomes set("player", "play", x), and any original param is dropped.
            // set("request:foo", body) sends JSON for an AsyncRequestJson of "foo", body and the
            // stored event function to request's "async".
            if(key.equals("prepare") == true || key.equals("removePrepare") == true || key.equals("stopPrepare") == true || key.equals("ignoreQuerys")){
                set("proxy", key, data);
            }else if(key.equals("event")){
                set("player", key, data);
                // Stored after the player manager has been told, for use by later "request:"
                // calls.
                mJSPlayerEventFunction = data;
            }else if(key.startsWith(PRE_METHOD_INIT)){
                set("player", key.substring(PRE_METHOD_INIT.length()), data);
            }else if(key.equals("ready") || key.equals("pause") || key.equals("stop") || key.equals("play") || key.equals("fullscreen") || key.equals("video") || key.equals("position") || key.equals("orientation") || key.equals("aspect")){
                set("player", key, data);
            }else if(key.equals("update") || key.equals("clearCache") || key.equals("canFinish") || key.equals("sendStatus") || key.equals("alert") || key.equals("openUrl") || key.equals("systemSettings") || key.equals("share")){
                set("system", key, data);
            }else if(key.startsWith(PRE_METHOD_SETTINGS)){
                set("settings", key.substring(PRE_METHOD_SETTINGS.length()), data);
            }else if(key.startsWith(PRE_METHOD_REQUEST)){
                set("request", "async", Utils.toJSON(
                        new RequestManager.AsyncRequestJson(key.substring(PRE_METHOD_REQUEST.length()),
                                data,
                                mJSPlayerEventFunction)
                ));
            }else if(mManagers.containsKey(key) == true){
                // Fallback for a key that is itself a manager name; every routed call above ends
                // up here.
                AbstractManager am = mManagers.get(key);
                am.set(data, param);

                Log.d(TAG + "/SET", key + " : " + (data == null ? "{null}" : data) + " " + (param == null ? "{null}" : param));
            }else{
                Log.e(TAG + "/SET", key + " : " + (data == null ? "{null}" : data) + " " + (param == null ? "{null}" : param) + " not found!");
            }
        }catch(Exception e){
            // A null key also ends up here, since key.equals throws before any routing.
            Log.d(TAG + "/SET", key + " : " + (data == null ? "{null}" : data) + " " + (param == null ? "{null}" : param) + " exception!");
            e.printStackTrace();
        }
	}

	@JavascriptInterface
	public String get(String key) {
        return get(key, null, null);
	}

	@JavascriptInterface
	public String get(String key, String data) {
        return get(key, data, null);
	}

	@JavascriptInterface
	public String get(String key, String data, String param) {
        if(data != null && data.equals("undefined")) {
			data = null;
		}
        if(param != null && param.equals("undefined")) {
            param = null;
        }

        try{
            // Same routing idea as set: device, player, system, files and settings keys are
            // re-dispatched to those managers. "content" becomes a synchronous request, and
            // "init:" names go to player with no data.
            if(key.equals("build") || key.equals("device_id") || key.equals("device_mac") || key.equals("device_name") || key.equals("version") || key.equals("diagonal")){
                return get("device", key, data);
            }else if(key.equals("fullscreen") || key.equals("video") || key.equals("playing") || key.equals("currentPosition") || key.equals("duration") || key.equals("decoders") || key.equals("aspect") || key.equals("aspectList")){
                return get("player", key, data);
            }else if(key.equals("canFinish")){
                return get("system", key, data);
            }else if(key.equals("rootList") || key.equals("filesList")){
                return get("files", key, data);
            }else if(key.equals("systemSettings") || key.equals(METHOD_CAN_SHARE)){
                // Always reported as available
                String result = "1";

                Log.d(TAG + "/GET", key + " : " + (data == null ? "{null}" : data) + " " + (param == null ? "{null}" : param) + " -> " + result);

                return result;
            }else if(key.startsWith(PRE_METHOD_SETTINGS)){
                return get("settings", key.substring(PRE_METHOD_SETTINGS.length()), data);
            }else if(key.startsWith(PRE_METHOD_INIT)){
                return get("player", key.substring(PRE_METHOD_INIT.length()));
            } else if(key.equals(METHOD_CONTENT)){
                return get("request", "sync", data);
            } if(mManagers.containsKey(key) == true){
                AbstractManager am = mManagers.get(key);
                String result = am.get(data, param);

                // Results longer than 128 characters are logged as their length only; for example,
                // a 300-character result logs "{300 bytes}". A null result throws here and comes
                // back as an empty string.
                Log.d(TAG + "/GET", key + " : " + (data == null ? "{null}" : data) + " " + (param == null ? "{null}" : param) + " -> " + (result.length() > 128 ? String.format("{%d bytes}", result.length()) : result));

                return result;
            }
        }catch(Exception e){
            Log.e(TAG + "/GET", key + " : " + (data == null ? "{null}" : data) + " " + (param == null ? "{null}" : param) + " exception!");
            e.printStackTrace();
            return "";
        }

        // Unknown keys return an empty string, matching the exception path.
        Log.e(TAG + "/GET", key + " : " + (data == null ? "{null}" : data) + " " + (param == null ? "{null}" : param) + " not found!");

        return "";
	}
}
