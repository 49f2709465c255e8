/*
 * Stand-in for libVLC's engine instance. The published libVLC is an Android .aar whose native
 * decoder can't load on this JVM, and a player engine is not rebuilt: this one decodes nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    /**
     * The options are ignored here. libVLC applies them.
     */
    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
