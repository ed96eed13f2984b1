/*
 * Robolectric tests for the playback screen, each reaching it as the app does. tap() builds a
 * video list from a one-item FOLDER_VIDEOS extra, clicks its row, can add START_FROM, and sets up
 * the player with the intent the click started. fill() makes a.mp4 and b.mp4 in a temporary Movies
 * folder; the player is expected to report two videos and index 1 for b although the tapped list
 * holds one item. after() moves the main looper clock for timed work such as progress updates and
 * hiding controls, and drag() feeds a seek bar's listener.
 */
package com.quanenix.vidplayer.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.quanenix.vidplayer.ad.MediaRows;
import com.quanenix.vidplayer.ad.model.VideoItem;
import com.quanenix.vidplayer.ad.serv.Class_Popups_Floating_ViewServ;
import com.quanenix.vidplayer.ad.util.VideoActivityHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File a, b;

    @Before
    public void fill() throws Exception {
        MediaRows.register();
        File movies = tmp.newFolder("Movies");
        a = MediaRows.make(movies, "a.mp4", 60000);
        // Expected on screen as "01:00" and "01:30": 60000 ms is 1 min and 90000 ms is 1 min 30 s.
        b = MediaRows.make(movies, "b.mp4", 90000);
    }

    /** Taps a row of the video list and starts the player with the intent that the tap made. */
    public static ActivityController<Class_VideoView> tap(File video, int duration, Integer startFrom) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        videos.add(new VideoItem(video.getPath(), video.getName(), video.length(), duration));
        Class_VideoList list = Robolectric.buildActivity(Class_VideoList.class,
                new Intent().putExtra("FOLDER_VIDEOS", videos)).setup().get();
        // A null row view is passed, so the list's item listener is expected to work from the
        // position alone.
        list.videoListView.performItemClick(null, 0, 0);
        Intent played = shadowOf(list).getNextStartedActivity();
        if (startFrom != null) {
            // A START_FROM value is expected to win over a position saved by an earlier session
            // for the same file.
            played.putExtra("START_FROM", startFrom.intValue());
        }
        return Robolectric.buildActivity(Class_VideoView.class, played).setup();
    }

    public static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void drag(SeekBar bar, int progress) {
        // Calls the listener with fromUser true but never moves the bar, so the bar's own
        // getProgress() keeps its old value.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void playsTheFileFindsItsRowAndFollowsPlayback() {
        Class_VideoView player = tap(b, 90000, null).get();
        ShadowVideoView video = shadowOf(player.videoview);
        // The static holder is expected to point at the newest player.
        assertEquals(player, VideoActivityHolder.videoviewactivity);
        assertEquals(b.getPath(), video.getVideoPath());
        assertTrue(player.videoview.isPlaying());
        assertEquals("b", player.video_title.getText().toString());
        assertEquals("01:30", player.durationView.getText().toString());
        assertEquals(2, player.count);
        assertEquals(1, player.current);

        video.setDuration(90000);
        // The duration is set before onPrepared because preparing is expected to size the seek bar
        // from it, giving max 90000.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(90000, player.seekbar_vplay.getMax());
        player.videoview.seekTo(5000);
        // 100 ms is enough for the periodic update to copy position 5000 into the bar and show
        // "00:05".
        after(100);
        assertEquals(5000, player.seekbar_vplay.getProgress());
        assertEquals("00:05", player.current_position.getText().toString());
        drag(player.seekbar_vplay, 20000);
        assertEquals(20000, player.videoview.getCurrentPosition());
    }

    @Test
    public void resumesWhereLeftOrFromThePopUpAndRewindsAtCompletion() {
        ActivityController<Class_VideoView> first = tap(a, 60000, null);
        first.get().videoview.seekTo(7000);
        // Pausing is expected to save 7000 for this file so a new player resumes there; the
        // START_FROM 3000 run then overrides it.
        first.pause();
        assertEquals(7000, tap(a, 60000, null).get().videoview.getCurrentPosition());
        assertEquals(3000, tap(a, 60000, 3000).get().videoview.getCurrentPosition());

        Class_VideoView player = tap(a, 60000, null).get();
        // Completion is expected to show the play controls and clear the saved position, so the
        // next open starts at 0.
        shadowOf(player.videoview).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, player.play_btn.getVisibility());
        assertEquals(View.VISIBLE, player.playbutton.getVisibility());
        assertEquals(View.GONE, player.pause_btn.getVisibility());
        assertEquals(0, tap(a, 60000, null).get().videoview.getCurrentPosition());
    }

    @Test
    public void playPauseAndATapShowsTheControlsForThreeSeconds() {
        Class_VideoView player = tap(a, 60000, null).get();
        player.pause_btn.performClick();
        assertFalse(player.videoview.isPlaying());
        assertEquals(View.VISIBLE, player.playbutton.getVisibility());
        player.playbutton.performClick();
        assertTrue(player.videoview.isPlaying());
        assertEquals(View.VISIBLE, player.pause_btn.getVisibility());
        assertEquals(View.GONE, player.play_btn.getVisibility());

        player.videoview.performClick();
        // Controls hide 3000 ms after the tap: still shown at 2900 ms, gone 100 ms later.
        after(2900);
        assertEquals(View.VISIBLE, player.music_controls.getVisibility());
        after(100);
        assertEquals(View.GONE, player.music_controls.getVisibility());
        assertEquals(View.GONE, player.rel_bar.getVisibility());
        player.videoview.performClick();
        assertEquals(View.VISIBLE, player.rel_bar.getVisibility());
    }

    @Test
    public void volumeAndBrightnessBars() {
        Class_VideoView player = tap(a, 60000, null).get();
        drag(player.volumebar, 3);
        assertEquals(3, ((AudioManager) player.getSystemService(Activity.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(player.brightbar, 40);
        // Progress 40 becomes 0.4, progress divided by 100, while volume progress 3 is set
        // unscaled as STREAM_MUSIC level 3.
        assertEquals(0.4f, player.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void popUpHandsPlaybackToTheServiceAndCloses() {
        Class_VideoView player = tap(a, 60000, null).get();
        player.videoview.seekTo(4000);
        player.open_pop_up_video.performClick();
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Class_Popups_Floating_ViewServ.class.getName(), popup.getComponent().getClassName());
        assertEquals(a.getPath(), popup.getStringExtra("VIDEO_PATH"));
        assertEquals("a.mp4", popup.getStringExtra("VideoDisplayName"));
        // The 4000 ms reached before the pop-up goes to the service as START_FROM, and the 60000
        // ms duration goes as "01:00".
        assertEquals(4000, popup.getIntExtra("START_FROM", -1));
        assertEquals("01:00", popup.getStringExtra("var_stdurations"));
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());
    }
}
