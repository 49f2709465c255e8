/*
 * Checks the JavaScript text that JSUtils and JSEvent build: Java values as script literals, and
 * events that are created, given properties and dispatched on document.body.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The script text that every event sent to the page rests on. */
public class JSTest {
    @Test
    public void valuesBecomeJavaScriptLiterals() {
        // A string comes out double-quoted, with its inner quotes and newline escaped, so it stays
        // one literal inside a script.
        assertEquals("\"say \\\"hi\\\"\\n\"", JSUtils.toJS("say \"hi\"\n"));
        assertEquals("5", JSUtils.toJS(5));
        assertEquals("true", JSUtils.toJS(true));
        assertEquals("null", JSUtils.toJS(null));
        assertEquals("", JSUtils.toJSLine());
        assertEquals("\"a\", 1, null", JSUtils.toJSLine("a", 1, null));
    }

    @Test
    public void eventsAreBuiltAndDispatchedOnTheBody() {
        assertEquals("var e = new CustomEvent('ping'); document.body.dispatchEvent(e);",
                JSEvent.createEvent("CustomEvent", "ping").toJS());
        assertEquals("var e = new KeyboardEvent('keyup',{bubbles: true}); delete e.keyCode;"
                        + "Object.defineProperty(e, 'keyCode', {'value': 13}); document.body.dispatchEvent(e);",
                JSEvent.createKeyboardEvent("keyup").addProperty("keyCode", 13).toJS());
    }
}
