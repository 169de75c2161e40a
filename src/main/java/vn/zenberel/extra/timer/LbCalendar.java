/*
 * Captures the current moment in a Calendar once, at construction, and formats fields from that
 * snapshot. Later calls read the same snapshot, so the reported time does not advance.
 */
package vn.zenberel.extra.timer;

import android.content.Context;

public final class LbCalendar {
	private Context mContext;
	private java.util.Calendar c = null;

	/**
	 * Constructor
	 */
	public LbCalendar() {
		c = java.util.Calendar.getInstance();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public LbCalendar(Context context) {
		mContext = context;
		c = java.util.Calendar.getInstance();
	}

	/**
	 * Get current day of mont
	 * 
	 * @return
	 */
	public final int getCurrentDayOfMonth() {
		return c.get(java.util.Calendar.DAY_OF_MONTH);
	}

	/**
	 * Get current time
	 * 
	 * @return
	 */
	public final String getCurrentTime() {
		StringBuilder time = new StringBuilder();
		time.append(c.get(java.util.Calendar.HOUR_OF_DAY));
		time.append(":");
		time.append(c.get(java.util.Calendar.MINUTE));
		time.append("  ");
		time.append(c.get(java.util.Calendar.DAY_OF_MONTH));
		time.append("/");
		// MONTH is zero-based, hence the +1. Fields are not zero-padded, so hour 9 and minute 5
		// print as "9:5".
		time.append(c.get(java.util.Calendar.MONTH) + 1);
		time.append("/");
		time.append(c.get(java.util.Calendar.YEAR));
		return time.toString();
	}
}
