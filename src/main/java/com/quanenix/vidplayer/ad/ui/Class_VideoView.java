/*
 * Plays one video full screen and keeps its controls in step with playback. onCreate wires the
 * views, picks the start position (the START_FROM extra, else the stored resume point) and finds
 * the file's row in the media index. It then starts playback and a 100 ms timer that moves the
 * seek bar. The three seek bars share one listener that seeks, sets music volume or sets window
 * brightness, and the three play and pause buttons share another. The resume point is saved on
 * every pause and reset to 0 at completion, and the pop-up button hands the current position to
 * the floating service and finishes.
 */
package com.quanenix.vidplayer.ad.ui;

import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.quanenix.vidplayer.ad.R;
import com.quanenix.vidplayer.ad.format.FormatUtils;
import com.quanenix.vidplayer.ad.model.VideoItem;
import com.quanenix.vidplayer.ad.serv.Class_Popups_Floating_ViewServ;
import com.quanenix.vidplayer.ad.util.ResumePositionStore;
import com.quanenix.vidplayer.ad.util.VideoActivityHolder;

/**
 * The full-screen player. Started with the extras videofilename, VideoDisplayName, var_stdurations
 * and, from the pop-up, START_FROM (ms). The pop-up service drives it through
 * VideoActivityHolder.videoviewactivity, so the members it uses are public.
 */
public class Class_VideoView extends AppCompatActivity {

    public static int oneTimeOnly = 0;

    /**
     * Opened and closed again inside onCreate only.
     */
    public Cursor videocursor;
    /** The number of media index rows, and the 0-based row of the playing file. */
    public int count, current;
    public int video_column_index, durationColumnIndex;
    public String videoPath, videoDisplayName, durationText;
    public VideoItem mediaFile;
    /**
     * Milliseconds held as doubles: finalTime is set once the video is prepared, and timeElapsed
     * on every 100 ms tick.
     */
    public double finalTime, timeElapsed;
    public boolean aa, played;
    public VideoView videoview;
    public SeekBar volumebar, brightbar, seekbar_vplay;
    public TextView video_title, current_position, durationView, scroll_position;
    public ImageView play_btn, pause_btn, playbutton;
    public View music_controls, rel_bar, open_pop_up_video;
    /**
     * Created with no looper argument, so it posts to the thread that builds the activity, which
     * is where both runnables touch views.
     */
    public Handler durationHandler = new Handler();
    AudioManager audioManager;

    /** Hides the controls; a tap on the video schedules it 3 s after showing them. */
    public Runnable hideScreenControllsRunnable = new Runnable() {
        @Override
        public void run() {
            music_controls.setVisibility(View.GONE);
            rel_bar.setVisibility(View.GONE);
        }
    };

    /** Moves the seek bar and the elapsed time with playback, every 100 ms. */
    public Runnable updateSeekBarTime = new Runnable() {
        @Override
        public void run() {
            timeElapsed = videoview.getCurrentPosition();
            // The seek bar's max is the duration in ms from onPrepared, so progress and position
            // share one unit; 30000 ms sits halfway on a 60000 ms video.
            seekbar_vplay.setProgress((int) timeElapsed);
            current_position.setText(FormatUtils.getFileDurationFormated((int) timeElapsed));
            // Reposts itself, so the loop keeps running until onDestroy removes it.
            durationHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_ui);
        // Published first so the pop-up service can reach this instance; each new player
        // overwrites it.
        VideoActivityHolder.videoviewactivity = this;
        videoview = findViewById(R.id.videoview);
        volumebar = findViewById(R.id.volumebar);
        brightbar = findViewById(R.id.brightbar);
        seekbar_vplay = findViewById(R.id.seekbar_vplay);
        video_title = findViewById(R.id.video_title);
        current_position = findViewById(R.id.current_position);
        durationView = findViewById(R.id.var_tvdurationss);
        scroll_position = findViewById(R.id.scroll_position);
        play_btn = findViewById(R.id.play_btn);
        pause_btn = findViewById(R.id.pause_btn);
        playbutton = findViewById(R.id.playbutton);
        music_controls = findViewById(R.id.music_controls);
        rel_bar = findViewById(R.id.rel_bar);
        open_pop_up_video = findViewById(R.id.open_pop_up_video);

        // The extras must be present, since getExtras returns null for an intent without any and
        // the getString calls below would then throw.
        Bundle extras = getIntent().getExtras();
        videoPath = extras.getString("videofilename");
        videoDisplayName = extras.getString("VideoDisplayName");
        durationText = extras.getString("var_stdurations");
        // Size and duration are 0 here; only the path and the resume position of this item are
        // used.
        mediaFile = new VideoItem(videoPath, videoDisplayName, 0, 0);
        // The pop-up hands over where it was; otherwise playback resumes where the file was left.
        mediaFile.setResumePosition(extras.getInt("START_FROM",
                ResumePositionStore.getResumePositionByPath(this, videoPath)));

        // Only the path column is fetched, to find this file among all rows.
        videocursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        count = videocursor.getCount();
        // The loop runs to the end, so a path listed twice leaves current on the last match, and a
        // path that is not listed leaves current at 0.
        while (videocursor.moveToNext()) {
            if (videocursor.getString(0).equals(videoPath)) {
                current = videocursor.getPosition();
            }
        }
        videocursor.close();

        video_title.setText(FormatUtils.getFileNameWithoutExtension(videoDisplayName));
        // The duration text comes preformatted from the caller and is not recomputed from the
        // file.
        durationView.setText(durationText);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The bar's range matches the music stream's own volume steps, so its progress can go to
        // setStreamVolume unchanged.
        volumebar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumebar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumebar.setOnSeekBarChangeListener(seekBarListener);
        brightbar.setOnSeekBarChangeListener(seekBarListener);
        seekbar_vplay.setOnSeekBarChangeListener(seekBarListener);
        play_btn.setOnClickListener(playPauseListener);
        pause_btn.setOnClickListener(playPauseListener);
        playbutton.setOnClickListener(playPauseListener);

        videoview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the pending hide first makes each tap restart the 3 s countdown, so an
                // earlier countdown cannot hide the controls early.
                music_controls.removeCallbacks(hideScreenControllsRunnable);
                music_controls.setVisibility(View.VISIBLE);
                rel_bar.setVisibility(View.VISIBLE);
                music_controls.postDelayed(hideScreenControllsRunnable, 3000);
            }
        });
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration in ms is only known once the video is prepared; until then the seek
                // bar keeps its previous max.
                finalTime = videoview.getDuration();
                seekbar_vplay.setMax((int) finalTime);
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Storing 0 makes the next open start from the beginning; the view then rewinds
                // and shows the play buttons as if paused.
                mediaFile.setResumePosition(0);
                ResumePositionStore.setResumePositionByPath(Class_VideoView.this, mediaFile);
                videoview.seekTo(0);
                showPlayControls(true);
            }
        });
        open_pop_up_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent popup = new Intent(Class_VideoView.this, Class_Popups_Floating_ViewServ.class);
                popup.putExtra("VIDEO_PATH", videoPath);
                popup.putExtra("VideoDisplayName", videoDisplayName);
                // The position in ms at the moment of the tap becomes the pop-up's start point.
                popup.putExtra("START_FROM", videoview.getCurrentPosition());
                popup.putExtra("var_stdurations", durationText);
                startService(popup);
                // finish() also leads to onPause, which stores this same position as the resume
                // point.
                setResult(RESULT_OK);
                finish();
            }
        });

        videoview.setVideoPath(videoPath);
        // A position of 0 means there is no saved point, so no seek is made; played is false on a
        // fresh instance, so any positive position seeks here.
        if (mediaFile.getResumePosition() > 0 && !played) {
            videoview.seekTo(mediaFile.getResumePosition());
            played = true;
        }
        videoview.start();
        // The first seek bar update comes 100 ms after start and then repeats itself.
        durationHandler.postDelayed(updateSeekBarTime, 100);
    }

    private final View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // pause_btn pauses; play_btn and playbutton both start playback, so either play
            // control resumes.
            if (view == pause_btn) {
                videoview.pause();
            } else {
                videoview.start();
            }
            // Passes true only after a pause, so the visible buttons always offer the opposite
            // action.
            showPlayControls(view == pause_btn);
        }
    };

    /** Shows the play buttons while paused, and the pause button while playing. */
    void showPlayControls(boolean paused) {
        // true shows both play buttons and hides pause; false does the reverse.
        play_btn.setVisibility(paused ? View.VISIBLE : View.GONE);
        playbutton.setVisibility(paused ? View.VISIBLE : View.GONE);
        pause_btn.setVisibility(paused ? View.GONE : View.VISIBLE);
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // The 100 ms timer sets progress itself; without this check every tick would seek the
            // video to the position it had just read.
            if (!fromUser) {
                return;
            }
            if (bar == seekbar_vplay) {
                // Progress is in ms, because the max is the duration.
                videoview.seekTo(progress);
            } else if (bar == volumebar) {
                // Flags 0 changes the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            } else {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Progress is scaled by 1/100 into the window's 0 to 1 brightness, so 50 gives
                // 0.5.
                params.screenBrightness = progress / 100f;
                getWindow().setAttributes(params);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position each time the player leaves the foreground, including when it
        // finishes for the pop-up.
        mediaFile.setResumePosition(videoview.getCurrentPosition());
        ResumePositionStore.setResumePositionByPath(this, mediaFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting update so it no longer runs after the views are gone.
        durationHandler.removeCallbacks(updateSeekBarTime);
    }
}
