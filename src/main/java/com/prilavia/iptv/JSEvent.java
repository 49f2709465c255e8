/*
 * Builds a JavaScript snippet that creates a DOM event, adjusts it and dispatches it on
 * document.body; ExWebView runs the result. Callers chain addParameter, addAfterInit and
 * addProperty on an instance from createEvent or createKeyboardEvent, then call toJS.
 */
package com.prilavia.iptv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSEvent {
    private String name, type;

    private List<String> afterInit;
    private Map<String, Object> properties;
    private Map<String, Object> parameters;

    public static JSEvent createEvent(String name, String type){
        return new JSEvent(name, type);
    }

    /**
     * Keyboard events bubble and have their built-in keyCode deleted, so a keyCode added with
     * addProperty can be set on the instance.
     */
    public static JSEvent createKeyboardEvent(String type){
        return new JSEvent("KeyboardEvent", type)
                .addAfterInit("delete e.keyCode;")
                .addParameter("bubbles", true);
    }

    private JSEvent(String name, String type){
        this.name = name;
        this.type = type;

        afterInit = new ArrayList<String>();
        properties = new HashMap<String, Object>();
        parameters = new HashMap<String, Object>();
    }

    public JSEvent addAfterInit(String code){
        afterInit.add(code);

        return this;
    }

    public JSEvent addParameter(String key, Object value){
        parameters.put(key, value);

        return this;
    }

    public JSEvent addProperty(String key, Object value){
        properties.put(key, value);

        return this;
    }

    public String toJS() {
        StringBuilder sb = new StringBuilder();

        // name and type are inserted unescaped, so type must not contain a single quote.
        sb.append(String.format(
                "var e = new %s('%s'",
                name,
                type
        ));

        if (!parameters.isEmpty()) {
            sb.append(",");

            sb.append("{");
            // Parameters become the constructor's options object, with each value passed through
            // JSUtils.toJS.
            for (Map.Entry<String, Object> ev : parameters.entrySet()) {
                sb.append(String.format("%s: %s", ev.getKey(), JSUtils.toJS(ev.getValue())));
            }
            sb.append("}");
        }

        sb.append(");");

        sb.append(" ");

        if (!afterInit.isEmpty()) {
            for (String js : afterInit) {
                sb.append(js);
            }
        }

        // Properties are applied through Object.defineProperty after the after-init code, since
        // fields such as keyCode can't be assigned on a constructed event. Map order, and so
        // output order, is not fixed.
        if (!properties.isEmpty()) {
            for (Map.Entry<String, Object> ev : properties.entrySet()) {
                sb.append(
                        String.format(
                                "Object.defineProperty(e, '%s', {'value': %s});",
                                ev.getKey(), JSUtils.toJS(ev.getValue())
                        )
                );

                sb.append(" ");
            }
        }

        sb.append("document.body.dispatchEvent(e);");

        return sb.toString();
    }
}
