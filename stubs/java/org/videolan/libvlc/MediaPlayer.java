/*
 * Stand-in for libVLC's media player. Nothing is decoded: play() of a media sends Opening, then
 * Playing (or EncounteredError for a file: media whose file is missing); pause() sends Paused and
 * stop() sends Stopped. The position set with setTime is kept; the length is unknown (0). Events
 * reach the listener on the main thread, as libVLC's do.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    public static class Event {
        /**
         * This stub never sends TimeChanged, PositionChanged, EndReached, ESAdded or Vout, though
         * libVLC sends them during playback.
         */
        public static final int Opening = 0x100;
        public static final int Playing = 0x101;
        public static final int Paused = 0x102;
        public static final int Stopped = 0x103;
        public static final int EndReached = 0x104;
        public static final int EncounteredError = 0x105;
        public static final int TimeChanged = 0x106;
        public static final int PositionChanged = 0x107;
        public static final int PausableChanged = 0x108;
        public static final int ESAdded = 0x109;
        public static final int ESDeleted = 0x10a;
        public static final int Vout = 0x10b;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput mVout = new VideoOutput();
    private EventListener mListener;
    private Media mMedia;
    private boolean mPlaying = false;
    private long mTime = 0;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setMedia(Media media) {
        mMedia = media;
        mTime = 0;
    }

    public void play() {
        if (mMedia == null || mPlaying) return;
        send(Event.Opening);
        if (mMedia.canOpen()) {
            mPlaying = true;
            send(Event.Playing);
        } else {
            send(Event.EncounteredError);
        }
    }

    public void pause() {
        if (!mPlaying) return;
        mPlaying = false;
        send(Event.Paused);
    }

    public void stop() {
        mPlaying = false;
        mTime = 0;
        send(Event.Stopped);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void release() {
        mPlaying = false;
        mListener = null;
        mMedia = null;
    }

    /**
     * The time never advances while playing here, unlike in libVLC, where it grows with playback.
     */
    public long getTime() {
        return mTime;
    }

    public long getLength() {
        return 0;
    }

    public void setTime(long time) {
        mTime = time;
    }

    private void send(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = mListener;
                if (listener != null) listener.onEvent(new Event(type));
            }
        });
    }

    private static class VideoOutput implements IVLCVout {
        private final List<Callback> mCallbacks = new ArrayList<>();
        private SurfaceView mVideoView;
        private boolean mAttached = false;

        @Override
        public void setVideoView(SurfaceView videoView) {
            mVideoView = videoView;
        }

        @Override
        public void attachViews() {
            attachViews(null);
        }

        /**
         * The layout listener is ignored, so onNewVideoLayout never fires, whereas libVLC reports
         * video size changes through it.
         */
        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            if (mVideoView == null || mAttached) return;
            mAttached = true;
            for (Callback callback : mCallbacks) callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            if (!mAttached) return;
            mAttached = false;
            for (Callback callback : mCallbacks) callback.onSurfacesDestroyed(this);
        }

        @Override
        public boolean areViewsAttached() {
            return mAttached;
        }

        @Override
        public void addCallback(Callback callback) {
            mCallbacks.add(callback);
        }
    }
}
