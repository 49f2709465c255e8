/*
 * Checks the player through the bridge: hardware playback on a media player, the software VLC
 * path, sizing, preview, time units, volume, an external player, orientation and background
 * playing. setUpDevice sets the event function and a surface holder, gives every media file a
 * duration, and records each shadow media player that is created. A test can then read the address
 * that the last player was given. Playback state reaches the page as onEvent scripts tagged
 * "android-hw" or "android-vlc".
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prilavia.iptv.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8-13: the player. */
public class PlayerTest extends AppCase {
    private SurfaceView surfaceView;
    private ShadowSurfaceView.FakeSurfaceHolder holder;
    private final List<ShadowMediaPlayer> mediaPlayers = new ArrayList<>();

    @Before
    public void setUpDevice() {
        bridge.set("event", "onEvent");
        surfaceView = (SurfaceView) activity.findViewById(R.id.video_surface);
        holder = deviceHolder(surfaceView);
        // Gives every data source a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadowPlayer) -> mediaPlayers.add(shadowPlayer));
    }

    /** Plays url on the hardware player; returns the address the media player was given. */
    private DataSource playHardware(String url) {
        bridge.set("play", url);
        // A new player waits for the surface, so each registered callback is told the surface
        // exists; two idles then run the main-looper work that the play call and this step queued.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        idle();
        idle();
        return mediaPlayers.get(mediaPlayers.size() - 1).getDataSource();
    }

    private static String existingFile() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "a.mp4");
        file.createNewFile();
        return Uri.fromFile(file).toString();
    }

    @Test
    public void hardwarePlaybackPausesResumesAndStops() {
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8081/tbplay.m3u8?url=http%3A%2F%2Fexample.com%2Flive%3Fa%3D1"), playHardware("http://example.com/live.m3u8?a=1"));
        assertEquals("onEvent(\"android-hw\", \"prepared\");", lastScript());
        assertTrue(webView.isTransparent());
        assertEquals("1", bridge.get("playing"));

        bridge.set("pause");
        assertEquals("onEvent(\"android-hw\", \"pause\");", lastScript());
        assertEquals("0", bridge.get("playing"));
        bridge.set("play");
        assertEquals("onEvent(\"android-hw\", \"resume\");", lastScript());

        bridge.set("stop");
        assertEquals("0", bridge.get("playing"));
    }

    @Test
    public void rejectedAddressEndsWithAnErrorEvent() {
        // proxy=0 plays the address directly with that query removed; the shadow throws on exactly
        // that address, and the page gets an error event with 1, 0.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://example.com/bad.ts"), new IOException("rejected"));
        playHardware("http://example.com/bad.ts?proxy=0");
        assertEquals("onEvent(\"android-hw\", \"error\", 1, 0);", lastScript());
    }

    @Test
    public void proxyQueryChoosesHowTheUrlIsPlayed() throws IOException {
        // proxy=2 sends the path through the local proxy and moves host and port into tbproxy;
        // proxy=0 keeps the URL direct and keeps its other query parameters.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8081/live.ts?tbproxy=example.com%3A8080"), playHardware("http://example.com:8080/live.ts?proxy=2"));
        assertEquals(DataSource.toDataSource("http://example.com/live.ts?b=2"), playHardware("http://example.com/live.ts?proxy=0&b=2"));

        int created = mediaPlayers.size();
        String file = existingFile();
        // A file URL with proxy=1 creates no media player and reports playing from VLC instead.
        bridge.set("play", file + "?proxy=1");
        assertEquals(created, mediaPlayers.size());
        assertEquals("onEvent(\"android-vlc\", \"playing\");", lastScript());
    }

    @Test
    public void softwareDecoderPlaysThroughVlc() {
        bridge.set("settings:decoder", "software");
        bridge.set("play", "http://example.com/live.ts?proxy=0");
        List<String> scripts = scripts();
        assertEquals("onEvent(\"android-vlc\", \"opening\");", scripts.get(scripts.size() - 2));
        assertEquals("onEvent(\"android-vlc\", \"playing\");", lastScript());
        bridge.set("pause");
        assertEquals("onEvent(\"android-vlc\", \"paused\");", lastScript());

        // A missing file ends in encountered_error, and after it the web view is no longer
        // transparent.
        bridge.set("play", "file:///nope.mp4");
        assertEquals("onEvent(\"android-vlc\", \"encountered_error\");", lastScript());
        assertTrue(!webView.isTransparent());
    }

    @Test
    public void pictureSizeFollowsWebViewScale() {
        // The scale goes from 1 to 2, so the video gets doubled page sizes: left 10, top 20, 300
        // by 200 becomes left 20, top 40, 600 by 400. Player size reads back unscaled, with top
        // before left, and a second read gives the same answer.
        shadowOf(webView).getWebViewClient().onScaleChanged(webView, 1, 2);
        bridge.set("player", "size", "{\"left\":10,\"top\":20,\"width\":300,\"height\":200}");
        String size = "{\"top\":20,\"left\":10,\"width\":300,\"height\":200}";
        assertEquals(size, bridge.get("player", "size"));
        assertEquals(size, bridge.get("player", "size"));
        assertEquals("{\"top\":40,\"left\":20,\"width\":600,\"height\":400}", bridge.get("video"));
        assertEquals(600, surfaceView.getLayoutParams().width);

        bridge.set("aspect", "2");
        assertEquals("2", bridge.get("aspect"));
        assertEquals("[\"hardware\",\"software\"]", bridge.get("decoders"));

        bridge.set("fullscreen", "1");
        assertEquals("1", bridge.get("fullscreen"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        bridge.set("fullscreen", "0");
        assertEquals("0", bridge.get("fullscreen"));
    }

    /**
     * The last child of the web view's parent is the view drawn on top.
     */
    private View front() {
        ViewGroup root = (ViewGroup) webView.getParent();
        return root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void previewPlaysInItsRectangleOverThePage() {
        // Under xhdpi the density is 2, so the preview's x 10, y 20, 160 by 90 becomes left 20,
        // top 40, 320 by 180. The surface moves in front of the page while the preview plays.
        RuntimeEnvironment.setQualifiers("+xhdpi");
        bridge.set("player", "playPreview", "{\"url\":\"http://example.com/a.ts?proxy=0\",\"x\":10,\"y\":20,\"w\":160,\"h\":90}");
        assertEquals(surfaceView, front());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        idle();
        assertEquals(DataSource.toDataSource("http://example.com/a.ts"), mediaPlayers.get(mediaPlayers.size() - 1).getDataSource());
        assertEquals("{\"top\":40,\"left\":20,\"width\":320,\"height\":180}", bridge.get("video"));

        bridge.set("player", "resizePreview", "{\"x\":0,\"y\":0,\"w\":100,\"h\":50}");
        assertEquals("{\"top\":0,\"left\":0,\"width\":200,\"height\":100}", bridge.get("video"));
        // Hiding and stopping put the web view back on top, and showing brings the surface forward
        // again; stopping also ends playback.
        bridge.set("player", "hidePreview");
        assertEquals(webView, front());
        bridge.set("player", "showPreview");
        assertEquals(surfaceView, front());
        bridge.set("player", "stopPreview");
        assertEquals(webView, front());
        assertEquals("0", bridge.get("playing"));
    }

    @Test
    public void timeIsInMillisecondsInBetaAndSecondsOtherwise() throws IOException {
        bridge.set("play", existingFile());
        // In beta, position 5000 reads back as 5000 milliseconds, and duration reads 0 for this
        // empty file. With beta off, 7 is in seconds and reads back as 7.
        bridge.set("position", "5000");
        assertEquals("5000", bridge.get("currentPosition"));
        assertEquals("0", bridge.get("duration"));

        Preference.setBeta(false);
        bridge.set("position", "7");
        assertEquals("7", bridge.get("currentPosition"));
    }

    @Test
    public void soundVolumeAndMute() {
        AudioManager audio = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        bridge.set("player", "volume", "50");
        // Volume is a percent of the stream maximum, truncated to a whole step, and reading it
        // turns the step back into a float percent. With a maximum of 15, 50 gives 15*50/100 = 7
        // steps, which reads back as 7*100/15, about 46.67.
        assertEquals(max * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(String.valueOf((max * 50 / 100) * 100.f / max), bridge.get("player", "volume"));

        bridge.set("player", "volumeUp", "1");
        assertEquals(max * 50 / 100 + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Each volumeUp or volumeDown of 1 moves one step, so up once and down twice ends one step
        // below the 50 percent step.
        bridge.set("player", "volumeDown", "1");
        bridge.set("player", "volumeDown", "1");
        assertEquals(max * 50 / 100 - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        bridge.set("player", "mute", "1");
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Setting volume 0 while muted leaves mute reading "1".
        bridge.set("player", "volume", "0");
        assertEquals("1", bridge.get("player", "mute"));
    }

    @Test
    public void externalPlayerOrientationReadinessAndBackgroundPlaying() throws IOException {
        shadowOf(app).clearNextStartedActivities();
        bridge.set("player", "playExternal", "http://example.com/movie.mp4");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertEquals("http://example.com/movie.mp4", intent.getDataString());

        bridge.set("orientation", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        bridge.set("orientation", "any");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // unready makes the web view INVISIBLE until ready shows it again.
        bridge.set("player", "unready", "1");
        assertEquals(View.INVISIBLE, webView.getVisibility());
        bridge.set("ready");
        assertEquals(View.VISIBLE, webView.getVisibility());

        Preference.setBeta(false);
        bridge.set("play", existingFile());
        // Without background playing, pause stops playback and resume restarts it; once
        // allowBackgroundPlaying is 1, pause leaves it playing.
        controller.pause();
        assertEquals("0", bridge.get("playing"));
        controller.resume();
        assertEquals("1", bridge.get("playing"));

        bridge.set("player", "allowBackgroundPlaying", "1");
        assertEquals("1", bridge.get("player", "allowBackgroundPlaying"));
        controller.pause();
        assertEquals("1", bridge.get("playing"));
    }
}
