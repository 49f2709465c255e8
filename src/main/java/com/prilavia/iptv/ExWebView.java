/*
 * Extends WebView to carry native input and Java calls into the loaded page as JavaScript. In beta
 * mode, key presses that have an entry in JSKeyCodes.map are swallowed and re-sent as synthetic
 * KeyboardEvents built by JSEvent. Joystick movement is turned into throttled D-pad key presses.
 * Every script, whether an event, a custom event or a function call, ends in loadJS, which runs it
 * through a javascript: URL. The view also serves as the JSCallback that JSBridge hands to its
 * managers.
 */
package com.prilavia.iptv;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class ExWebView extends WebView implements JSCallback {
    private static final String TAG = Constants.PRE_TAG + "ExWebView";

    public final static String FILE_ANDROID_ASSET = "file:///android_asset/";

    private static final long DEFAULT_POST_INVALIDATE = 300;

    private boolean mTransparent = false;
    /**
     * Set by toggleBeta; when true, dispatchKeyEvent forwards mapped keys to the page instead of
     * using the default key handling.
     */
    private boolean mBeta;

    public ExWebView(Context context) {
        super(context);
    }

    public ExWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExWebView(Context context, AttributeSet attrs, int defStyle, int defPrivStyle) {
        super(context, attrs, defStyle, defPrivStyle);
    }

    /**
     * Created during construction, so delayed invalidates run on the looper of the thread that
     * built the view.
     */
    Handler mHandler = new Handler();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Both down and up events for mapped keys are consumed, but only ACTION_DOWN produces a
        // page event, so the page sees keydown only.
        if (isBeta() && JSKeyCodes.map.containsKey(keyCode)) {
            if (action == KeyEvent.ACTION_DOWN) {
                JSEvent jsEvent = JSEvent.createKeyboardEvent("keydown");
                // Example: KEYCODE_A with no modifiers sends keyCode 65 and key 'a'; keys with no
                // Unicode character fall back to their display label.
                if (keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_UNKNOWN) {
                    jsEvent.addProperty("keyCode", JSKeyCodes.map.get(keyCode));

                    if (event.getUnicodeChar() == 0) {
                        jsEvent.addProperty("key", event.getDisplayLabel());
                    } else {
                        jsEvent.addProperty("key", (char) event.getUnicodeChar());
                    }
                } else {
                    // Delete is sent as keyCode 8 with code "Backspace" rather than its map entry
                    // of 46; KEYCODE_UNKNOWN carries only the hardware scan code.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        jsEvent.addProperty("keyCode", Constants.KEYCODE_BACKSPACE);
                        jsEvent.addProperty("code", "Backspace");
                    } else {
                        jsEvent.addProperty("scanCode", event.getScanCode());
                    }
                }

                loadJSEvent(jsEvent);
            }

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private long mLastEventTime = 0;

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // The X and Y samples batched in the event's history are summed with the current ones, so
        // a move split over several samples adds up.
        if (event.isFromSource(InputDevice.SOURCE_JOYSTICK) && event.getAction() == MotionEvent.ACTION_MOVE) {
            int n = event.getHistorySize();
            float x = 0;
            float y = 0;

            for (int i = 0; i < n; i++) {
                x += event.getHistoricalAxisValue(MotionEvent.AXIS_X, i);
                y += event.getHistoricalAxisValue(MotionEvent.AXIS_Y, i);
            }

            x += event.getAxisValue(MotionEvent.AXIS_X);
            y += event.getAxisValue(MotionEvent.AXIS_Y);

            // A hat (D-pad) value replaces the stick sums and clears the timer, so hat input
            // always passes the 200 ms throttle below.
            if (event.getAxisValue(MotionEvent.AXIS_HAT_X) != 0 || event.getAxisValue(MotionEvent.AXIS_HAT_Y) != 0) {
                x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
                y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

                mLastEventTime = 0;
            }

            // Stick motion yields at most one synthetic key per 200 ms of event time, and the
            // dominant axis wins: x = -0.8, y = 0.3 sends DPAD_LEFT, while equal magnitudes,
            // including both zero, send nothing.
            if ((mLastEventTime == 0) || (mLastEventTime + 200 < event.getEventTime())) {
                mLastEventTime = event.getEventTime();

                BaseInputConnection inputConnection = new BaseInputConnection(this, true);
                if (Math.abs(x) > Math.abs(y)) {
                    if (x < 0) {
                        inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
                    } else if (x > 0) {
                        inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                    }
                } else if (Math.abs(x) < Math.abs(y)) {
                    if (y < 0) {
                        inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
                    } else if (y > 0) {
                        inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                    }
                }
            }

            // Joystick moves are consumed even when throttled or when no key is sent.
            return true;
        }

        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public void postInvalidate() {
        postInvalidate(DEFAULT_POST_INVALIDATE);
    }

    public void postInvalidate(long delay) {
        mHandler.postDelayed(triggerInvalidate, delay);
    }

    private Runnable triggerInvalidate = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public void loadAssets(String fileName){
        loadUrl(FILE_ANDROID_ASSET + fileName);
    }

    public static void loadAssets(WebView view, String fileName){
        view.loadUrl(FILE_ANDROID_ASSET + fileName);
    }

    /**
     * Returns true once the load is issued. Only listing the asset root is checked, not whether
     * fileName exists, and the listing itself is discarded.
     */
    public boolean tryLoadAssets(Context context, String fileName){
        boolean result = false;

        try{
            // Fails with IOException when the assets can't be listed
            Arrays.asList(context.getResources().getAssets().list(""));

            loadAssets(fileName);

            result = true;
        } catch (IOException e){
            e.printStackTrace();
        }

        return result;
    }

    public void enableTransparent(boolean enable){
        mTransparent = enable;

        enableTransparent(this, enable);
    }

    public boolean isTransparent(){
        return mTransparent;
    }

    public void toggleBeta(boolean enable){
        mBeta = enable;
    }

    public boolean isBeta(){
        return mBeta;
    }

    /**
     * Sets the background to transparent or black; on API 11 and later the layer type follows
     * whether the view is hardware accelerated.
     */
    public static void enableTransparent(WebView view, boolean enable){
        Log.d(TAG, "Enable transparent " + enable);
        view.setBackgroundColor(enable ? Color.TRANSPARENT : Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (view.isHardwareAccelerated()) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    public void jsDocumentKeyDownOrKeyBoardDownEvent(int keyCode, boolean keyboardDownEvent){
        if (keyboardDownEvent) {
            jsKeyboardDownEvent(keyCode);
        } else {
            jsDocumentKeyDown(keyCode);
        }
    }

    public void jsKeyboardDownEvent(int keyCode) {
        jsKeyboardEvent("keydown", keyCode);
    }

    public void jsDocumentKeyDown(int keyCode) {
        // Locale.US keeps the %d digits ASCII. The snippet needs a $ function on the page that
        // provides Event and trigger, and it fires a namespaced keydown.navigation on the body.
        loadJS(String.format(Locale.US,
                "var e = $.Event(\"keydown.navigation\"); e.keyCode = %d; $(document.body).trigger(e);", keyCode));
    }

    public void jsKeyboardEvent(String event, int keyCode) {
        JSEvent jsEvent = JSEvent.createKeyboardEvent(event);
        jsEvent.addProperty("keyCode", keyCode);
        loadJSEvent(jsEvent);
    }

    @Override
    public void jsCustomEvent(String eventName, Object... args) {
        // The event name goes through JSUtils.toJS, and the arguments become the detail array via
        // JSUtils.toJSLine.
        loadJS(String.format("var e = new CustomEvent(%s, { 'detail': [ %s ] }); document.body.dispatchEvent(e);",
                JSUtils.toJS(eventName),
                JSUtils.toJSLine(args)));
    }

    @Override
    public void jsFunction(String functionName, Object... args) {
        // functionName is inserted verbatim, so it must be a callable JS expression, such as a
        // global function name.
        loadJS(String.format("%s(%s);",
                functionName,
                JSUtils.toJSLine(args)));
    }

    public void loadJSEvent(JSEvent jsEvent) {
        loadJS(jsEvent.toJS());
    }

    private void loadJS(String js) {
        Log.d(TAG, "JS: " + js);

        // Wrapping the snippet in an immediately invoked function keeps each snippet's var e
        // local, so repeated events don't share a global variable.
        loadUrl(String.format("javascript: (function() {%s})();", js));
    }
}
