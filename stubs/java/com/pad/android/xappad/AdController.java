// Stand-in for the LeadBolt ad SDK (com.pad.android.xappad), which cannot be had: shows nothing
// and logs each request.
package com.pad.android.xappad;

import android.content.Context;
import android.util.Log;

public class AdController {
	private static final String tag = "AdController";
	private final String sectionId;

	public AdController(Context context, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadIcon() {
		Log.i(tag, "loadIcon " + sectionId);
	}

	public void loadNotification() {
		Log.i(tag, "loadNotification " + sectionId);
	}
}
