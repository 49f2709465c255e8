/*
 * Checks how AbstractPlayer sizes and places its SurfaceView for a 1920x1080 video in a given box
 * under each aspect mode. It also checks how the position JSON is parsed, kept when input is bad,
 * and reset to the full display.
 */
package com.prilavia.iptv.api.player;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.prilavia.iptv.AppCase;
import com.prilavia.iptv.R;

import org.junit.Before;
import org.junit.Test;

/** AbstractPlayer's aspect layout and position JSON, under the player jobs. */
public class AspectLayoutTest extends AppCase {
    private SurfaceView surface;
    private AbstractPlayer player;

    @Before
    public void createPlayer() {
        surface = (SurfaceView) activity.findViewById(R.id.video_surface);
        player = AbstractPlayer.init(activity, "hardware", surface, null, null);
        // The 16:9 source size drives all the expected aspect numbers below.
        player.mVideoWidth = 1920;
        player.mVideoHeight = 1080;
    }

    private void assertLayout(int left, int top, int width, int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surface.getLayoutParams();
        assertEquals("left", left, lp.leftMargin);
        assertEquals("top", top, lp.topMargin);
        assertEquals("width", width, lp.width);
        assertEquals("height", height, lp.height);
    }

    @Test
    public void aspectModesFillLetterboxOrPillarbox() {
        player.resize(10, 0, 1000, 1000);
        assertLayout(10, 0, 1000, 1000);
        player.setAspect(AbstractPlayer.VideoAspect.BEST_FIT);
        // Best fit of 16:9 in 1000x1000 gives height 1000*1080/1920 = 562.5, cut to 562, and top
        // (1000-562)/2 = 219. The left offset of 10 from resize is kept.
        assertLayout(10, 219, 1000, 562);

        player.resize(0, 0, 1600, 900);
        player.setAspect(AbstractPlayer.VideoAspect.FORMAT_4_3);
        // 4:3 in a 1600x900 box gives width 900*4/3 = 1200, centred at left (1600-1200)/2 = 200.
        assertLayout(200, 0, 1200, 900);
        player.setAspect(9);
        // An int mode of 9 gives the same layout as FORMAT_4_3.
        assertLayout(200, 0, 1200, 900);
        player.setAspect(AbstractPlayer.VideoAspect.FILL);
        assertLayout(0, 0, 1600, 900);
    }

    @Test
    public void positionJsonIsReadKeptOnBadInputAndResetByNull() {
        player.setPositionJson("{\"top\":1,\"left\":2,\"width\":3,\"height\":4}");
        assertEquals("{\"top\":1,\"left\":2,\"width\":3,\"height\":4}", player.getPositionJSON());
        player.setPositionJson("{bad");
        // Malformed JSON leaves the last valid position in place.
        assertEquals("{\"top\":1,\"left\":2,\"width\":3,\"height\":4}", player.getPositionJSON());

        player.setPositionJson("null");
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(display);
        // The string "null" resets the position to the display's real full size, at origin 0,0.
        assertEquals("{\"top\":0,\"left\":0,\"width\":" + display.x + ",\"height\":" + display.y + "}", player.getPositionJSON());
    }
}
