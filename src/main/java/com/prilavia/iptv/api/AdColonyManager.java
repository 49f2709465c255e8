/*
 * Connects AdColony interstitial ads to a manager named "adcolony" with two methods, show and
 * callback. The constructor configures the SDK. resume requests an interstitial unless a valid one
 * is already held. The listener stores each filled ad and, once a callback name has been set,
 * reports "filled", "started" and "finished" to it on the UI thread. A call to set with show plays
 * the held ad, so it has effect only after resume has led to a fill. Set the callback before
 * resume to receive the "filled" event.
 */
package com.prilavia.iptv.api;

import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.prilavia.iptv.AbstractManager;

import java.util.Arrays;

public class AdColonyManager extends AbstractManager {

    public static final String NAME = "adcolony";
    private static final String APP_ID = "@custom.adcolony.app@";
    private static final String ZONE_ID = "@custom.adcolony.zone@";
    public static final String METHOD_SHOW = "show";
    public static final String METHOD_CALLBACK = "callback";
    /**
     * The names that has accepts and that methods() returns.
     */
    public static final String[] METHODS = {METHOD_SHOW, METHOD_CALLBACK};
    private final Activity mActivity;
    /**
     * The empty string means no callback; every listener method checks for that with
     * TextUtils.isEmpty before posting.
     */
    private String mCallback = "";
    /**
     * Null until the first fill, then replaced on each later fill.
     */
    private AdColonyInterstitial ad;
    private AdColonyAdOptions ad_options;
    private AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // Storing the ad lets show play it and lets resume skip new requests while it is not
            // expired.
            AdColonyManager.this.ad = ad;
            if (!TextUtils.isEmpty(mCallback)) {
                // The callback is posted to the UI thread, so it runs there whichever thread the
                // SDK uses for the listener.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().jsFunction(mCallback, "filled");
                    }
                });
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            if (!TextUtils.isEmpty(mCallback)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().jsFunction(mCallback, "started");
                    }
                });
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            if (!TextUtils.isEmpty(mCallback)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().jsFunction(mCallback, "finished");
                    }
                });
            }
        }
    };

    public AdColonyManager(Activity activity) {
        mActivity = activity;
        // Configuration happens once, here, before resume can request an interstitial.
        AdColony.configure(mActivity, new AdColonyAppOptions(), APP_ID, ZONE_ID);

        AdColonyUserMetadata metadata = new AdColonyUserMetadata();
        // The same options, with empty user metadata, go with every request made in resume.
        ad_options = new AdColonyAdOptions().setUserMetadata(metadata);
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public boolean has(String method, String args) {
        // A null method counts as supported.
        return method == null || Arrays.asList(METHODS).contains(method);
    }

    @Override
    public String get(String method, String args) {
        // Only callback can be read; show, null and unknown names all return null.
        if (method == null)
            return null;
        else if (method.equals(METHOD_CALLBACK))
            return mCallback;
        return null;
    }

    @Override
    public void set(String method, String value) {
        // show also requires a non-null value, although the value itself is ignored.
        if (method != null && value != null) {
            if (method.equals(METHOD_SHOW)) {
                show();
            } else if (method.equals(METHOD_CALLBACK)) {
                mCallback = value;
            }
        }
    }

    private void show() {
        // Does nothing until an ad has been filled.
        if (ad != null) ad.show();
    }

    @Override
    public String[] methods() {
        return METHODS;
    }

    public void resume() {
        // A new request goes out only when no ad is held or the held one has expired, so repeated
        // resume calls do not stack requests.
        if (ad == null || ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
        }
    }
}
