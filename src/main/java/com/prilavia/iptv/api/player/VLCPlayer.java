/*
 * Plays streams through LibVLC behind the AbstractPlayer interface. play(url) creates one LibVLC
 * instance and one MediaPlayer bound to the SurfaceView the first time it runs, then loads and
 * starts the given media. The surface holder callbacks attach and detach VLC's video output as the
 * surface comes and goes, and the layout listener feeds the video size back to updateVideoSize.
 * mEventHandler turns VLC events into lifecycle calls and string events on mOnEventListener.
 * release() tears down the player and LibVLC, so the next play(url) rebuilds both, and the other
 * controls do nothing or return 0 while no player exists.
 */
package com.prilavia.iptv.api.player;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VLCPlayer extends AbstractPlayer {
    /**
     * getDecoder returns this value whatever decoding play(url) requests.
     */
    public static final String DECODER_SOFTWARE = "software";
    private static final String PLAYER_NAME = "android-vlc";
    /**
     * Builds the log tag from the base tag plus "android-vlc".
     */
    private static final String TAG = AbstractPlayer.TAG + PLAYER_NAME;
    /**
     * Both stay null until the first play(url) and are set back to null by release(); play(url)
     * checks them for null to decide whether to create them.
     */
    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;

    public VLCPlayer(Activity         activity,
                     SurfaceView      surfaceView,
                     OnEventListener  onEventListener,
                     AbstractPlayer.Position position) {
        super(activity, PLAYER_NAME, surfaceView, onEventListener, position);

        // The surface callbacks are registered only when the view has a holder.
        if (null != mSurfaceView.getHolder()) {
            mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Log.d(TAG, "surfaceCreated");

                    // Reattaches only when a player exists and its views are detached, for example
                    // after surfaceDestroyed detached them; audio-only mode never attaches, and a
                    // failed attach is printed and swallowed so it does not leave the surface
                    // callback.
                    if (null != mMediaPlayer && false == mMediaPlayer.getVLCVout().areViewsAttached()) {
                        try {
                            if (false == mAudioOnly) {
                                mMediaPlayer.getVLCVout().attachViews();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    Log.d(TAG, String.format("surfaceChanged (format %s, %d, %d)", pixelFormat(format), width, height));
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    Log.d(TAG, "surfaceDestroyed");

                    // Counterpart of the reattach in surfaceCreated: the output is detached
                    // whenever the surface goes away.
                    if (null != mMediaPlayer) {
                        mMediaPlayer.getVLCVout().detachViews();
                    }
                }
            });
        }
    }

    /**
     * Turns a surface format constant into a readable name for the surfaceChanged log; any format
     * not listed prints as UNKNOWN followed by its decimal value.
     */
    private String pixelFormat(int format) {
        switch (format) {
            case PixelFormat.RGBA_8888:
                return "RGBA_8888";
            case PixelFormat.RGBX_8888:
                return "RGBX_8888";
            case PixelFormat.RGB_565:
                return "RGB_565";
            case PixelFormat.RGB_888:
                return "RGB_888";
            default:
                return String.format("UNKNOWN (%d)", format);
        }
    }

    @Override
    public void play(String url) {
        try {
            if (null == mLibVLC) {
                /* Create a new LibVLC instance */
                ArrayList<String> options = new ArrayList<String>();

                // LibVLC options: Android AudioTrack output, plus the normvol filter to level out
                // loudness with a maximum level of 3.0.
                options.add("--aout=android_audiotrack");
                options.add("--audio-filter=normvol");
                options.add("--norm-max-level=3.000000");

                mLibVLC = new LibVLC(mActivity, options);
            }

            if (null == mMediaPlayer) {
                mMediaPlayer = new MediaPlayer(mLibVLC);
                // The video view must be set before attachViews so the output has a surface to
                // render into.
                mMediaPlayer.getVLCVout().setVideoView(mSurfaceView);
                mMediaPlayer.getVLCVout().attachViews(new IVLCVout.OnNewVideoLayoutListener() {
                    @Override
                    public void onNewVideoLayout(IVLCVout vlcVout,
                                                 int width, int height,
                                                 int visibleWidth, int visibleHeight,
                                                 int sarNum, int sarDen) {
                        // Stores the full decoded width and height, not the visible size or aspect
                        // ratio, before resizing the view.
                        mVideoWidth = width;
                        mVideoHeight = height;
                        updateVideoSize();
                    }
                });

                // These output callbacks only log.
                mMediaPlayer.getVLCVout().addCallback(new IVLCVout.Callback() {
                    @Override
                    public void onSurfacesCreated(IVLCVout vlcVout) {
                        Log.d(TAG, "surfaceCreated");
                    }

                    @Override
                    public void onSurfacesDestroyed(IVLCVout vlcVout) {
                        Log.d(TAG, "surfaceDestroyed");
                    }
                });
            }

            mSurfaceView.getHolder().setKeepScreenOn(true);
            // The listener is set again on every call because release() clears it.
            mMediaPlayer.setEventListener(mEventHandler);
            if (url.contains("udp://") && !url.contains("@")) {
                url = url.replace("udp://", "udp://@");
            }
            Log.v(TAG, "Set media for VLC : " + url);

            Media media = new Media(mLibVLC, Uri.parse(url));
            // Requests hardware decoding without forcing it; this method's own Media reference is
            // released right after it is handed to setMedia.
            media.setHWDecoderEnabled(true, false);
            mMediaPlayer.setMedia(media);
            media.release();
            mMediaPlayer.play();

            // onPrepare fires once play() has been requested, before any Playing event. On any
            // exception the listener gets onFinished and then "encountered_error", the same pair a
            // VLC EncounteredError event produces.
            mOnEventListener.onPrepare();
        } catch (Exception e) {
            e.printStackTrace();
            mOnEventListener.onFinished();
            mOnEventListener.onEvent(VLCPlayer.this, "encountered_error");
        }
    }

    @Override
    public void release() {
        Log.v(TAG, "Release");
        if (null != mMediaPlayer) {
            try {
                // Pause and stop are issued only when the player is playing; the teardown below
                // runs either way.
                if (mMediaPlayer.isPlaying()) {
                    Log.v(TAG, "pause");
                    mMediaPlayer.pause();
                    Log.v(TAG, "stop");
                    mMediaPlayer.stop();
                }
                // Order of teardown: clear the listener, detach the views, then release the
                // MediaPlayer before the LibVLC instance it was created from. Nulling both fields
                // makes the next play(url) build fresh ones.
                mMediaPlayer.setEventListener(null);
                mMediaPlayer.getVLCVout().detachViews();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mLibVLC.release();
                mLibVLC = null;

                // Update SurfaceView
                updateSurfaceView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void play() {
        if (null != mMediaPlayer) {
            // Resumes the existing player with its current media and loads nothing new; it does
            // nothing before the first play(url).
            mMediaPlayer.play();
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return null != mMediaPlayer && mMediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPositionInMillisec() {
        // Position and duration report 0 whenever nothing is playing, paused state included.
        return isPlaying() ? mMediaPlayer.getTime() : 0;
    }

    @Override
    public long getDurationInMillisec() {
        return isPlaying() ? mMediaPlayer.getLength() : 0;
    }

    @Override
    public void setPositionInMillisec(long millisec) {
        if (null != mMediaPlayer) {
            // The millisecond value is passed straight to VLC's setTime.
            mMediaPlayer.setTime(millisec);
        }
    }

    @Override
    public String getDecoder() {
        return DECODER_SOFTWARE;
    }

    /**
     * Maps VLC events to listener calls. Error, end and stop call onFinished before onEvent;
     * Playing refreshes the video size and calls onStart; the other known events only forward a
     * string name.
     */
    private final MediaPlayer.EventListener mEventHandler = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.EncounteredError:
                    Log.i(TAG, "MediaPlayerEncounteredError");

                    mOnEventListener.onFinished();
                    mOnEventListener.onEvent(VLCPlayer.this, "encountered_error");
                    break;

                case MediaPlayer.Event.EndReached:
                    Log.i(TAG, "MediaPlayerEndReached");

                    mOnEventListener.onFinished();
                    mOnEventListener.onEvent(VLCPlayer.this, "end_reached");
                    break;

                case MediaPlayer.Event.Playing:
                    updateVideoSize();

                    mOnEventListener.onStart();
                    mOnEventListener.onEvent(VLCPlayer.this, "playing");                    break;
                case MediaPlayer.Event.Opening:
                    mOnEventListener.onEvent(VLCPlayer.this, "opening");
                    break;

                case MediaPlayer.Event.Paused:
                    mOnEventListener.onEvent(VLCPlayer.this, "paused");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.i(TAG, "MediaPlayerStopped");

                    mOnEventListener.onFinished();
                    mOnEventListener.onEvent(VLCPlayer.this, "stopped");
                    break;

                case MediaPlayer.Event.ESAdded:
                    mOnEventListener.onEvent(VLCPlayer.this, "es_added");
                    break;
                case MediaPlayer.Event.ESDeleted:
                    mOnEventListener.onEvent(VLCPlayer.this, "es_deleted");
                    break;
                case MediaPlayer.Event.PausableChanged:
                    mOnEventListener.onEvent(VLCPlayer.this, "pausable_changed");
                    break;
                case MediaPlayer.Event.PositionChanged:
                    mOnEventListener.onEvent(VLCPlayer.this, "position_changed");
                    break;
                case MediaPlayer.Event.TimeChanged:
                    mOnEventListener.onEvent(VLCPlayer.this, "time_changed");
                    break;

                case MediaPlayer.Event.Vout:
                    // Video output events are ignored on purpose so they do not reach the
                    // unknown-event warning.
                    break;

                default:
                    // Any other event type is logged in hex and not forwarded.
                    Log.w(TAG, String.format("Unknown event (0x%x)", event.type));
                    break;
            }
        }
    };
}
