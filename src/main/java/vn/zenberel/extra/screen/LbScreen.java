/*
 * Captures the default display of the given activity's window manager once, at construction, and
 * reports that display's current height and width in pixels on each call.
 */
package vn.zenberel.extra.screen;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public final class LbScreen {
	private Activity mActivity;
	private Display display;
	
	public LbScreen(Activity activity) {
		super();
		this.mActivity = activity;
		WindowManager wm = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
	}
	public final int getHeight(){
		return display.getHeight();
	}
	public final int getWidth(){
		return display.getWidth();
	}
}
