/*
 * Drives the floating pop-up service end to end. Each test starts from a full-screen player on
 * a.mp4, moved to 4 s, whose pop-up button has been tapped, and runs the service intent this
 * starts through a ServiceController. Tests find the overlay among the window manager's views by
 * its root_container id. They check playback state, control visibility, dragging, closing,
 * reopening full screen, and the move to the next media row when a video completes.
 */
package com.quanenix.vidplayer.ad.serv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.quanenix.vidplayer.ad.MediaRows;
import com.quanenix.vidplayer.ad.R;
import com.quanenix.vidplayer.ad.ui.Class_VideoView;
import com.quanenix.vidplayer.ad.ui.VideoViewTest;
import com.quanenix.vidplayer.ad.util.ResumePositionStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * a and b are the only two index rows, a first, so b is both the row after a and the last row.
     */
    File a, b;
    Class_VideoView player;
    /**
     * Kept so tests can send further start commands to the service or destroy it.
     */
    ServiceController<Class_Popups_Floating_ViewServ> controller;
    Class_Popups_Floating_ViewServ popup;

    /** Plays a.mp4 in the player, moves it to 4 s and taps the player's pop-up button. */
    @Before
    public void open() throws Exception {
        // Registered before any row is inserted, since MediaRows.make inserts through the content
        // resolver.
        MediaRows.register();
        File movies = tmp.newFolder("Movies");
        a = MediaRows.make(movies, "a.mp4", 60000);
        b = MediaRows.make(movies, "b.mp4", 90000);
        // Opens the full-screen player on a.mp4 through VideoViewTest.tap, with 60000 ms as its
        // duration.
        player = VideoViewTest.tap(a, 60000, null).get();
        player.videoview.seekTo(4000);
        player.open_pop_up_video.performClick();
        // The intent the player just started, which carries a's path and the 4000 ms position.
        popup = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    Class_Popups_Floating_ViewServ start(Intent intent) {
        // create, then one start command with start id 1, so onStartCommand has run before any
        // assertion.
        controller = Robolectric.buildService(Class_Popups_Floating_ViewServ.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    /** The pop-up windows, apart from the activities' own. */
    static List<View> overlays() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> found = new ArrayList<>();
        // All windows added through the window manager, activity windows included; only those
        // whose root has the root_container id count as pop-ups.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window.getId() == R.id.root_container) {
                found.add(window);
            }
        }
        return found;
    }

    View view(int id) {
        // Always looks in the first overlay, so every caller assumes one is shown.
        return overlays().get(0).findViewById(id);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds an event at the current uptime with metaState 0 and dispatches it to the overlay
        // root, as a finger would.
        view(R.id.root_container).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // Waiting out the double-tap timeout keeps two calls of tap from counting as one double
        // tap.
        VideoViewTest.after(ViewConfiguration.getDoubleTapTimeout());
    }

    int artOf(int id) {
        // Compares the resource id the drawable was created from, so the check is on which art is
        // shown rather than on pixels.
        return shadowOf(((android.widget.ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void putsTheOverlayUpPlayingFromStartFrom() {
        assertEquals(1, overlays().size());
        assertEquals(a.getPath(), shadowOf(popup.videoView).getVideoPath());
        // 4000 is where the player stood when its pop-up button was tapped.
        assertEquals(4000, popup.videoView.getCurrentPosition());
        assertTrue(popup.videoView.isPlaying());
        // 01:00 is the 60000 ms given as a's duration.
        assertEquals("01:00", popup.leftTimeView.getText().toString());
    }

    @Test
    public void playPauseTogglesWithItsArt() {
        // The first click pauses and shows the play art; the second resumes and shows the pause
        // art.
        view(R.id.play_pause_btn).performClick();
        assertFalse(popup.videoView.isPlaying());
        assertEquals(R.drawable.ic_action_play, artOf(R.id.play_pause_btn));
        view(R.id.play_pause_btn).performClick();
        assertTrue(popup.videoView.isPlaying());
        assertEquals(R.drawable.ic_action_pause, artOf(R.id.play_pause_btn));
    }

    @Test
    public void draggingTheSeekBarSeeksAndTheTimeFollows() {
        // A duration is set first so that the seek to 30000 ms falls inside the video.
        shadowOf(popup.videoView).setDuration(60000);
        // fromUser is true, as a real drag would report it.
        shadowOf(popup.seekBar).getOnSeekBarChangeListener().onProgressChanged(popup.seekBar, 30000, true);
        assertEquals(30000, popup.videoView.getCurrentPosition());
        // After 100 ms the periodic update has copied the position into the bar and the time text,
        // so 30000 ms reads 00:30.
        VideoViewTest.after(100);
        assertEquals(30000, popup.seekBar.getProgress());
        assertEquals("00:30", popup.currentPositionText.getText().toString());
    }

    @Test
    public void aTapTogglesTheControlsWhichHideFiveSecondsLater() {
        // The first tap shows the controls and the second hides them; the third shows them again,
        // and 5 s later they have hidden by themselves.
        tap();
        assertEquals(View.VISIBLE, view(R.id.music_controls).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.play_pause_btn).getVisibility());
        tap();
        assertEquals(View.GONE, view(R.id.music_controls).getVisibility());
        tap();
        VideoViewTest.after(5000);
        assertEquals(View.GONE, view(R.id.music_controls).getVisibility());
        assertEquals(View.GONE, view(R.id.play_pause_btn).getVisibility());
    }

    @Test
    public void draggingMovesTheWindow() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The window follows the finger: (150, 200) minus (100, 100) gives x 50 and y 100.
        touch(MotionEvent.ACTION_MOVE, 150, 200);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(100, params.y);
    }

    @Test
    public void closeRemovesTheOverlay() {
        // Close only stops the service; its window goes once the service is destroyed.
        view(R.id.close_btn).performClick();
        assertTrue(shadowOf(popup).isStoppedBySelf());
        controller.destroy();
        assertEquals(0, overlays().size());
    }

    @Test
    public void openFullStartsThePlayerAtTheCurrentPosition() {
        // The full player must start where the pop-up is now, 30000 ms, not where the pop-up
        // began.
        popup.videoView.seekTo(30000);
        view(R.id.open_full_video).performClick();
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Class_VideoView.class.getName(), full.getComponent().getClassName());
        assertEquals(a.getPath(), full.getStringExtra("videofilename"));
        assertEquals(30000, full.getIntExtra("START_FROM", -1));
        assertTrue(shadowOf(popup).isStoppedBySelf());
    }

    @Test
    public void completionPlaysTheNextRowInANewPopUpAndTheLastShowsThePlayControls() {
        // Completing a resets its stored position to 0, switches the player to b, and starts a new
        // pop-up for b, whose 90000 ms reads 01:30.
        shadowOf(popup.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(0, ResumePositionStore.getResumePositionByPath(player, a.getPath()));
        assertEquals(b.getPath(), shadowOf(player.videoview).getVideoPath());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(b.getPath(), next.getStringExtra("VIDEO_PATH"));
        assertEquals("b.mp4", next.getStringExtra("VideoDisplayName"));
        assertEquals("01:30", next.getStringExtra("var_stdurations"));

        Class_Popups_Floating_ViewServ last = start(next);
        assertEquals(b.getPath(), shadowOf(last.videoView).getVideoPath());
        // b is the last row, so its completion starts nothing new and leaves the player showing
        // its play controls.
        shadowOf(last.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, player.play_btn.getVisibility());
        assertEquals(View.VISIBLE, player.playbutton.getVisibility());
        assertEquals(View.GONE, player.pause_btn.getVisibility());
    }

    @Test
    public void aSecondStartReplacesTheOverlay() {
        // A second start command on the same service must still leave exactly one overlay.
        controller.startCommand(0, 2);
        assertEquals(1, overlays().size());
    }

    @Test
    public void completionOfAVideoMissingFromTheIndexKeepsThePlayersVideo() {
        // With a's row removed there is no next row to find, so the player must keep a.
        player.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{a.getPath()});
        shadowOf(popup.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(a.getPath(), shadowOf(player.videoview).getVideoPath());
    }

    @Test
    public void aStartWithoutExtrasStops() {
        // An intent with no extras makes the service stop itself without adding a window, so only
        // the first overlay remains.
        Class_Popups_Floating_ViewServ bare = start(new Intent());
        assertTrue(shadowOf(bare).isStoppedBySelf());
        assertEquals(1, overlays().size());
    }
}
