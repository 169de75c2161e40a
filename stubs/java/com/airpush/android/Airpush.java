// Stand-in for the Airpush ad SDK (com.airpush.android), which cannot be had: shows nothing and
// logs each request.
package com.airpush.android;

import android.content.Context;
import android.util.Log;

public class Airpush {
	private static final String tag = "Airpush";

	public Airpush(Context context) {
	}

	public static void startIconAd() {
		Log.i(tag, "startIconAd");
	}

	public static void startPushNotification(boolean test) {
		Log.i(tag, "startPushNotification");
	}

	public void startDialogAd() {
		Log.i(tag, "startDialogAd");
	}
}
