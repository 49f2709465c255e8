/*
 * Stand-in for libVLC's media: the address to play and its decoder choice.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;

public class Media {
    private final Uri mUri;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    /** Nothing is decoded here, so the decoder choice has no effect. */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    /** The player holds the media it is given; nothing native is held here to free. */
    public void release() {
    }

    /** A file: media can only open when its file exists; other schemes are taken as reachable. */
    boolean canOpen() {
        return !"file".equals(mUri.getScheme()) || new File(mUri.getPath()).exists();
    }
}
