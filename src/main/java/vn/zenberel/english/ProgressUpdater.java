/*
 * Refreshes the listen screen once from the activity's player: both seek bars, the notification
 * and the time labels. While the player is playing, each run posts a new instance through the
 * activity's handler one second later. Pausing therefore ends the loop, and a later start must
 * call run again. The same pass also loops the repeat section.
 */
package vn.zenberel.english;

import android.util.Log;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import vn.zenberel.service.MediaPlayerService;

final class ProgressUpdater implements Runnable {
	final ListenActivity	activity;

	ProgressUpdater(final ListenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {

		try {
			if (activity.mediaPlayer != null) {

				// Example: position 30000 ms of 120000 ms gives 0.25 × 100 = 25.
				float fvalue = ((float)activity.mediaPlayer.getCurrentPosition()/activity.mediaPlayer.getDuration())*100;
				int progress = (int)fvalue;

				activity.skbOnBigPanel.setProgress(progress);
				activity.skbOnTitle.setProgress(progress);
				if (ListenActivity.mLession != null)
					MediaPlayerService.addNotification(activity,ListenActivity.mLession.getTitle(),activity.song_id);

				int currentPosition = activity.mediaPlayer.getCurrentPosition();
				int duration = activity.mediaPlayer.getDuration();

				// Positions are durations, so they are formatted in UTC, not the local zone.
				SimpleDateFormat mmss = new SimpleDateFormat("mm:ss");
				mmss.setTimeZone(TimeZone.getTimeZone("UTC"));
				String timeCurrent  = mmss.format(new Date(currentPosition));
				String durations =  mmss.format(new Date(duration));
				activity.tvwTimeBigPanel.setText(timeCurrent+"/"+durations);
				if (activity.tvwTimeTitle.getVisibility()==View.VISIBLE) {
					activity.tvwTimeTitle.setText(timeCurrent+"/"+durations);	
				}

				// keep refreshing every second while playing
				if (activity.mediaPlayer.isPlaying()) {
					Runnable nextUpdate = new ProgressUpdater(activity);
					activity.handler.postDelayed(nextUpdate, 1000);
				}

				// Once the position passes repeatEnd while tbRepeatRefresh is checked, playback
				// jumps back to repeatStart; a repeatEnd of 0 keeps this off.
				if (activity.repeatEnd!=0) {
					if (activity.tbRepeatRefresh.isChecked()) {
						if(activity.repeatEnd<activity.mediaPlayer.getCurrentPosition()){
							activity.mediaPlayer.seekTo(activity.repeatStart);
						}	
					}
				}			
			}
		} catch (Exception e) {
			// Any failure, such as one from a released player, is logged here and ends this run
			// without posting another.
			Log.e(ProgressUpdater.class.getName(), e.toString());
		}
	}

}
