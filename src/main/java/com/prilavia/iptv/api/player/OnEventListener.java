/*
 * Receives player lifecycle callbacks and named events with optional extra values.
 */
package com.prilavia.iptv.api.player;

public interface OnEventListener {
    void onStart();
    void onFinished();
    void onPrepare();
    void onEvent(AbstractPlayer player, String type, Object... args);
}
