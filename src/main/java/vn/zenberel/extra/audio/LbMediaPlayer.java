package vn.zenberel.extra.audio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays a media path on one MediaPlayer created in the constructor and reports playback completion
 * to the optional ReadyListener.
 */
public class LbMediaPlayer implements android.media.MediaPlayer.OnCompletionListener {
	private static final String tag = LbMediaPlayer.class.getCanonicalName();
	private Activity mActivity;
	private ReadyListener readyListener;

	public static interface ReadyListener {
		public void onCompletion();
	}

	private MediaPlayer mediaPlayer = null;
	private boolean isStop;

	public LbMediaPlayer(Activity activity) {
		isStop = true;
		this.mActivity = activity;
		mediaPlayer = new MediaPlayer();
	}

	public LbMediaPlayer(Activity activity, ReadyListener readyListener) {
		isStop = true;
		this.mActivity = activity;
		this.readyListener = readyListener;
		mediaPlayer = new MediaPlayer();
	}

	public void play(final String mediaPath) {
		// Cleared before the worker thread starts, so the UI-thread check before start() sees
		// false unless stop() runs in between.
		isStop = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (this) {
					try {
						// Back to the idle state, so that a second play() on this player can set a source.
						mediaPlayer.reset();
						mediaPlayer.setDataSource(mediaPath);
						// prepare() blocks until the source is ready, which is why loading runs on
						// a separate thread.
						mediaPlayer.prepare();
						mediaPlayer.setOnCompletionListener(LbMediaPlayer.this);
					} catch (IOException e) {
						Log.e(tag, e.toString());
						// Not prepared, so there is nothing to start.
						return;
					}

					// Playback starts on the UI thread, unless stop() was called meanwhile
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (!isStop) {
								mediaPlayer.start();
							}
						}
					});
				}

			}
		}).start();

	}

	public void stop() {
		mediaPlayer.stop();
		isStop = true;
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Null when the one-argument constructor was used; the listener is told before the player
		// is stopped.
		if (readyListener != null) {
			readyListener.onCompletion();
		}
		mediaPlayer.stop();
	}
}
