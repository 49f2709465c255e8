/*
 * Gives the caller app-level actions: installing a downloaded update, clearing the WebView cache,
 * allowing or blocking finish, sending log reports and status, and showing toasts. It can also
 * open URLs, the settings screen, the share sheet and phone calls. set dispatches by feature name:
 * features that need no value run first, and the rest run only with a non-null value; get answers
 * only canFinish and sendReport. Toasts, finish, status, calls, share and the URL and settings
 * intents are posted to the UI thread. update downloads on its own thread and reports progress,
 * completion and errors as "update" events through the callback. The wake lock and the canFinish
 * flag are the state kept between calls.
 */
package com.prilavia.iptv.api;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.prilavia.iptv.AbstractManager;
import com.prilavia.iptv.Constants;
import com.prilavia.iptv.MainActivity;
import com.prilavia.iptv.utils.Logcat;
import com.prilavia.iptv.utils.Utils;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.FileEntity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class SystemManager extends AbstractManager {
    public static final String METHOD_UPDATE = "update";
    public static final String METHOD_CLEAR_CACHE = "clearCache";
    public static final String METHOD_CAN_FINISH = "canFinish";
    public static final String METHOD_CAN_SHARE = "canShare";
    public static final String METHOD_SEND_STATUS = "sendStatus";
    public static final String METHOD_SEND_REPORT = "sendReport";
    public static final String METHOD_ALERT = "alert";
    public static final String METHOD_OPEN_URL = "openUrl";
    public static final String METHOD_SYSTEM_SETTINGS = "systemSettings";
    public static final String METHOD_FINISH = "finish";
    public static final String METHOD_CALL = "call";
    public static final String METHOD_SHARE = "share";
    public static final String METHOD_SHOW_VERSION = "showVersion";
    /**
     * Update events share the method's name, so progress, completion and errors reach the callback
     * as "update" events.
     */
    public static final String EVENT_UPDATE = METHOD_UPDATE;

    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Starts true; changed through set("canFinish", value), which parses the value with isEnable,
     * and read back through get("canFinish").
     */
    private boolean mCanFinish = true;
    public final static String NAME = "system";
    /**
     * Lookup list for has() and methods(); canShare is not in it, so has() reports it unsupported.
     */
    public final static String[] METHODS = { METHOD_UPDATE, METHOD_CLEAR_CACHE,
            METHOD_CAN_FINISH,METHOD_SEND_STATUS, METHOD_SEND_REPORT,
            METHOD_ALERT, METHOD_OPEN_URL, METHOD_SYSTEM_SETTINGS, METHOD_SHARE, METHOD_FINISH,
            METHOD_CALL, METHOD_SHOW_VERSION };

    private final MainActivity mActivity;
    private final WebView mWebView;

    public SystemManager(MainActivity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    @Override
    public boolean has(String feature, String value) {
        return feature == null ||
                Arrays.asList(METHODS).contains(feature);
    }

    @Override
    public String get(String feature, String param) {
        if (feature == null) return "";
        // sendReport posts synchronously, so this get blocks the calling thread until the upload
        // finishes and then returns the Response as JSON.
        if (feature.equals(METHOD_CAN_FINISH)) return toValue(isCanFinish());
        else if (feature.equals(METHOD_SEND_REPORT)) return sendReportJson(param);
        return "";
    }

    @Override
    public void set(String feature, String value) {
        if (feature == null) return;
        // These features run whatever the value is; sendStatus passes the value on even when it is
        // null.
        if (feature.equals(METHOD_CLEAR_CACHE)) this.clearCache();
        else if (feature.equals(METHOD_SYSTEM_SETTINGS)) openNetwork();
        else if (feature.equals(METHOD_SEND_STATUS)) sendStatus(value);
        else if (feature.equals(METHOD_FINISH)) finish();
        else if (feature.equals(METHOD_SHOW_VERSION)) showVersion();
        else if (value != null) {
            // The features below need a value, so a null value ignores them silently.
            if (feature.equals(METHOD_UPDATE)) update(value);
            else if (feature.equals(METHOD_CAN_FINISH)) setCanFinish(isEnable(value));
            else if (feature.equals(METHOD_ALERT)) toast(value);
            else if (feature.equals(METHOD_OPEN_URL)) openUrl(value);
            else if (feature.equals(METHOD_SHARE)) share(value);
            else if (feature.equals(METHOD_CALL)) call(value);
        }
    }

    public void finish() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }

    @Override
    public String[] methods() {
        return METHODS;
    }

    /**
     * Downloads the package from url into Constants.DEFAULT_PLUGIN_APK on a new thread, then
     * starts an install intent. It emits one "progress" event per progress callback, "complete"
     * after the download, and "error" when the download throws IOException or starting the intent
     * fails. Because "complete" fires before the intent, a failed intent produces "complete"
     * followed by "error".
     */
    public void update(final String url) {
        Log.d(NAME, METHOD_UPDATE + ": " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = Utils.downloadUpdate(url, Constants.DEFAULT_PLUGIN_APK, new Utils.OnProgressListener() {
                        @Override
                        public void onProgress(final int progress) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getCallback().jsCustomEvent(EVENT_UPDATE,
                                            "progress", progress);

                                }
                            });
                        }
                    });
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCallback().jsCustomEvent(EVENT_UPDATE, "complete");
                        }
                    });

                    try {
                        Uri fileUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(mActivity,
                                    "com.prilavia.iptv", file);
                        } else {
                            fileUri = Uri.fromFile(file);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, Constants.VND_PACKAGE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The grant flags let the installing activity open the content URI that
                        // FileProvider issued.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCallback().jsCustomEvent(EVENT_UPDATE, "error");
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCallback().jsCustomEvent(EVENT_UPDATE, "error");
                        }
                    });

                }
            }
        }).start();
    }

    public void clearCache() {
        Log.d(NAME, METHOD_CLEAR_CACHE);
        mWebView.clearCache(true);
    }

    public void setCanFinish(boolean canFinish) {
        Log.d(NAME, "setCanFinish " + canFinish);
        this.mCanFinish = canFinish;
    }

    public boolean isCanFinish() {
        return mCanFinish;
    }

    /**
     * Lazily creates a FULL_WAKE_LOCK that is not reference counted, so repeated enables need only
     * one release. Disabling releases it if held and drops the instance, so the next enable
     * creates a new one.
     */
    public void setScreenLock(boolean enable) {
        Log.d(NAME, "setScreenLock = " + enable);
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "system");
            mWakeLock.setReferenceCounted(false);
        }
        if (enable) {
            mWakeLock.acquire();
        } else {
            if (mWakeLock.isHeld()) mWakeLock.release();
            mWakeLock = null;
        }
    }

    public String sendReportJson(String url) {
        return Utils.toJSON(sendReport(url));
    }

    /**
     * Uploads the Logcat report file to url as a text/plain body. SyncHttpClient runs the handler
     * before post returns, so the Response is filled when it is returned: code 0 for HTTP 200, 1
     * for another success status, 2 on failure with the throwable's message.
     */
    public Response sendReport(String url) {
        SyncHttpClient client = new SyncHttpClient();
        final Response response = new Response();
        File report = Logcat.getFileReport();
        FileEntity entity = new FileEntity(report);
        client.post(mActivity, url, entity, "text/plain", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                response.code = 2;
                response.message = throwable.getMessage();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                response.code = statusCode == 200 ? 0 : 1;
                response.message = responseString;
                toast("Report sent");
            }
        });
        return response;
    }

    public void sendStatus(final String params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logcat.send(mActivity, params);
            }
        });
    }

    public void toast(final String text) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null or empty text shows nothing; otherwise the toast stays up for
                // Toast.LENGTH_LONG.
                if (text != null && !text.isEmpty())
                    Toast.makeText(mActivity, text ,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Filled by sendReport and turned into JSON by sendReportJson; see sendReport for the code
     * values.
     */
    public static class Response {
        int code;
        String message;
    }

    public void call(final String number) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(Intent.ACTION_CALL);
                // The number is converted by ussdToCallableUri before it becomes the call intent's
                // data.
                intent.setData(Utils.ussdToCallableUri(number));
                // Without the CALL_PHONE permission the call is dropped silently; no permission
                // request is made.
                if (ActivityCompat.checkSelfPermission(mActivity,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mActivity.startActivity(intent);
            }
        });
    }

    public void openUrl(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void openNetwork() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the device's main settings screen.
                mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
    }

    private void share(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                mActivity.startActivity(sendIntent);
            }
        });
    }

    public void showVersion() {
        // Shows a fixed version string as a long toast.
        toast("7.0.1730");
    }


    @Override
    public String name() {
        return NAME;
    }
}
