/*
 * Connects a set of named commands sent from a web page to a native video player drawn on a
 * surface view behind or in front of that page. Commands arrive as a method name plus a string
 * payload: get returns a string result and set changes state, and most of the work is posted to
 * the activity's UI thread. A main stream and a smaller preview rectangle share one player, and
 * flags plus the open and current URLs record which one is showing. URLs can be rewritten to go
 * through a local proxy before playback. Player events are passed back to a JavaScript function
 * whose name the page registers.
 */
package com.prilavia.iptv.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.prilavia.iptv.AbstractManager;
import com.prilavia.iptv.Constants;
import com.prilavia.iptv.ExWebView;
import com.prilavia.iptv.MainActivity;
import com.prilavia.iptv.ProxyService;
import com.prilavia.iptv.api.player.AbstractPlayer;
import com.prilavia.iptv.api.player.HWPlayer;
import com.prilavia.iptv.api.player.OnEventListener;
import com.prilavia.iptv.api.player.VLCPlayer;
import com.prilavia.iptv.uri.URI;
import com.prilavia.iptv.utils.Preference;
import com.prilavia.iptv.utils.Utils;

import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Registered under NAME and implements the player callbacks, so the player it creates reports
 * events, prepare and finish back to this same object.
 */
public class PlayerManager extends AbstractManager implements OnEventListener {

    public static final String NAME = "player";

    public static final String METHOD_PLAY = "play";
    public static final String METHOD_PAUSE = "pause";
    public static final String METHOD_STOP = "stop";
    public static final String METHOD_SIZE = "size";

    public static final String METHOD_PLAY_PREVIEW = "playPreview";
    public static final String METHOD_STOP_PREVIEW = "stopPreview";
    public static final String METHOD_SHOW_PREVIEW = "showPreview";
    public static final String METHOD_HIDE_PREVIEW = "hidePreview";
    public static final String METHOD_RESIZE_PREVIEW = "resizePreview";

    public static final String METHOD_POSITION = "position";
    public static final String METHOD_FULLSCREEN = "fullscreen";
    public static final String METHOD_PLAYING = "playing";
    public static final String METHOD_CURRENT_POSITION = "currentPosition";
    public static final String METHOD_DURATION = "duration";
    public static final String METHOD_VIDEO = "video";
    public static final String METHOD_EVENT = "event";
    public static final String METHOD_ORIENTATION = "orientation";
    public static final String METHOD_READY = "ready";
    public static final String METHOD_ASPECT = "aspect";
    public static final String METHOD_DECODERS = "decoders";
    public static final String METHOD_ASPECT_LIST = "aspectList";
    public static final String METHOD_PLAY_EXTERNAL = "playExternal";
    public static final String METHOD_UNREADY = "unready";

    public static final String METHOD_VOLUME = "volume";
    public static final String METHOD_VOLUME_UP = "volumeUp";
    public static final String METHOD_VOLUME_DOWN = "volumeDown";
    public static final String METHOD_MUTE = "mute";

    public static final String METHOD_ALLOW_BACKGROUND_PLAYING = "allowBackgroundPlaying";

    /**
     * The names that has() and methods() report; set() also handles METHOD_UNREADY, which is not
     * in this array.
     */
    public static final String[] METHODS = new String[]{
            METHOD_PLAY,
            METHOD_PAUSE,
            METHOD_STOP,
            METHOD_SIZE,

            METHOD_PLAY_PREVIEW,
            METHOD_STOP_PREVIEW,
            METHOD_SHOW_PREVIEW,
            METHOD_HIDE_PREVIEW,
            METHOD_RESIZE_PREVIEW,

            METHOD_POSITION,
            METHOD_FULLSCREEN,
            METHOD_PLAYING,
            METHOD_CURRENT_POSITION,
            METHOD_DURATION,
            METHOD_DECODERS,
            METHOD_VIDEO,
            METHOD_EVENT,
            METHOD_ORIENTATION,
            METHOD_READY,
            METHOD_ASPECT,
            METHOD_ASPECT_LIST,
            METHOD_PLAY_EXTERNAL,

            METHOD_VOLUME,
            METHOD_VOLUME_UP,
            METHOD_VOLUME_DOWN,
            METHOD_MUTE,

            METHOD_ALLOW_BACKGROUND_PLAYING
    };

    /**
     * The activity, web view and surface view are fixed at construction and shared by every player
     * this manager creates.
     */
    private final MainActivity mActivity;
    private final ExWebView mWebView;
    private final SurfaceView mSurfaceView;

    /**
     * mPreviewMode is true while the surface view is brought in front of the web view in a preview
     * rectangle; playMain and playPreview read it to choose between reusing the open stream and
     * starting a new one.
     */
    private boolean mFullscreen = false, mPreviewMode = false;
    private boolean mAllowBackgroundPlaying = false;

    /**
     * Replaced in _play on each new URL, and the old instance is released first.
     */
    private AbstractPlayer mPlayer = null;
    /**
     * The URL last handed to the player; resume() replays it, stop(true) empties it and onFinished
     * sets it to null so nothing is resumed.
     */
    private String mCurrentPlayUrl = null;

    /**
     * The URL asked for before any proxy rewrite, compared against new requests to detect the
     * stream that is already open; stop() sets it to the empty string.
     */
    private String mOpenUrl = null;
    /**
     * Name of the page's JavaScript function that receives player events; empty or null means
     * events are only logged.
     */
    private String mJSPlayerEventFunction = null;
    /**
     * The last rectangle set through setSize, already multiplied by the web view scale; cleared on
     * entering fullscreen and passed to init when a new player is made.
     */
    private AbstractPlayer.Position mPosition = null;

    /**
     * Factor between page coordinates and screen pixels, used by setSize (multiply) and getSize
     * (divide).
     */
    private float mWebViewScale = 1.0f;

    /**
     * The first player uses the stored decoder preference and no starting position.
     */
    public PlayerManager(MainActivity activity, ExWebView browser, SurfaceView surfaceView) {
        mActivity = activity;
        mWebView = browser;
        mSurfaceView = surfaceView;
        mWebViewScale = browser.getScale();
        mPlayer = AbstractPlayer.init(activity, Preference.getDecoder(), surfaceView, this, null);
    }

    @Override
    public void onStart() {

    }

    /**
     * Payload for resizePreview; the values are multiplied by the screen density, so they are
     * taken as density-independent units.
     */
    public static class ResizePreviewJson {
        public final int x, y, h, w;

        public ResizePreviewJson(int x, int y, int h, int w) {
            this.x = x;
            this.y = y;
            this.h = h;
            this.w = w;
        }
    }

    /**
     * Payload for playPreview: the stream URL plus the preview rectangle in the same units as
     * ResizePreviewJson.
     */
    public static class PlayPreviewJson {
        public final String url;
        public final int x, y, h, w;

        public PlayPreviewJson(String url, int x, int y, int h, int w) {
            this.url = url;
            this.x = x;
            this.y = y;
            this.h = h;
            this.w = w;
        }
    }

    /**
     * A null method name counts as supported, as does any entry of METHODS.
     */
    @Override
    public boolean has(String methodName, String JSONData) {
        return methodName == null || Arrays.asList(METHODS).contains(methodName);
    }

    /**
     * Moves the music stream one step up or down on the UI thread; the flag asks the audio manager
     * to drop queued sounds and vibrations.
     */
    public void adjustVolume(final boolean up) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        });
    }

    /**
     * Each branch turns a value into a string; booleans go through toValue.
     */
    @Override
    public String get(String methodName, String JSONData) {
        if (methodName != null) {
            if (methodName.equals(METHOD_FULLSCREEN)) {
                return toValue(isFullscreen());
            } else if (methodName.equals(METHOD_SIZE)) {
                return getSize();
            } else if (methodName.equals(METHOD_VIDEO)) {
                // With no player this falls through to the empty-string result.
                if (mPlayer != null) {
                    return mPlayer.getPositionJSON();
                }
            } else if (methodName.equals(METHOD_PLAYING)) {
                return toValue(mPlayer != null && mPlayer.isPlaying());
            } else if (methodName.equals(METHOD_CURRENT_POSITION)) {
                // In beta mode position and duration are reported in milliseconds, otherwise in
                // seconds; setPosition uses the same switch for its input.
                if (Preference.isBeta())
                    return String.valueOf(mPlayer != null ? mPlayer.getCurrentPositionInMillisec() : 0);
                else
                    return String.valueOf(mPlayer != null ? mPlayer.getCurrentPositionInSec() : 0);
            } else if (methodName.equals(METHOD_DURATION)) {
                if (Preference.isBeta())
                    return String.valueOf(mPlayer != null ? mPlayer.getDurationInMillisec() : 0);
                else
                    return String.valueOf(mPlayer != null ? mPlayer.getDurationInSec() : 0);
            } else if (methodName.equals(METHOD_DECODERS)) {
                return AbstractPlayer.getDecodersJSON();
            } else if (methodName.equals(METHOD_ASPECT)) {
                return String.valueOf(mPlayer.getAspect());
            } else if (methodName.equals(METHOD_ASPECT_LIST)) {
                return AbstractPlayer.getAspectList();
            } else if (methodName.equals(METHOD_VOLUME)) {
                return String.valueOf(getVolume());
            } else if (methodName.equals(METHOD_MUTE)) {
                return toValue(getVolume() == 0);
            } else if (methodName.equals(METHOD_ALLOW_BACKGROUND_PLAYING)) {
                return toValue(isAllowBackgroundPlaying());
            }
        }
        // Unknown or null method names, and the video query with no player, give an empty string.
        return "";
    }

    @Override
    public String[] methods() {
        return METHODS;
    }

    @Override
    public String name() {
        return NAME;
    }

    /**
     * Replays the remembered URL from the start of play(url) handling, so a stream stopped by
     * onPause restarts on onResume.
     */
    public void resume() {
        if (!TextUtils.isEmpty(mCurrentPlayUrl))
            mPlayer.play(mCurrentPlayUrl);
    }

    /**
     * Handles a play command that carries a URL: the same URL already shown as a preview is
     * enlarged back to the main view without restarting it, otherwise any preview is stopped and
     * the URL is played fresh.
     */
    private void playMain(String url) {
        // An empty URL only resumes the loaded player.
        if (TextUtils.isEmpty(url)) {
            play();
            return;
        }
        if (mOpenUrl != null && mOpenUrl.equals(url) && mPreviewMode) {
            exitPreview();
            return;
        }
        if (mPreviewMode) {
            stopPreview();
        }
        play(url, null);
    }

    /**
     * In beta mode lifecycle changes are only reported to the page as events and the page decides;
     * otherwise playback is restarted unless background playing is on.
     */
    public void onResume() {
        if (Preference.isBeta()) {
            onEvent(mPlayer, "onResume");
        } else {
            if (!isAllowBackgroundPlaying()) {
                resume();
            }
        }
    }

    /**
     * stop() keeps mCurrentPlayUrl, which is what lets onResume start the same stream again.
     */
    public void onPause() {
        if (Preference.isBeta()) {
            onEvent(mPlayer, "onPause");
        } else {
            if (!isAllowBackgroundPlaying()) {
                stop();
            }
        }
    }

    /**
     * Shows the open stream as a preview; a null position keeps the player's current rectangle,
     * which is how showPreview works.
     */
    private void toPreview(final AbstractPlayer.Position position) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (position != null) {
                    mPlayer.setPosition(position);
                }
                mSurfaceView.bringToFront();
                mPreviewMode = true;
            }
        });
    }

    /**
     * Passing a null position to the player hands the rectangle back to it, and the web view goes
     * back in front.
     */
    private void exitPreview() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mWebView.bringToFront();
                mPreviewMode = false;
                mPlayer.setPosition(null);
            }
        });
    }

    /**
     * Releases the player and empties mOpenUrl, so a later playPreview of the same URL starts it
     * again instead of only moving it.
     */
    private void stopPreview() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                stop();
                mWebView.bringToFront();
                mPreviewMode = false;
                mOpenUrl = "";
            }
        });
    }

    /**
     * Converts the requested rectangle from density units to pixels, then either moves the stream
     * that is already open into the preview or starts the URL there.
     */
    private void playPreview(String jsonData) {
        final PlayPreviewJson previewJson = Utils.fromJSON(jsonData, PlayPreviewJson.class);
        final AbstractPlayer.Position position = new AbstractPlayer.Position();

        // Example: w of 320 at density 2.0 gives a width of 640 pixels; the cast truncates any
        // fraction.
        position.width = (int) (previewJson.w * Utils.getDensityFloat(mActivity));
        position.height = (int) (previewJson.h * Utils.getDensityFloat(mActivity));
        position.left = (int) (previewJson.x * Utils.getDensityFloat(mActivity));
        position.top = (int) (previewJson.y * Utils.getDensityFloat(mActivity));

        // Previews always use the best-fit aspect. resizePreview sets the same mode again.
        setAspect(AbstractPlayer.VideoAspect.BEST_FIT);

        // The same URL already playing full size is only moved into the preview rectangle, with no
        // restart.
        if (mOpenUrl != null && mOpenUrl.equals(previewJson.url) && !mPreviewMode) {
            toPreview(position);
        } else {
            // play runs from inside this UI runnable, so its own _play runnable is queued after it
            // and runs next.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    play(previewJson.url, position);
                    mSurfaceView.bringToFront();
                    mPreviewMode = true;
                }
            });
        }
    }

    /**
     * Mutes or unmutes the music stream on the UI thread, using the adjust-based call on Android
     * 6.0 and later and the older setStreamMute below that.
     */
    public void setMute(final boolean mute) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
                } else {
                    audio.setStreamMute(AudioManager.STREAM_MUSIC, mute);
                }
            }
        });
    }

    /**
     * Hands the URL to another app as a video view intent; any failure, such as no app accepting
     * video, is printed and ignored.
     */
    private void playExternal(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // setDataAndType replaces the data set by the constructor and adds the MIME
                    // type used to pick an app.
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Moves the current preview without restarting it; the density conversion matches playPreview.
     */
    private void resizePreview(String jsonData) {
        final ResizePreviewJson previewJson = Utils.fromJSON(jsonData, ResizePreviewJson.class);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                AbstractPlayer.Position position = new AbstractPlayer.Position();
                position.width = (int) (previewJson.w * Utils.getDensityFloat(mActivity));
                position.height = (int) (previewJson.h * Utils.getDensityFloat(mActivity));
                position.left = (int) (previewJson.x * Utils.getDensityFloat(mActivity));
                position.top = (int) (previewJson.y * Utils.getDensityFloat(mActivity));

                // Called on the player directly because this code already runs on the UI thread.
                mPlayer.setAspect(AbstractPlayer.VideoAspect.BEST_FIT);
                mPlayer.setPosition(position);
            }
        });
    }

    /**
     * Stores the rectangle as mPosition and leaves fullscreen mode; the scaling below changes this
     * same object, so mPosition ends up in screen pixels.
     */
    private void setSize(String json) {
        final AbstractPlayer.Position position = mPosition = Utils.fromJSON(json, AbstractPlayer.Position.class);
        mFullscreen = false;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Example: with a scale of 1.5, a width of 400 from the page becomes 600 pixels.
                position.width = (int) (position.width * mWebViewScale);
                position.height = (int) (position.height * mWebViewScale);
                position.left = (int) (position.left * mWebViewScale);
                position.top = (int) (position.top * mWebViewScale);

                if (mPlayer != null)
                    mPlayer.setPosition(position);
            }
        });
    }

    /**
     * The reverse of setSize: with a scale of 1.5, a player width of 600 is reported as 400.
     */
    private String getSize() {
        if (mPlayer == null)
            return "";

        AbstractPlayer.Position playerPosition = mPlayer.getPosition();
        AbstractPlayer.Position position = new AbstractPlayer.Position();

        // A copy is scaled so the player's own position stays as it is. Integer truncation can
        // make the values one pixel off after a round trip through setSize.
        position.left = (int) (playerPosition.left / mWebViewScale);
        position.top = (int) (playerPosition.top / mWebViewScale);
        position.width = (int) (playerPosition.width / mWebViewScale);
        position.height = (int) (playerPosition.height / mWebViewScale);

        return Utils.toJSON(position);
    }

    /**
     * Calls the player directly on the main thread and posts otherwise, so the player is only
     * touched from the UI thread; pause follows the same rule.
     */
    public void play() {
        Log.d("player", "play");
        if (Looper.myLooper() == Looper.getMainLooper())
            mPlayer.play();
        else mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mPlayer.play();
            }
        });
    }

    public void pause() {
        Log.d("player", "pause");
        if (Looper.myLooper() == Looper.getMainLooper())
            mPlayer.pause();
        else mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mPlayer.pause();
            }
        });
    }

    /**
     * Records the URL as open, decides whether it goes through the proxy, and passes the final URL
     * to _play; any exception is printed and nothing is played.
     */
    public void play(String url, AbstractPlayer.Position position) {
        Log.d("player", "play = " + url);
        mOpenUrl = url;
        try {
            String proxyMode;

            final URI uri = URI.parse(url);

            // The proxy value chosen here decides routing below: null or "1" use the proxy URL
            // format, "2" rewrites the location, any other value plays the URI directly.
            proxyMode = uri.popQuery("proxy", "1");
            // Local files skip the proxy and are always played with the software flag set.
            if (uri.scheme().equals("file")) {
                _play(url, true, position);
                return;
            }

            // A type=audio parameter sets the software flag for _play.
            boolean audioOnlyFile = uri.getQuery("type", "none").equals("audio");

            // The proxy is only used when ProxyService reports that it is loaded; otherwise the
            // URI is played as it is.
            if (ProxyService.isLoaded) {
                if (proxyMode == null || proxyMode.equals("1")) {
                    url = uri.toString();
                    String proxyUrl;

                    // Jelly Bean and later get the M3U8 proxy format, older versions the TS
                    // format.
                    if (Utils.isJellyBeanOrLater()) {
                        proxyUrl = Constants.DEFAULT_PROXY_URL_M3U8;
                    } else {
                        proxyUrl = Constants.DEFAULT_PROXY_URL_TS;
                    }

                    // Every ".m3u8" is removed from the URL before it is URL-encoded into the
                    // proxy format string.
                    _play(String.format(proxyUrl, URLEncoder.encode(url.replace(".m3u8", ""), "UTF-8")), audioOnlyFile, position);
                    return;
                } else if (proxyMode.equals("2")) {
                    // The original location goes into a tbproxy parameter and the request itself
                    // is sent to the default proxy location.
                    uri.addParam("tbproxy", uri.location());
                    uri.setLocation(Constants.DEFAULT_PROXY_LOCATION);

                    _play(uri.toString(), audioOnlyFile, position);
                    return;
                }
            }

            _play(uri.toString(), audioOnlyFile, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the UI thread, releases the old player and creates a new one for the URL, then starts it.
     */
    public void _play(final String url, final boolean force_sw, final AbstractPlayer.Position position) {
        Log.d("player", "_play " + url);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mCurrentPlayUrl = url;

                if (mPlayer != null)
                    mPlayer.release();

                // When force_sw is set and the preference asks for the hardware decoder, the
                // software decoder is used instead; every other case uses the preference as it is.
                mPlayer = AbstractPlayer.init(mActivity, force_sw && Preference.getDecoder().equals(HWPlayer.DECODER_HARDWARE) ? VLCPlayer.DECODER_SOFTWARE : Preference.getDecoder(), mPlayer, mSurfaceView, PlayerManager.this, mPosition);
                // A preview's rectangle, which a reused player would not take from init
                if (position != null)
                    mPlayer.setPosition(position);
                mPlayer.play(mCurrentPlayUrl);
            }
        });
    }

    /**
     * Keeps mCurrentPlayUrl so resume() can restart the stream.
     */
    public void stop() {
        stop(false);
    }

    /**
     * stopAll also empties mCurrentPlayUrl so resume() does nothing; the set(stop) command uses
     * this form.
     */
    public void stop(final boolean stopAll) {
        Log.d("player", "stop");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (mPlayer != null) {
                mPlayer.release();
                mOpenUrl = "";
                if (stopAll)
                    mCurrentPlayUrl = "";
            }
        } else mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mPlayer != null) {
                    mPlayer.release();
                    mOpenUrl = "";
                    if (stopAll)
                        mCurrentPlayUrl = "";
                }
            }
        });
    }

    /**
     * Passes the page's orientation string to the activity on the UI thread.
     */
    private void setOrientation(final String value) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mActivity.setOrientation(value);
            }
        });
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    public boolean isAllowBackgroundPlaying() {
        return mAllowBackgroundPlaying;
    }

    /**
     * The flag is also copied onto the current player as its audio-only mode; a player created
     * later by _play is not given it here.
     */
    public void setAllowBackgroundPlaying(boolean allow) {
        mAllowBackgroundPlaying = allow;
        mPlayer.mAudioOnly = mAllowBackgroundPlaying;
    }

    /**
     * Entering fullscreen clears mPosition so the next player does not return to the old
     * rectangle; leaving fullscreen does not resize the player here.
     */
    @SuppressLint("NewApi")
    public void onFullScreen(boolean value) {
        Log.d("player", "onFullScreen = " + value);
        mFullscreen = value;
        if (value)
            mPosition = null;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                final WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();

                if (isFullscreen()) {
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                } else {
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                mActivity.getWindow().setAttributes(attrs);

                final Display display = mActivity.getWindowManager().getDefaultDisplay();
                final Point screenSize = new Point();

                // getRealSize, from KitKat on, includes the system bar area, matching the
                // immersive mode set below; older versions use the smaller visible size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    display.getRealSize(screenSize);
                } else {
                    display.getSize(screenSize);
                }

                // Only entering fullscreen resizes the player, to the whole screen starting at 0,
                // 0.
                if (isFullscreen()) {
                    mPlayer.resize(0, 0, screenSize.x, screenSize.y);
                }

                final View contentView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);

                // Hides the status and navigation bars with sticky immersive mode from Ice Cream
                // Sandwich on; older versions only dim them.
                if (isFullscreen()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    } else {
                        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });
    }

    /**
     * The value is milliseconds in beta mode and seconds otherwise; it is ignored when there is no
     * player.
     */
    public void setPosition(long value) {
        if (mPlayer != null)
            if (Preference.isBeta()) {
                mPlayer.setPositionInMillisec(value);
            } else {
                mPlayer.setPositionInSec(value);
            }
    }

    /**
     * Posted to the UI thread; the value is the player's aspect code.
     */
    private void setAspect(final int value) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mPlayer.setAspect(value);
            }
        });
    }

    /**
     * ready and unready only forward the page's signal to the activity on the UI thread.
     */
    private void ready() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mActivity.ready();
            }
        });
    }

    private void unready() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mActivity.unready();
            }
        });
    }

    /**
     * Forwards a player event to the page's registered JavaScript function, with the player name
     * and event name put before the event's own arguments.
     */
    @Override
    public void onEvent(AbstractPlayer player, String name, Object... args) {
        if (mJSPlayerEventFunction != null && !mJSPlayerEventFunction.isEmpty()) {
            mWebView.jsFunction(mJSPlayerEventFunction, Utils.prepend(args, player.getPlayerName(), name));
        } else {
            Log.e("player", "Player event function is not set!");
        }
    }

    /**
     * The web view turns transparent when the player prepares and back to opaque when it finishes.
     */
    @Override
    public void onPrepare() {
        mWebView.enableTransparent(true);
    }

    /**
     * Clearing the URL stops resume() from replaying a finished stream.
     */
    @Override
    public void onFinished() {
        mWebView.enableTransparent(false);
        mCurrentPlayUrl = null;
    }

    /**
     * A resize request only has effect in fullscreen; otherwise false is passed.
     */
    public void updateSize(boolean resize) {
        mPlayer.updateVideoSize(resize && mFullscreen);
    }

    /**
     * Commands that need no payload come first; the rest are handled only when JSONData is not
     * null, and unknown names are ignored.
     */
    @Override
    public void set(String methodName, String JSONData) {
        if (methodName != null) {
            if (methodName.equals(METHOD_READY)) {
                ready();
            } else if (methodName.equals(METHOD_UNREADY)) {
                unready();
            } else if (methodName.equals(METHOD_PAUSE)) {
                pause();
            } else if (methodName.equals(METHOD_STOP)) {
                stop(true);
            } else if (methodName.equals(METHOD_VOLUME_UP)) {
                adjustVolume(true);
            } else if (methodName.equals(METHOD_VOLUME_DOWN)) {
                adjustVolume(false);
            } else if (methodName.equals(METHOD_STOP_PREVIEW)) {
                stopPreview();
            } else if (methodName.equals(METHOD_SHOW_PREVIEW)) {
                toPreview(null);
            } else if (methodName.equals(METHOD_HIDE_PREVIEW)) {
                exitPreview();
            } else if (methodName.equals(METHOD_PLAY)) {
                if (TextUtils.isEmpty(JSONData)) {
                    play();
                } else {
                    playMain(JSONData);
                }
            } else if (JSONData != null) {
                if (methodName.equals(METHOD_PLAY_PREVIEW)) {
                    playPreview(JSONData);
                } else if (methodName.equals(METHOD_RESIZE_PREVIEW)) {
                    resizePreview(JSONData);
                } else if (methodName.equals(METHOD_SIZE)) {
                    setSize(JSONData);
                } else if (methodName.equals(METHOD_EVENT)) {
                    mJSPlayerEventFunction = JSONData;
                } else if (methodName.equals(METHOD_ORIENTATION)) {
                    setOrientation(JSONData);
                } else if (methodName.equals(METHOD_ASPECT)) {
                    // aspect, position and volume parse the payload as numbers, and a non-numeric
                    // payload throws NumberFormatException out of this method.
                    setAspect(Integer.parseInt(JSONData));
                } else if (methodName.equals(METHOD_FULLSCREEN)) {
                    onFullScreen(isEnable(JSONData));
                } else if (methodName.equals(METHOD_POSITION)) {
                    setPosition(Long.valueOf(JSONData));
                } else if (methodName.equals(METHOD_VIDEO)) {
                    if (mPlayer != null) {
                        mPlayer.setPositionJson(JSONData);
                    }
                } else if (methodName.equals(METHOD_PLAY_EXTERNAL)) {
                    playExternal(JSONData);
                } else if (methodName.equals(METHOD_VOLUME)) {
                    setVolume(Float.valueOf(JSONData));
                } else if (methodName.equals(METHOD_MUTE)) {
                    setMute(isEnable(JSONData));
                } else if (methodName.equals(METHOD_ALLOW_BACKGROUND_PLAYING)) {
                    setAllowBackgroundPlaying(isEnable(JSONData));
                }
            }
        }
    }

    /**
     * Returns the music volume as a percentage of its maximum; example: level 7 of 15 gives about
     * 46.7.
     */
    public float getVolume() {
        AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100.f / (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Takes a percentage and truncates to a whole step: 50 with a maximum of 15 gives 7.5, so
     * level 7; flag 0 shows no volume UI.
     */
    public void setVolume(float value) {
        AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * value) / 100), 0);
    }

    public float getScale() {
        return mWebViewScale;
    }

    /**
     * Affects only later setSize and getSize calls; positions already set are not rescaled.
     */
    public void setScale(float webViewScale) {
        this.mWebViewScale = webViewScale;
    }
}
