/*
 * Holds a static table from Android key codes to the numeric keyCode values the page's key
 * handlers receive. ExWebView uses membership in the table to decide which keys to forward in beta
 * mode, and reads the value as the event's keyCode. getJSKeyCode looks up a code, with 0 as the
 * default.
 */
package com.prilavia.iptv;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class JSKeyCodes {
    /**
     * Filled once in the static block below; a key absent here is left to the WebView's default
     * handling.
     */
    public static final Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    static {
        // Digits map in order to 48–57 and letters A–Z to 65–90, so KEYCODE_C gives 67.
        map.put(KeyEvent.KEYCODE_0, 48);
        map.put(KeyEvent.KEYCODE_1, 49);
        map.put(KeyEvent.KEYCODE_2, 50);
        map.put(KeyEvent.KEYCODE_3, 51);
        map.put(KeyEvent.KEYCODE_4, 52);
        map.put(KeyEvent.KEYCODE_5, 53);
        map.put(KeyEvent.KEYCODE_6, 54);
        map.put(KeyEvent.KEYCODE_7, 55);
        map.put(KeyEvent.KEYCODE_8, 56);
        map.put(KeyEvent.KEYCODE_9, 57);
        map.put(KeyEvent.KEYCODE_A, 65);
        map.put(KeyEvent.KEYCODE_B, 66);
        map.put(KeyEvent.KEYCODE_C, 67);
        map.put(KeyEvent.KEYCODE_D, 68);
        map.put(KeyEvent.KEYCODE_E, 69);
        map.put(KeyEvent.KEYCODE_F, 70);
        map.put(KeyEvent.KEYCODE_G, 71);
        map.put(KeyEvent.KEYCODE_H, 72);
        map.put(KeyEvent.KEYCODE_I, 73);
        map.put(KeyEvent.KEYCODE_J, 74);
        map.put(KeyEvent.KEYCODE_K, 75);
        map.put(KeyEvent.KEYCODE_L, 76);
        map.put(KeyEvent.KEYCODE_M, 77);
        map.put(KeyEvent.KEYCODE_N, 78);
        map.put(KeyEvent.KEYCODE_O, 79);
        map.put(KeyEvent.KEYCODE_P, 80);
        map.put(KeyEvent.KEYCODE_Q, 81);
        map.put(KeyEvent.KEYCODE_R, 82);
        map.put(KeyEvent.KEYCODE_S, 83);
        map.put(KeyEvent.KEYCODE_T, 84);
        map.put(KeyEvent.KEYCODE_U, 85);
        map.put(KeyEvent.KEYCODE_V, 86);
        map.put(KeyEvent.KEYCODE_W, 87);
        map.put(KeyEvent.KEYCODE_X, 88);
        map.put(KeyEvent.KEYCODE_Y, 89);
        map.put(KeyEvent.KEYCODE_Z, 90);
        map.put(KeyEvent.KEYCODE_COMMA, 188);
        map.put(KeyEvent.KEYCODE_PERIOD, 190);

        // Left and right variants share one value, so the page can't tell the two Alt or Shift
        // keys apart; Enter and numpad Enter likewise both give 13.
        map.put(KeyEvent.KEYCODE_ALT_LEFT, 18);
        map.put(KeyEvent.KEYCODE_ALT_RIGHT, 18);
        map.put(KeyEvent.KEYCODE_SHIFT_LEFT, 16);
        map.put(KeyEvent.KEYCODE_SHIFT_RIGHT, 16);

        map.put(KeyEvent.KEYCODE_TAB, 9);
        map.put(KeyEvent.KEYCODE_SPACE, 32);

        map.put(KeyEvent.KEYCODE_ENTER, 13);
        // dispatchKeyEvent does not send this 46; it sends Constants.KEYCODE_BACKSPACE for delete
        // instead.
        map.put(KeyEvent.KEYCODE_DEL, 46);

        map.put(KeyEvent.KEYCODE_EQUALS, 187);
        map.put(KeyEvent.KEYCODE_MINUS, 189);
        map.put(KeyEvent.KEYCODE_LEFT_BRACKET, 219);
        map.put(KeyEvent.KEYCODE_RIGHT_BRACKET, 221);
        map.put(KeyEvent.KEYCODE_BACKSLASH, 220);
        map.put(KeyEvent.KEYCODE_SEMICOLON, 186);
        map.put(KeyEvent.KEYCODE_APOSTROPHE, 222);
        map.put(KeyEvent.KEYCODE_SLASH, 191);
        map.put(KeyEvent.KEYCODE_GRAVE, 192);
        // Numpad digits run in order from 96 to 105.
        map.put(KeyEvent.KEYCODE_NUMPAD_0, 96);
        map.put(KeyEvent.KEYCODE_NUMPAD_1, 97);
        map.put(KeyEvent.KEYCODE_NUMPAD_2, 98);
        map.put(KeyEvent.KEYCODE_NUMPAD_3, 99);
        map.put(KeyEvent.KEYCODE_NUMPAD_4, 100);
        map.put(KeyEvent.KEYCODE_NUMPAD_5, 101);
        map.put(KeyEvent.KEYCODE_NUMPAD_6, 102);
        map.put(KeyEvent.KEYCODE_NUMPAD_7, 103);
        map.put(KeyEvent.KEYCODE_NUMPAD_8, 104);
        map.put(KeyEvent.KEYCODE_NUMPAD_9, 105);
        map.put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, 111);
        map.put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 106);
        map.put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 109);
        map.put(KeyEvent.KEYCODE_NUMPAD_ADD, 107);
        map.put(KeyEvent.KEYCODE_NUMPAD_DOT, 110);
        map.put(KeyEvent.KEYCODE_NUMPAD_ENTER, 13);
        // KEYCODE_UNKNOWN is present so such events are still intercepted; dispatchKeyEvent sends
        // their scan code instead of this 0.
        map.put(KeyEvent.KEYCODE_UNKNOWN, 0);
    }

    public int getJSKeyCode(int androidKeyCode){
        // An unmapped code and KEYCODE_UNKNOWN both return 0, so the result alone can't tell them
        // apart.
        if (map.containsKey(androidKeyCode)) {
            return map.get(androidKeyCode);
        }
        return 0;
    }
}
