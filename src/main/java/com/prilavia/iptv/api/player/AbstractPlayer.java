/*
 * Base class for video players that share one layout model: a Position rectangle, the known video
 * size and a chosen aspect mode. updateVideoAspect turns these into margins and a size on the
 * SurfaceView's FrameLayout.LayoutParams. Each setter of position or aspect, and updateVideoSize,
 * ends by calling it. The static init factory picks the concrete player from a decoder name and
 * reuses an existing one when its decoder already matches. Subclasses implement playback and fill
 * mVideoWidth and mVideoHeight, while Gson converts positions, decoder names and the aspect list
 * to and from JSON for callers.
 */
package com.prilavia.iptv.api.player;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public abstract class AbstractPlayer {
    public static final String TAG = "TBPlayer/";

    /**
     * Target rectangle for the surface, in pixels. A width or height of 0 makes updateVideoAspect
     * take the full display size instead.
     */
    public static class Position {
        public int top;
        public int left;
        public int width;
        public int height;
    }

    /**
     * Aspect modes in the order getAspectList publishes them, serialized as their integer values,
     * giving [0,1,2,3,4,5].
     */
    protected static int[] mAspectList = new int[] {
        VideoAspect.FILL,
            VideoAspect.BEST_FIT,
            VideoAspect.FORMAT_16_9,
            VideoAspect.FORMAT_4_3,
            VideoAspect.FORMAT_1_1,
            VideoAspect.FORMAT_2_21_1,
    };

    /**
     * Integer codes stored in mAspect. FILL stretches, BEST_FIT uses the video's own ratio, and
     * the rest force a fixed height-to-width ratio.
     */
    public static class VideoAspect {
        public static final int FILL = 0;
        public static final int BEST_FIT = 1;
        public static final int FORMAT_16_9 = 2;
        public static final int FORMAT_4_3 = 3;
        public static final int FORMAT_1_1 = 4;
        public static final int FORMAT_2_21_1 = 5;
    }

    protected Activity mActivity;
    private final String mPlayerName;

    /**
     * Decoded video size, 0 until a subclass learns it. While either value is 0 the surface simply
     * fills mPosition.
     */
    protected int mVideoHeight;
    protected int mVideoWidth;
    protected int mAspect;

    protected SurfaceView mSurfaceView;
    protected OnEventListener mOnEventListener;
    protected Position mPosition;
    /**
     * HWPlayer reads this when its surface appears and skips attaching the display when it is set.
     */
    public boolean mAudioOnly;

    public abstract void play(String path);
    public abstract void play();
    public abstract void pause();
    public abstract boolean isPlaying();
    public abstract void release();
    public abstract long getCurrentPositionInMillisec();
    public abstract long getDurationInMillisec();
    public abstract void setPositionInMillisec(long millisec);
    public abstract String getDecoder();

    private static final Gson GSON = new Gson();

    /**
     * Integer division truncates, so 2999 ms reports as 2 s.
     */
    public long getCurrentPositionInSec() {
        return getCurrentPositionInMillisec() / 1000;
    }

    public long getDurationInSec() {
        return getDurationInMillisec() / 1000;
    }

    public void setPositionInSec(long sec) {
        setPositionInMillisec(sec * 1000);
    }

    public String getPlayerName() {
        return mPlayerName;
    }

    /**
     * JSON array of the decoder names init understands, with the hardware name first.
     */
    public static String getDecodersJSON() {
        String[] decoders = {
                HWPlayer.DECODER_HARDWARE,
                VLCPlayer.DECODER_SOFTWARE,
        };
        return GSON.toJson(decoders);
    }

    public static AbstractPlayer init(Activity activity, String decoder, SurfaceView videoSurface, OnEventListener listener, Position position) {
        return init(activity, decoder, null, videoSurface, listener, position);
    }
    /**
     * Returns player unchanged when it exists and already uses decoder; otherwise it builds a new
     * one. VLCPlayer is built only for DECODER_SOFTWARE, and any other name yields HWPlayer. The
     * replaced player is not released here, and decoder must be non-null.
     */
    public static AbstractPlayer init(Activity activity, String decoder, AbstractPlayer player, SurfaceView videoSurface, OnEventListener listener, Position position) {
        if(player == null || !player.getDecoder().equals(decoder)) {
            if(decoder.equals(VLCPlayer.DECODER_SOFTWARE)) {
                return new VLCPlayer(activity, videoSurface, listener, position);
            } else {
                return new HWPlayer(activity, videoSurface, listener, position);
            }
        } else {
            return player;
        }
    }

    /**
     * A null position becomes an all-zero one, which the first layout pass expands to the full
     * display; the aspect starts as FILL.
     */
    protected AbstractPlayer(Activity activity, String playerName, SurfaceView videoSurface, OnEventListener listener, Position position) {
        mActivity = activity;
        mPlayerName = playerName;
        mSurfaceView = videoSurface;
        mOnEventListener = listener;
        mPosition = position == null ? getDefaultPosition() : position;
        mVideoHeight = 0;
        mVideoWidth = 0;
        mAspect = VideoAspect.FILL;
    }

    /**
     * Centers a box of the given height-to-width ratio inside mPosition. If the area is taller
     * than the ratio, the width is kept and the height shrinks; otherwise the height is kept and
     * the width shrinks. Example: for a 1920x1080 area and 4:3 (0.75), 0.5625 is not above 0.75.
     * So width = 1080/0.75 = 1440, and leftMargin = left + (1920-1440)/2 = left + 240.
     */
    private void resizeByAspect(FrameLayout.LayoutParams lp, float aspect){
        final float layoutAspect = (float) mPosition.height / mPosition.width;
        if (layoutAspect > aspect){
            final int height = (int) (mPosition.width * aspect);
            lp.topMargin = mPosition.top + (mPosition.height - height) / 2;
            lp.height = height;
            lp.width = mPosition.width;
            lp.leftMargin = mPosition.left;
        } else{
            final int width = (int) (mPosition.height / aspect);
            lp.leftMargin = mPosition.left + (mPosition.width - width) / 2;
            lp.width = width;
            lp.height = mPosition.height;
            lp.topMargin = mPosition.top;
        }
    }

    public void updateVideoAspect() {
        updateVideoAspect(false);
    }

    /**
     * Reads the physical display size (getRealSize includes system bars from KitKat on). It copies
     * that size into mPosition when the stored size is empty or updatePosition is set, keeping top
     * and left. It then rewrites the surface's layout params, so the surface must sit in a
     * FrameLayout or the cast throws, and it requests a new layout pass.
     */
    public void updateVideoAspect(boolean updatePosition) {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(p);
        } else {
            display.getSize(p);
        }

        if(mPosition.height == 0 || mPosition.width == 0 || updatePosition) {
            mPosition.height = p.y;
            mPosition.width = p.x;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();

        // An unknown video size or FILL stretches the surface over the whole rectangle, whatever
        // the video's ratio.
        if (mVideoHeight == 0 || mVideoWidth == 0 || mAspect == VideoAspect.FILL) {
            lp.leftMargin = mPosition.left;
            lp.width = mPosition.width;
            lp.height = mPosition.height;
            lp.topMargin = mPosition.top;
        } else {
            // Unknown aspect values leave the layout unchanged
            switch (mAspect) {
                case VideoAspect.BEST_FIT:
                    // Height over width, the same orientation as the fixed ratios below; for
                    // example, 720/1280 = 0.5625.
                    float aspect = (float) mVideoHeight / mVideoWidth;
                    resizeByAspect(lp, aspect);
                    break;
                case VideoAspect.FORMAT_16_9:
                    resizeByAspect(lp, 9.0f / 16.0f);
                    break;
                case VideoAspect.FORMAT_4_3:
                    resizeByAspect(lp, 3.0f / 4.0f);
                    break;
                case VideoAspect.FORMAT_1_1:
                    resizeByAspect(lp, 1.0f);
                    break;
                case VideoAspect.FORMAT_2_21_1:
                    resizeByAspect(lp, 1.0f / 2.21f);
                    break;

                case VideoAspect.FILL:
                    lp.leftMargin = mPosition.left;
                    lp.width = mPosition.width;
                    lp.height = mPosition.height;
                    lp.topMargin = mPosition.top;
                    break;
            }
        }

        Log.d(TAG, String.format("Resize layout (%d, %d, %d, %d) video (%d, %d)",
                lp.leftMargin, lp.topMargin, lp.width, lp.height,
                mVideoWidth, mVideoHeight));

        mSurfaceView.requestLayout();
        mSurfaceView.invalidate();
    }

    /**
     * Accepts any int. A code outside VideoAspect is still stored and returned by getAspect.
     */
    public void setAspect(int aspect) {
        mAspect = aspect;
        updateVideoAspect();
    }

    public int getAspect() {
        return mAspect;
    }

    public static String getAspectList() {
        return GSON.toJson(mAspectList);
    }

    /**
     * Overwrites all four fields of the current Position in place. Passing 0 for width or height
     * falls back to the display size.
     */
    public void resize(int x, int y, int width, int height) {
        mPosition.left = x;
        mPosition.top = y;
        mPosition.width = width;
        mPosition.height = height;

        updateVideoAspect();
    }

    /**
     * Malformed JSON is logged and the position stays as it was. Fields absent from the JSON
     * default to 0.
     */
    public void setPositionJson(String json) {
        try {
            Position position = GSON.fromJson(json, Position.class);
            setPosition(position);
        } catch (JsonSyntaxException e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's object rather than a copy. Later layout passes that fill in the display
     * size write into it, and getPosition returns the same live instance.
     */
    public void setPosition(Position position) {
        if(position == null) {
            mPosition = getDefaultPosition();
        } else {
            mPosition = position;
        }
        updateVideoAspect();
    }

    public String getPositionJSON() {
        return GSON.toJson(getPosition());
    }

    public Position getPosition() {
        return mPosition;
    }

    public void updateVideoSize() {
        updateVideoSize(false);
    }

    /**
     * Sets the surface buffer to the video's pixel size when both dimensions are known, then lays
     * out again. updateSize also refreshes the stored rectangle from the display size.
     */
    public void updateVideoSize(boolean updateSize) {
        if (mSurfaceView.getHolder() != null && mVideoWidth > 0 && mVideoHeight > 0) {
            mSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        }
        updateVideoAspect(updateSize);
    }

    public void setDefaultPosition() {
        setPosition(getDefaultPosition());
    }

    private Position getDefaultPosition() {
        Position position = new Position();
        position.top = 0;
        position.left = 0;
        position.height = 0;
        position.width = 0;
        return position;
    }

    /**
     * Hides and reshows the surface in one call, and it always ends VISIBLE.
     */
    public void updateSurfaceView() {
        mSurfaceView.setVisibility(View.GONE);
        mSurfaceView.setVisibility(View.VISIBLE);
    }
}
