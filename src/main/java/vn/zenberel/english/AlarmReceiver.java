/*
 * Schedules a one-shot wake-up alarm at a given time. When the alarm fires, onReceive opens
 * ListenActivity with the action "stopPlayer". setAlarm aims a broadcast PendingIntent back at
 * this receiver, so the two methods form one round trip through AlarmManager.
 */
package vn.zenberel.english;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context mContext, Intent intent) {

		Intent gotoclassname = new Intent(mContext, ListenActivity.class);
		// A BroadcastReceiver's Context is not an Activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		gotoclassname.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		gotoclassname.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		gotoclassname.setAction("stopPlayer");
		gotoclassname.addCategory(Intent.CATEGORY_DEFAULT);
		mContext.startActivity(gotoclassname);
	}

	public static void setAlarm(Context mContext, Calendar targetCal) {
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		PendingIntent sender = PendingIntent
				.getBroadcast(mContext, 1, intent, 0);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), sender);
	}

}
