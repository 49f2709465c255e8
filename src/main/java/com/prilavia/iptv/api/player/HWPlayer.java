/*
 * Plays a URL through Android's MediaPlayer and turns its callbacks into OnEventListener calls and
 * named events such as "prepared", "buffering_update" or "error". Each play(url) releases the
 * previous MediaPlayer and builds a new one, so mMediaPlayer holds at most one instance. When the
 * SurfaceView has no valid surface yet, the data-source and prepare steps are kept in
 * mDeferredPlay and posted to the main looper from surfaceCreated. isBuffering blocks resume until
 * preparation finishes, and mRestartCount limits automatic restarts after errors.
 */
package com.prilavia.iptv.api.player;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class HWPlayer extends AbstractPlayer {
    private static final String PLAYER_NAME = "android-hw";
    private static final String TAG = AbstractPlayer.TAG + PLAYER_NAME;
    public static final String DECODER_HARDWARE = "hardware";

    private MediaPlayer mMediaPlayer = null;
    private boolean isBuffering = false;
    private Runnable mDeferredPlay = null;
    /**
     * Consecutive failed attempts for the current URL. It is cleared when preparation succeeds or
     * after the final error is reported.
     */
    private int mRestartCount = 0;

    public HWPlayer(Activity activity, SurfaceView videoSurface, OnEventListener listener, Position position) {
        super(activity, PLAYER_NAME, videoSurface, listener, position);

        // Attaches the display when the surface appears and detaches it when the surface is
        // destroyed, so MediaPlayer is not left pointing at a destroyed surface.
        if (mSurfaceView.getHolder() != null) {
            mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Log.d(TAG, "surfaceCreated");
                    if (mMediaPlayer != null) {
                        // Игнорировать установку surface для аудиоканалов
                        if (!mAudioOnly) {
                            mMediaPlayer.setDisplay(holder);
                        }

                        // Posted rather than run inline, and cleared so a later surface recreation
                        // does not repeat the setup. While mMediaPlayer is null the stored setup
                        // keeps waiting.
                        if (mDeferredPlay != null) {
                            new Handler(Looper.getMainLooper()).post(mDeferredPlay);
                            mDeferredPlay = null;
                        }
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    Log.d(TAG, "surfaceChanged");
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    Log.d(TAG, "surfaceDestroyed");
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setDisplay(null);
                    }
                }
            });
        }
    }

    @Override
    public void play(final String url) {
        Log.d(TAG, "Play " + url);

        try {
            // Tears down any earlier instance first; release does nothing when there is none.
            release();

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();

            // Listeners
            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            mOnEventListener.onEvent(HWPlayer.this, "buffering_start");
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            mOnEventListener.onEvent(HWPlayer.this, "buffering_end");
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            mOnEventListener.onEvent(HWPlayer.this, "rendering_start");
                            break;

                        default:
                            break;
                    }
                    // Returning false reports the info as not handled; the events above are
                    // notifications only.
                    return false;
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Releasing first means isPlaying and the position queries give false and 0 by
                    // the time the listeners run.
                    release();
                    mOnEventListener.onFinished();
                    mOnEventListener.onEvent(HWPlayer.this, "complete");
                }
            });

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // A successful prepare ends the retry streak and starts playback at once, so
                    // play() is not needed after play(url).
                    mRestartCount = 0;
                    mMediaPlayer.start();
                    isBuffering = false;
                    mOnEventListener.onStart();
                    mOnEventListener.onEvent(HWPlayer.this, "prepared");
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Retries the same URL. Errors arriving with a count of 0, 1 and 2 each
                    // restart playback, and the fourth reaches the else branch and is reported. A
                    // URL thus gets up to four attempts unless a prepare succeeds in between.
                    if (mRestartCount < 3) {
                        mRestartCount++;
                        release();
                        play(url);
                    } else {
                        mRestartCount = 0;
                        release();
                        mOnEventListener.onFinished();
                        mOnEventListener.onEvent(HWPlayer.this, "error", what, extra);
                    }

                    // Returning true marks the error as handled, so MediaPlayer does not follow it
                    // with OnCompletionListener.
                    return true;
                }
            });

            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    mOnEventListener.onEvent(HWPlayer.this, "buffering_update", percent);
                }
            });

            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mOnEventListener.onEvent(HWPlayer.this, "seek_complete");
                }
            });

            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // Feeds the base layout: updateVideoSize sets the buffer size and recomputes
                    // BEST_FIT and fixed-ratio boxes with the new dimensions.
                    mVideoHeight = height;
                    mVideoWidth = width;
                    mOnEventListener.onEvent(HWPlayer.this, "video_size_changed", width, height);
                    updateVideoSize();
                }
            });

            // setDisplay needs a valid surface. When there is none yet, the setup is stored in
            // mDeferredPlay and run from surfaceCreated.
            if (mSurfaceView.getHolder().getSurface().isValid()) {
                Log.d(TAG, "start play");
                // The display is attached before prepareAsync. isBuffering stays true until
                // onPrepared, and onPrepare fires as soon as preparation is requested, not when it
                // completes.
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setDataSource(url);
                isBuffering = true;
                mMediaPlayer.prepareAsync();
                mOnEventListener.onPrepare();
            } else {
                mDeferredPlay = new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "start play after surface");
                        try {
                            // Reads mMediaPlayer when the post runs, not when the Runnable was
                            // created.
                            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mMediaPlayer.setDataSource(url);
                            isBuffering = true;
                            mMediaPlayer.prepareAsync();
                            mOnEventListener.onPrepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                            isBuffering = false;
                            release();
                            mOnEventListener.onFinished();
                            mOnEventListener.onEvent(HWPlayer.this, "error", MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        }
                    }
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
            isBuffering = false;
            release();
            mOnEventListener.onFinished();
            mOnEventListener.onEvent(HWPlayer.this, "error", MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void release() {
        Log.v(TAG, "Release");

        // Stops an active playback before releasing, then clears the field and cycles the
        // surface's visibility. Exceptions are only logged.
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }

                mMediaPlayer.release();
                mMediaPlayer = null;

                updateSurfaceView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void play() {
        if (mMediaPlayer == null) {
            Log.w(TAG, "Resume is failed! MediaPlayer isn't initialize.");
            return;
        }

        // Resumes only a prepared, paused player; while buffering, onPrepared starts it instead.
        if (!isPlaying() && !isBuffering) {
            mMediaPlayer.start();
            mOnEventListener.onEvent(this, "resume");
        }
    }

    @Override
    public void pause() {
        // Pausing an idle, buffering or missing player does nothing and sends no event.
        if (isPlaying()) {
            mMediaPlayer.pause();
            mOnEventListener.onEvent(this, "pause");
        }
    }

    @Override
    public boolean isPlaying() {
        // MediaPlayer.isPlaying throws IllegalStateException in some states, so any exception
        // counts as not playing.
        try {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public long getCurrentPositionInMillisec() {
        try {
            // Reports 0 whenever playback is not running, including while paused.
            return isPlaying() ? mMediaPlayer.getCurrentPosition() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public long getDurationInMillisec() {
        try {
            // Follows the same rule as the position: 0 unless playing.
            return isPlaying() ? mMediaPlayer.getDuration() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void setPositionInMillisec(long millisec) {
        // Narrows to int, so values past Integer.MAX_VALUE ms wrap. Completion arrives as the
        // "seek_complete" event, and an IllegalStateException from an invalid state is logged.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.seekTo((int) millisec);
            } catch (IllegalStateException e) {
                Log.w(TAG, "!!! Can't setPosition");
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getDecoder() {
        // Matches the name init compares to decide whether an existing HWPlayer can be reused.
        return DECODER_HARDWARE;
    }
}
