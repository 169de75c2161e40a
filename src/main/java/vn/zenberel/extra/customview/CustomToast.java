/*
 * Builds and shows a long toast from a mascot layout. One position flag picks the left or right
 * layout, the matching hand animation and the gravity. showRandom picks a side with one shared
 * Random.
 */
package vn.zenberel.extra.customview;

import java.util.Random;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import vn.zenberel.extra.R;

/**
 * Toast with the robot mascot: layout toast_left shows it in the bottom left corner, toast_right
 * in the bottom right corner, waving its hand. Call on the UI thread.
 */
public class CustomToast {
	public static final int LEFTBOTTOM = 0;
	private static final int RIGHTBOTTOM = 1;
	private static final Random random = new Random();

	public static void show(Activity activity, int resId, int position) {
		show(activity, activity.getString(resId), position);
	}

	public static void show(Activity activity, String text, int position) {
		// Position 0 means left. Every other value means right, including RIGHTBOTTOM, which
		// callers outside this class cannot name.
		boolean left = position == LEFTBOTTOM;
		View view = activity.getLayoutInflater().inflate(
				left ? R.layout.toast_left : R.layout.toast_right, null);
		((TextView) view.findViewById(R.id.tvwText_CustomToast)).setText(text);
		view.findViewById(R.id.imgRoboHand_CustomToast).startAnimation(
				AnimationUtils.loadAnimation(activity, left ? R.anim.retorehandrobo_toast_left2
						: R.anim.retorehandrobo_toast_right2));
		Toast toast = new Toast(activity);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		// The toast sits 40 dp above the bottom edge, flush with the chosen side; the 40 dp is
		// converted to pixels for the screen density.
		toast.setGravity(Gravity.BOTTOM | (left ? Gravity.LEFT : Gravity.RIGHT), 0,
				Convest.getDP(activity, 40));
		toast.show();
	}

	/**
	 * Shows the text on the left or the right side, chosen at random.
	 */
	public static void showRandom(Activity activity, int resId) {
		showRandom(activity, activity.getString(resId));
	}

	public static void showRandom(Activity activity, String text) {
		show(activity, text, random.nextBoolean() ? LEFTBOTTOM : RIGHTBOTTOM);
	}
}
