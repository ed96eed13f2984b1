/*
 * Plays a video in a draggable overlay window drawn over other apps, started by an intent carrying
 * the path, display name, start position and duration text. onStartCommand reads those extras and
 * hands off to setupFloatingWidget, which attaches the window and wires its play/pause, seek bar,
 * close and full-screen buttons, while a 100 ms runnable keeps the seek bar and time label in step
 * with the VideoView. When the overlay video finishes, its completion listener drives the player
 * of the activity held in VideoActivityHolder.videoviewactivity, using get_video and
 * init_phone_video_grid to find and load a media-store row there. onDestroy detaches the window,
 * so each path that calls stopSelf also clears the overlay.
 */
package com.quanenix.vidplayer.ad.serv;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.quanenix.vidplayer.ad.R;
import com.quanenix.vidplayer.ad.format.FormatUtils;
import com.quanenix.vidplayer.ad.util.VideoActivityHolder;
import com.quanenix.vidplayer.ad.util.ResumePositionStore;
import com.quanenix.vidplayer.ad.ui.Class_VideoView;

public class Class_Popups_Floating_ViewServ extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service runs only through onStartCommand.
		return null;
	}

	private WindowManager windowManager;
	private View floatingView;
	VideoView videoView; 
	GestureDetector gestureDetector;
	ImageView playPauseButton;
	TextView currentPositionText;
	SeekBar seekBar; 
	/**
	 * Milliseconds read from START_FROM, or -1 when that extra is absent; it is passed to
	 * VideoView.seekTo without any check.
	 */
	int startPosition;

	String videoPath=null,durationText,displayName;
	TextView leftTimeView;
	View controlsView;

	@Override
	@SuppressLint("WrongConstant")
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Any exception here stops the service. Examples are a null intent or null extras when the
		// system restarts this sticky service, or addView throwing inside setupFloatingWidget.
		try {
			videoPath = intent.getExtras().getString("VIDEO_PATH");
			displayName = intent.getExtras().getString("VideoDisplayName");
			startPosition = intent.getExtras().getInt("START_FROM",-1);
			 durationText = intent.getExtras().getString("var_stdurations");
			setupFloatingWidget();
		}catch (Exception e){
			stopSelf();
		}
		// START_STICKY asks the system to recreate the service after it is killed. The restart can
		// arrive with a null intent, which ends up in the catch above.
		return START_STICKY;
	}
	/**
	 * Re-queries every external video into the shared activity's cursor and walks it to find the
	 * row whose DATA equals videoPath. On a match it stores that row's count, starting from 1, in
	 * current and leaves the cursor open on that row. Otherwise it closes the cursor, and
	 * get_video reads that as "not found".
	 */
	public void init_phone_video_grid() {
		// Closes the previous query's cursor before the field is overwritten, so it is not left
		// open.
		if (VideoActivityHolder.videoviewactivity.videocursor != null) VideoActivityHolder.videoviewactivity.videocursor.close();
		VideoActivityHolder.videoviewactivity.videocursor = VideoActivityHolder.videoviewactivity.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.VideoColumns._ID,
						MediaStore.Video.VideoColumns.DATA,
						MediaStore.Video.VideoColumns.DISPLAY_NAME,
						MediaStore.MediaColumns.SIZE,
						MediaStore.Video.VideoColumns.DURATION }, null,
				null, null);
		VideoActivityHolder.videoviewactivity.count = VideoActivityHolder.videoviewactivity.videocursor.getCount();

		if (VideoActivityHolder.videoviewactivity.videocursor != null && VideoActivityHolder.videoviewactivity.count > 0) {
			int i = 1;
			while (VideoActivityHolder.videoviewactivity.videocursor.moveToNext()) {

				if (VideoActivityHolder.videoviewactivity.videocursor
						.getString(
								VideoActivityHolder.videoviewactivity.videocursor
										.getColumnIndex(MediaStore.Video.Media.DATA))
						.equals(videoPath)) {
					VideoActivityHolder.videoviewactivity.current = i;
					// the cursor stays open for get_video
					return;

				} else {
					i++;
				}

			}
		}
		// Reached only when no row matched; a closed cursor is the signal that get_video checks.
		VideoActivityHolder.videoviewactivity.videocursor.close();

	}

	/**
	 * Loads row v of the shared activity's cursor into that activity's player and labels. It needs
	 * VideoActivityHolder.videoviewactivity to be set and its views to exist. When videoPath is not in
	 * the media store, the cursor is closed and nothing is loaded.
	 */
	public void get_video(int v) {
		// This call must come first because it reopens the cursor. It also overwrites current with
		// the position of this service's videoPath, but v was already passed in, so the row loaded
		// is still v.
		init_phone_video_grid();
		if (VideoActivityHolder.videoviewactivity.videocursor.isClosed()) return;

		try {
			// A failed lookup is only printed, and video_column_index keeps whatever value it had
			// before.
			VideoActivityHolder.videoviewactivity.video_column_index = VideoActivityHolder.videoviewactivity.videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		}

		// v is a zero-based cursor position.
		VideoActivityHolder.videoviewactivity.videocursor.moveToPosition(v);
		VideoActivityHolder.videoviewactivity.videoPath = VideoActivityHolder.videoviewactivity.videocursor
				.getString(VideoActivityHolder.videoviewactivity.video_column_index);

		VideoActivityHolder.videoviewactivity.mediaFile.setPath(VideoActivityHolder.videoviewactivity.videoPath);
		VideoActivityHolder.videoviewactivity.videoDisplayName = VideoActivityHolder.videoviewactivity.videocursor
				.getString(VideoActivityHolder.videoviewactivity.videocursor
						.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

		VideoActivityHolder.videoviewactivity.video_column_index = VideoActivityHolder.videoviewactivity.videocursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);

		VideoActivityHolder.videoviewactivity.videocursor.moveToPosition(v);



		VideoActivityHolder.videoviewactivity.durationColumnIndex = VideoActivityHolder.videoviewactivity.videocursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
		VideoActivityHolder.videoviewactivity.durationText = VideoActivityHolder.videoviewactivity.videocursor
				.getString(VideoActivityHolder.videoviewactivity.durationColumnIndex);
		// The same DURATION column is read as int milliseconds for the label and as a double into
		// finalTime, which the completion listener uses as the seek bar maximum.
		int dur = VideoActivityHolder.videoviewactivity.videocursor.getInt(VideoActivityHolder.videoviewactivity.durationColumnIndex);
		VideoActivityHolder.videoviewactivity.finalTime = VideoActivityHolder.videoviewactivity.videocursor
				.getDouble(VideoActivityHolder.videoviewactivity.durationColumnIndex);



		// Splits milliseconds into h:m:s. For example, 3,725,000 ms gives hours 1, minutes
		// 125,000/60,000 = 2 and seconds 5,000/1,000 = 5, so the label is "01:02:05". 125,000 ms
		// has no hours and gives "02:05".
		int seconds = dur % 3600000 % 60000 / 1000;
		int minutes = dur % 3600000 / 60000;
		int hours = dur / 3600000;
		String stopLabel;
		if (hours > 0) {
			stopLabel = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			stopLabel = String.format("%02d:%02d", minutes, seconds);
		}

		VideoActivityHolder.videoviewactivity.durationText = stopLabel;

		VideoActivityHolder.videoviewactivity.videocursor.moveToPosition(v);
		VideoActivityHolder.videoviewactivity.videocursor.getString(VideoActivityHolder.videoviewactivity.video_column_index);

		VideoActivityHolder.videoviewactivity.video_column_index = VideoActivityHolder.videoviewactivity.videocursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
		VideoActivityHolder.videoviewactivity.videocursor.moveToPosition(v);
		VideoActivityHolder.videoviewactivity.videocursor.moveToPosition(v);

		// Disables the volume and brightness bars and stops the old playback before the new path
		// is set on the activity's player.
		VideoActivityHolder.videoviewactivity.volumebar.setEnabled(false);
		VideoActivityHolder.videoviewactivity.brightbar.setEnabled(false);
		VideoActivityHolder.videoviewactivity.aa = true;
		VideoActivityHolder.videoviewactivity.videoview.stopPlayback();

		VideoActivityHolder.videoviewactivity.videoview.setVideoPath(VideoActivityHolder.videoviewactivity.videoPath);

		// The resume position is looked up by path, and the completion listener seeks to it later.
		VideoActivityHolder.videoviewactivity.mediaFile.setResumePosition(ResumePositionStore.getResumePositionByPath(
				VideoActivityHolder.videoviewactivity, VideoActivityHolder.videoviewactivity.videoPath));

		VideoActivityHolder.videoviewactivity.video_title.setText(FormatUtils.getFileNameWithoutExtension(VideoActivityHolder.videoviewactivity.videoDisplayName));

		VideoActivityHolder.videoviewactivity.videoview.seekTo(100);

		VideoActivityHolder.videoviewactivity.current_position.setText("00:00");
		VideoActivityHolder.videoviewactivity.durationView.setText(stopLabel);
		VideoActivityHolder.videoviewactivity.current_position.setText("00:00");
		VideoActivityHolder.videoviewactivity.scroll_position.setText(stopLabel);

		// Resetting played re-arms the one-time resume seek in the completion listener for this
		// newly loaded video.
		VideoActivityHolder.videoviewactivity.played = false;

		return;
	}

	/**
	 * Hides the controls and the play/pause button if they are still visible; gestureListener
	 * schedules this 5 s after each tap. Exceptions are only printed.
	 */
	private Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (controlsView.getVisibility() == View.VISIBLE) {
					// Hide the music controls and UI elements
					playPauseButton.setVisibility(View.GONE);
					controlsView.setVisibility(View.GONE);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// Cancelling the pending hide first makes each tap restart the 5000 ms timer instead
			// of stacking several timers.
			controlsView.removeCallbacks(hideControlsRunnable);

			// Toggle music controls visibility on single tap
			if (controlsView.getVisibility() == View.GONE) {
				controlsView.setVisibility(View.VISIBLE);
				playPauseButton.setVisibility(View.VISIBLE);
			} else {
				controlsView.setVisibility(View.GONE);
				playPauseButton.setVisibility(View.GONE);
			}

			controlsView.postDelayed(hideControlsRunnable, 5000);
			return super.onSingleTapConfirmed(event);
		}
	};
	@Override
	public void onCreate() {
		super.onCreate();

		// Built in onCreate, which runs before onStartCommand, so the touch listener installed by
		// setupFloatingWidget finds it already set.
		gestureDetector = new GestureDetector(gestureListener);

	}

	@SuppressLint("WrongConstant")
	private void setupFloatingWidget() {
		final LayoutInflater inflater = LayoutInflater.from(this);
		// A new start replaces the overlay that is already up.
		if (floatingView != null && floatingView.getParent() != null) windowManager.removeView(floatingView);
		floatingView = inflater.inflate(R.layout.layout_floating_widget_ui, null);
		// Creates a full-width, content-height TYPE_PHONE window pinned to the top.
		// FLAG_NOT_FOCUSABLE keeps key input going to whatever is behind it. x and y start at 0
		// and only change by dragging.
		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		// windowManager is first set here; the removeView above runs only when an earlier call has
		// already set it.
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(floatingView, layoutParams);

		final View expandedContainer = floatingView.findViewById(R.id.expanded_container);



		final ImageView closebtn = floatingView.findViewById(R.id.close_btn);


		playPauseButton = floatingView.findViewById(R.id.play_pause_btn);

		leftTimeView = floatingView.findViewById(R.id.left_time);

		leftTimeView.setText(durationText);

		currentPositionText =  floatingView.findViewById(R.id.current_position);
		 controlsView = floatingView.findViewById(R.id.music_controls);

		seekBar = floatingView.findViewById(R.id.video_seekbar);
		videoView = floatingView.findViewById(R.id.pop_up_video);
		videoView.setVideoPath(videoPath);
		// Playback starts and then seeks to startPosition; the progress runnable first runs 100 ms
		// later.
		videoView.start();
		videoView.seekTo(startPosition);
		videoView.postDelayed(updateProgressRunnable,100);

		// Set up play/pause button
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles playback and sets the icon to show the action that the next tap will do.
				if (videoView.isPlaying()) {
					videoView.pause();
					playPauseButton.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_action_play));
				} else {
					videoView.start();
					playPauseButton.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_action_pause));
				}
			}
		});

		videoView.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {

						// On completion, the activity's mediaFile resume position is reset to 0
						// and saved, so that file next opens from the beginning.
						VideoActivityHolder.videoviewactivity.mediaFile.setResumePosition(0);
						ResumePositionStore
								.setResumePositionByPath(
										VideoActivityHolder.videoviewactivity,
										VideoActivityHolder.videoviewactivity.mediaFile);

						// When current+1 equals count, only the activity's controls are set to the
						// stopped state and nothing new is loaded.
						if (VideoActivityHolder.videoviewactivity.current + 1 == VideoActivityHolder.videoviewactivity.count) {
							VideoActivityHolder.videoviewactivity.play_btn.setVisibility(View.VISIBLE);

							VideoActivityHolder.videoviewactivity.pause_btn.setVisibility(View.GONE);

							VideoActivityHolder.videoviewactivity.playbutton.setVisibility(View.VISIBLE);

							VideoActivityHolder.videoviewactivity.music_controls.post(
									VideoActivityHolder.videoviewactivity.hideScreenControllsRunnable);

						} else {
							VideoActivityHolder.videoviewactivity.aa = false;
							if (VideoActivityHolder.videoviewactivity.current + 1 == VideoActivityHolder.videoviewactivity.count) {
								VideoActivityHolder.videoviewactivity.current = 0;
							} else if (VideoActivityHolder.videoviewactivity.current + 1 < VideoActivityHolder.videoviewactivity.count) {
								VideoActivityHolder.videoviewactivity.current++;
							}
							// Stops the activity's player and loads row current through get_video,
							// which resets labels, path and played.
							VideoActivityHolder.videoviewactivity.videoview.stopPlayback();
							get_video(VideoActivityHolder.videoviewactivity.current);

							if (Class_VideoView.oneTimeOnly == 0) {
								VideoActivityHolder.videoviewactivity.seekbar_vplay.setMax((int) VideoActivityHolder.videoviewactivity.finalTime);
								Class_VideoView.oneTimeOnly = 1;
							}
							VideoActivityHolder.videoviewactivity.seekbar_vplay.setMax((int) VideoActivityHolder.videoviewactivity.finalTime);

							VideoActivityHolder.videoviewactivity.playbutton.setVisibility(View.GONE);

							VideoActivityHolder.videoviewactivity.play_btn.setVisibility(View.INVISIBLE);

							VideoActivityHolder.videoviewactivity.pause_btn.setVisibility(View.VISIBLE);

							VideoActivityHolder.videoviewactivity.seekbar_vplay.setVisibility(View.VISIBLE);

							VideoActivityHolder.videoviewactivity.videoview.setZOrderOnTop(false);

							// Seeks to the stored resume position only if it is positive and not
							// yet used for this video; played then blocks a second seek.
							if (VideoActivityHolder.videoviewactivity.mediaFile.getResumePosition() > 0
									&& VideoActivityHolder.videoviewactivity.played == false) {
								VideoActivityHolder.videoviewactivity.videoview
										.seekTo(VideoActivityHolder.videoviewactivity.mediaFile
												.getResumePosition());

								VideoActivityHolder.videoviewactivity.played = true;
							}

							VideoActivityHolder.videoviewactivity.videoview.start();

							VideoActivityHolder.videoviewactivity.timeElapsed = VideoActivityHolder.videoviewactivity.videoview.getCurrentPosition();
							VideoActivityHolder.videoviewactivity.seekbar_vplay.setProgress((int) VideoActivityHolder.videoviewactivity.timeElapsed);

							// Restarts the activity's 100 ms seek-bar updater and hides its
							// controls after 3000 ms.
							VideoActivityHolder.videoviewactivity.durationHandler.postDelayed(
									VideoActivityHolder.videoviewactivity.updateSeekBarTime,
									100);
							VideoActivityHolder.videoviewactivity.rel_bar.setVisibility(View.VISIBLE);
							VideoActivityHolder.videoviewactivity.music_controls.postDelayed(
									VideoActivityHolder.videoviewactivity.hideScreenControllsRunnable, 3000);
							// stopSelf removes this overlay through onDestroy, then the activity's
							// open_pop_up_video view gets a programmatic click.
							stopSelf();
							VideoActivityHolder.videoviewactivity.open_pop_up_video.performClick();
						}
					}
				}
		);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setProgress from updateProgressRunnable also fires this callback. The fromUser
				// check stops every tick from seeking the video to where it already is.
				if (videoView != null && fromUser) {
					videoView.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBarSong) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBarSong) {


			}
		});

		videoView.setKeepScreenOn(true);

		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopSelf();

			}
		});

		final ImageView openvideofull = floatingView.findViewById(R.id.open_full_video);



		openvideofull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Hands the path, duration text, current position as START_FROM and display name
				// to the full-screen activity. FLAG_ACTIVITY_NEW_TASK is required to start an
				// activity from a Service context. stopSelf then removes the overlay.
				Intent intent = new Intent(Class_Popups_Floating_ViewServ.this, Class_VideoView.class);
				intent.putExtra("videofilename", videoPath);
				intent.putExtra("var_stdurations", durationText);
				intent.putExtra("START_FROM", videoView.getCurrentPosition());
				intent.putExtra("VideoDisplayName", displayName);
				intent.putExtra("pos2", "");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				stopSelf();

			}
		});

		floatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
			private int windowStartX, windowStartY;
			private float downRawX, downRawY;
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// Every event goes to the gesture detector first, so single taps still toggle the
				// controls even though this listener consumes the event.
				gestureDetector.onTouchEvent(event);
				switch (event.getAction()) {
					// Returning true on ACTION_DOWN is what makes the later MOVE and UP events
					// arrive here.
					case MotionEvent.ACTION_DOWN:
						windowStartX = layoutParams.x;
						windowStartY = layoutParams.y;
						downRawX = event.getRawX();
						downRawY = event.getRawY();
						return true;
					case MotionEvent.ACTION_UP:
						int xDiff = (int) (event.getRawX() - downRawX);
						int yDiff = (int) (event.getRawY() - downRawY);
						// Shows expandedContainer only when the release is under 10 px from the
						// press on both axes and isViewRemoved() returns true.
						if (xDiff < 10 && yDiff < 10 && isViewRemoved()) {
							expandedContainer.setVisibility(View.VISIBLE);
						}
						return true;
					case MotionEvent.ACTION_MOVE:
						// Moves the window by the finger's total offset from the press. For
						// example, a window at x=0 pressed at rawX 200 and dragged to rawX 260
						// gets x=60.
						layoutParams.x = windowStartX + (int) (event.getRawX() - downRawX);
						layoutParams.y = windowStartY + (int) (event.getRawY() - downRawY);
						windowManager.updateViewLayout(floatingView, layoutParams);
						return true;
				}
				return false;
			}
		});



	}


	private Runnable updateProgressRunnable = new Runnable() {
		@Override
		@SuppressLint("NewApi")
		public void run() {
			try {
				// Clears any queued copy of itself on videoView before reposting at the end.
				videoView.removeCallbacks(updateProgressRunnable);
				double timeElapsed = videoView.getCurrentPosition();

				// The maximum is set only once the position is positive, because
				// VideoView.getDuration returns -1 until the player is prepared.
				if ((int) timeElapsed > 0) {
					seekBar.setMax(videoView.getDuration());
					seekBar.setProgress((int) timeElapsed);
				}


				// Same split as in get_video, applied to the elapsed time. For example, 65,400 ms
				// shows "01:05".
				int seconds = (int) (timeElapsed % 3600000 % 60000 / 1000);
				int minutes = (int) ((timeElapsed % 3600000 / 60000));
				int hours = (int) ((timeElapsed / 3600000));
				String stopLabel;
				if (hours > 0) {
					stopLabel = String.format("%02d:%02d:%02d", hours, minutes, seconds);
				} else {
					stopLabel = String.format("%02d:%02d", minutes, seconds);
				}

				currentPositionText.setText(stopLabel);

				videoView.postDelayed(this, 100);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};






	/**
	 * Returns true only when floatingView is null.
	 */
	private boolean isViewRemoved() {
		return floatingView == null;
	}

	public Class_Popups_Floating_ViewServ() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only an overlay that addView attached is removed: stopSelf() may run before
		// setupFloatingWidget created the view, or after addView failed.
		if (floatingView != null && floatingView.getParent() != null) windowManager.removeView(floatingView);
	}
}
