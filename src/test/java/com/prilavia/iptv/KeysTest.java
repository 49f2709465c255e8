/*
 * Drives keys, joystick motion and Back through the activity and web view from AppCase, and checks
 * what reaches the page or the window. With beta on, a mapped key down becomes one KeyboardEvent
 * script that redefines keyCode, key and code. Key up sends no script, and neither does a plain
 * key with beta off. Joystick moves arrive as D-pad key events, which are caught by wrapping the
 * window callback. Back lets the activity finish only when the page's canFinish flag is "1".
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Job 4: keys, joystick and Back. */
public class KeysTest extends AppCase {
    private static KeyEvent key(int action, int code) {
        return new KeyEvent(0, 0, action, code, 0);
    }

    @Test
    public void betaTurnsMappedKeysIntoKeyboardEvents() {
        assertTrue(webView.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_GRAVE)));
        String script = lastScript();
        assertTrue(script, script.startsWith("var e = new KeyboardEvent('keydown',{bubbles: true}); delete e.keyCode;"));
        assertTrue(script, script.contains("Object.defineProperty(e, 'keyCode', {'value': 192});"));
        assertTrue(script, script.contains("Object.defineProperty(e, 'key', {'value': \"`\"});"));
        assertTrue(script.endsWith("document.body.dispatchEvent(e);"));

        // Key up of the same key still returns true, but it adds no script, so the count stays at
        // the one from key down.
        assertTrue(webView.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_GRAVE)));
        assertEquals(1, scripts().size());

        webView.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertTrue(lastScript().contains("'keyCode', {'value': 8});"));
        assertTrue(lastScript().contains("'code', {'value': \"Backspace\"});"));

        // With beta off, KEYCODE_A down adds no script; the count stays at two, from the grave and
        // delete downs.
        webView.toggleBeta(false);
        webView.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(2, scripts().size());
    }

    private static MotionEvent joystick(long time, float x, float y, float hatX) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        return MotionEvent.obtain(0, time, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void joystickMovesBecomeThrottledDpadKeys() {
        final List<Integer> keys = new ArrayList<>();
        final Window.Callback callback = activity.getWindow().getCallback();
        // A proxy records the code of every event passed to dispatchKeyEvent and then forwards
        // each call unchanged to the original callback, so the activity still handles the keys.
        activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("dispatchKeyEvent")) keys.add(((KeyEvent) args[0]).getKeyCode());
                    return method.invoke(callback, args);
                }));
        ((ShadowViewRootImpl) Shadow.extract(webView.getViewRootImpl())).callWindowFocusChanged(true);

        // Of the four moves, the expected list holds three keys: LEFT from x at -0.9 at time 1000,
        // DOWN from y at 0.8 at 1100, nothing from the same y at 1201, and RIGHT from the hat at
        // 1250.
        assertTrue(webView.dispatchGenericMotionEvent(joystick(1000, -0.9f, 0.2f, 0)));
        assertTrue(webView.dispatchGenericMotionEvent(joystick(1100, 0.1f, 0.8f, 0)));
        webView.dispatchGenericMotionEvent(joystick(1201, 0.1f, 0.8f, 0));
        webView.dispatchGenericMotionEvent(joystick(1250, 0, 0, 1));
        // Runs pending main-looper work before the recorded keys are compared.
        idle();
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT), keys);
    }

    @Test
    public void backClosesOnlyWhenPageAllows() {
        // With canFinish "0", Back down and up leave the activity running and send the page a
        // keydown with keyCode 8 instead.
        bridge.set("canFinish", "0");
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertTrue(lastScript().contains("'keyCode', {'value': 8});"));

        webView.toggleBeta(false);
        // With beta off, onBackPressed sends a jQuery keydown.navigation event with keyCode 8 on
        // the body rather than a KeyboardEvent.
        activity.onBackPressed();
        assertEquals("var e = $.Event(\"keydown.navigation\"); e.keyCode = 8; $(document.body).trigger(e);", lastScript());

        bridge.set("canFinish", "1");
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
