/*
 * An Activity that records the microphone into an MP3 file and hands the file path back to its
 * caller. The start button resets the clock, schedules a one-second timer that updates the
 * minute:second label on the UI thread, creates a temp file in the folder from the "audio_folder"
 * extra and starts RecMicToMp3 on it. The stop button, the back key and the five-minute limit all
 * go through stopRecording, which sets the result and finishes. onDestroy cancels the timer and
 * stops the recorder.
 */
package vn.zenberel.extra.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrono.garage.android.mp3recvoice.RecMicToMp3;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import vn.zenberel.extra.R;

public class LbSoundRecorder extends Activity implements OnClickListener {
	private static final String tag = LbSoundRecorder.class.getName();
	private ImageView imvIcon;
	private View startButton;
	private View stopButton;
	/**
	 * Set when recording starts and read by stopRecording for the "file_path" result extra.
	 */
	private File audiofile = null;
	private String audio_folder = "";
	private TextView tvwTutorial;

	private Timer timer;
	/**
	 * Changed only inside runOnUiThread, so the ticks and the label never race.
	 */
	int second = 0;
	int minute = 0;
	TextView tvwTime;
	private Animation animScale;

	/**
	 * Stays null until the start button is used; stopRecording uses null to mean nothing was
	 * recorded.
	 */
	private RecMicToMp3 mRecMicToMp3 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_soundrecorder);

		this.imvIcon = (ImageView) this.findViewById(R.id.imvIcon_SoundRecorder);

		this.startButton = this.findViewById(R.id.btnStart_SoundRecorder);
		this.stopButton = this.findViewById(R.id.btnStop_SoundRecorder);
		this.tvwTime = (TextView) this.findViewById(R.id.tvwTime_SoundRecorder);
		this.tvwTutorial = (TextView) this.findViewById(R.id.tvwTutorial_SoundRecorder);

		this.stopButton.setOnClickListener(this);
		this.startButton.setOnClickListener(this);

		animScale = AnimationUtils.loadAnimation(this, R.anim.scale_voice_recover);

		try {
			// getStringExtra gives null if the extra is missing; the later new File(null) then
			// throws inside the start handler's try and is only logged.
			this.audio_folder = this.getIntent().getStringExtra("audio_folder");
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
		// -----------------------------------------------------------------------------
		// Set up window
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.dimAmount = 0.7f;
		this.getWindow().setAttributes(params);

	}

	/**
	 * Cancels the timer, stops the recorder and returns RESULT_OK with "file_path", or
	 * RESULT_CANCELED if recording never started; finish runs even if a step throws.
	 */
	public void stopRecording() {
		if (timer != null) {
			timer.cancel();
		}
		try {
			stopButton.setEnabled(false);

			Intent returnIntent = new Intent();
			if (this.mRecMicToMp3 != null) {
				this.mRecMicToMp3.stop();

				// audiofile is set here, because the recorder is only built after the temp file
				// exists.
				returnIntent.putExtra("file_path", audiofile.getAbsolutePath());
				this.startButton.setEnabled(true);
				this.setResult(Activity.RESULT_OK, returnIntent);
			} else {
				this.setResult(Activity.RESULT_CANCELED, returnIntent);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}

		this.finish();
	}

	@Override
	public void onClick(View v) {
		if (v == startButton) {
			imvIcon.startAnimation(animScale);
			try {
				startButton.setEnabled(false);
				stopButton.setEnabled(true);

				timer = new Timer();
				second = 0;
				minute = 0;
				// Updates the elapsed time every second; recording stops after 5 minutes
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						LbSoundRecorder.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// With a zero delay and a fixed rate of one second, the first tick
								// shows "00:01"; the tick after 00:59 rolls to minute 1 and second
								// 0 and shows "01:00".
								second++;
								if (second == 60) {
									minute++;
									second = 0;
								}
								String strTime = "";
								if (minute < 10) {
									strTime += "0" + minute + ":";
								} else {
									strTime += minute + ":";
								}
								if (second < 10) {
									strTime += "0" + second;
								} else {
									strTime += second;
								}
								tvwTime.setText(strTime);

								// This is true after 300 ticks, when "05:00" has just been shown.
								if (minute >= 5) {
									stopRecording();
								}
							};
						});
					}
				}, 0L, 1000L);

				// createTempFile adds a unique part between "voicesms" and ".mp3", so repeated
				// recordings never overwrite each other.
				this.audiofile = File.createTempFile("voicesms", ".mp3", new File(this.audio_folder));

				// mp3に書き込みするためのクラスを作成
				this.mRecMicToMp3 = new RecMicToMp3(this.audiofile.getAbsolutePath());

				this.mRecMicToMp3.start();
			} catch (Exception e) {
				Log.e(tag, "sdcard access error");
			}
			tvwTutorial.setText(R.string.soundRecorderTutorial2);
		} else if (v == stopButton) {
			imvIcon.clearAnimation();
			this.stopRecording();
			tvwTutorial.setText("");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A rotation or the system may destroy the screen while it records.
		if (timer != null) {
			timer.cancel();
		}
		if (mRecMicToMp3 != null) {
			mRecMicToMp3.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// stopRecording sets the result before the default back handling closes the screen.
			this.stopRecording();
		}

		return super.onKeyDown(keyCode, event);
	}
}
