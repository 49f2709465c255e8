/*
 * Builds the screen, wires the portal page to the native managers, and keeps them in step with the
 * activity lifecycle. onCreate asks for storage permission, applies any saved orientation, and
 * sets up the web view. It then creates the managers and registers them on one JSBridge under
 * Constants.JS_OBJECT, starts ProxyService and only then loads the portal. Page errors show a
 * local network-problem page and schedule one reload. Page scale changes go to the player and
 * extend managers, and Back reaches the page unless SystemManager allows finishing.
 */
package com.prilavia.iptv;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilavia.iptv.api.AdColonyManager;
import com.prilavia.iptv.api.DeviceManager;
import com.prilavia.iptv.api.ExtendManager;
import com.prilavia.iptv.api.FilesManager;
import com.prilavia.iptv.api.NetworkManager;
import com.prilavia.iptv.api.PackagesManager;
import com.prilavia.iptv.api.PlayerManager;
import com.prilavia.iptv.api.ProxyManager;
import com.prilavia.iptv.api.RequestManager;
import com.prilavia.iptv.api.SettingsManager;
import com.prilavia.iptv.api.SystemManager;
import com.prilavia.iptv.utils.Preference;
import com.prilavia.iptv.utils.Utils;

import java.util.Arrays;

/**
 * Shows the portal in ExWebView over the video surface and hands the page the managers through
 * JSBridge.
 */
public class MainActivity extends Activity {
    /**
     * Request code sent with the storage permission request.
     */
    private static final int REQUEST_STORAGE = 1;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper, which runs
     * mReconnect.
     */
    private final Handler mHandler = new Handler();

    private ExWebView mWebView;
    private PlayerManager mPlayerManager;
    private SystemManager mSystemManager;
    private NetworkManager mNetworkManager;
    private ExtendManager mExtendManager;
    private AdColonyManager mAdColonyManager;

    /**
     * One shared instance, so removeCallbacks can find and cancel the reload already queued.
     */
    private final Runnable mReconnect = new Runnable() {
        @Override
        public void run() {
            loadPortal();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Utils.verifyPermissions(this, Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE);

        // Null means no saved choice, and the requested orientation is left as it is.
        String orientation = Preference.getOrientation();
        if (orientation != null) setOrientation(orientation);

        SurfaceView surfaceView = findViewById(R.id.video_surface);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The same flag later picks the key-event form used in onBackPressed.
        mWebView.toggleBeta(Preference.isBeta());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Called for main-frame failures only
                mWebView.loadAssets(Constants.ASSETS_NETWORK_PROBLEM);
                // Cancelling before posting keeps at most one reload queued: three quick failures
                // still give a single loadPortal, one RECONNECT_INTERVAL after the last.
                mHandler.removeCallbacks(mReconnect);
                mHandler.postDelayed(mReconnect, Constants.RECONNECT_INTERVAL);
            }

            // Both managers are assigned below, before loadPortal starts the first load. The new
            // scale converts page units to pixels: at scale 2, a left of 10 becomes a margin of
            // 20.
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                mPlayerManager.setScale(newScale);
                mExtendManager.setScale(newScale);
            }
        });

        // These managers stay in fields for lifecycle, scale and back handling. The others exist
        // only inside the bridge.
        mPlayerManager = new PlayerManager(this, mWebView, surfaceView);
        mSystemManager = new SystemManager(this, mWebView);
        mNetworkManager = new NetworkManager(this);
        mExtendManager = new ExtendManager(findViewById(R.id.extend_view));
        mAdColonyManager = new AdColonyManager(this);

        JSBridge bridge = new JSBridge(mWebView);
        bridge.addManager(new DeviceManager(this));
        bridge.addManager(mPlayerManager);
        bridge.addManager(mSystemManager);
        bridge.addManager(new SettingsManager());
        bridge.addManager(new RequestManager(this));
        bridge.addManager(new FilesManager());
        bridge.addManager(mNetworkManager);
        bridge.addManager(new PackagesManager(this));
        bridge.addManager(new ProxyManager());
        bridge.addManager(mExtendManager);
        bridge.addManager(mAdColonyManager);
        // Registered after every manager is added, so the page sees the full set from its first
        // load.
        mWebView.addJavascriptInterface(bridge, Constants.JS_OBJECT);

        // Started before the portal loads, and stopped in onDestroy.
        ProxyService.start();

        loadPortal();
    }

    private void loadPortal() {
        mWebView.loadUrl((Constants.CUSTOM_USE_SECURE ? "https://" : "http://")
                + (Constants.isSet(Constants.CUSTOM_PORTAL_HOST) ? Constants.CUSTOM_PORTAL_HOST : Constants.DEFAULT_PORTAL_SERVER)
                + "/"
                + (Constants.isSet(Constants.CUSTOM_PORTAL_PATH) ? Constants.CUSTOM_PORTAL_PATH : Constants.DEFAULT_PORTAL_V2_PATH));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded to the player and network managers.
        mPlayerManager.onResume();
        mNetworkManager.resume();
        mAdColonyManager.resume();
    }

    @Override
    protected void onPause() {
        mPlayerManager.onPause();
        mNetworkManager.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops any queued reload so loadPortal cannot run after the activity is gone.
        mHandler.removeCallbacks(mReconnect);
        ProxyService.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The page controls this through the canFinish value, which reads "1" until set to "0". In
        // that case Back becomes a backspace key event sent to the page instead of closing the
        // activity.
        if (mSystemManager.isCanFinish()) {
            super.onBackPressed();
        } else {
            mWebView.jsDocumentKeyDownOrKeyBoardDownEvent(Constants.KEYCODE_BACKSPACE, mWebView.isBeta());
        }
    }

    /**
     * Any value other than "landscape" or "portrait" releases the lock with UNSPECIFIED.
     */
    public void setOrientation(String orientation) {
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void ready() {
        // Focus moves to the web view so key events reach the page. INVISIBLE in unready keeps its
        // layout space.
        mWebView.setVisibility(View.VISIBLE);
        mWebView.requestFocus();
    }

    public void unready() {
        mWebView.setVisibility(View.INVISIBLE);
    }
}
