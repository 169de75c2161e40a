/*
 * Shows an about screen in a themed dialog over a heavily dimmed background. Tapping the frame
 * view closes it. isAllowClose decides whether that tap closes the dialog, and isLoading decides
 * whether onCreate reveals the loading panel.
 */
package vn.zenberel.extra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import vn.zenberel.extra.R;

public final class DialogAbout extends Dialog implements android.view.View.OnClickListener {

    private boolean isAllowClose = true;
    private LinearLayout lltLoad;
    private boolean isLoading = false;
    private FrameLayout fltFrame;
	
	public DialogAbout(Activity macti) {
		super(macti, R.style.DialogTheme);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView (R.layout.dialog_about);
		
		WindowManager.LayoutParams windowParams;;
		windowParams = getWindow ().getAttributes ();
		// A dimAmount of 0.9 darkens the content behind the dialog strongly. Writing the params
		// back with setAttributes makes the window apply the change.
		windowParams.dimAmount = 0.9f;
		getWindow ().setAttributes (windowParams);
		
		fltFrame = (FrameLayout) findViewById(R.id.fltFrame_AboutDialog);
		lltLoad = (LinearLayout) findViewById(R.id.lltLoading_DialogAbout);
		fltFrame.setOnClickListener (this);
		
		// isLoading is read only here, during onCreate. Otherwise the loading panel keeps the
		// visibility set in its layout.
		if (isLoading) {
			lltLoad.setVisibility (View.VISIBLE);
		}
	}

	@Override
	public final void onClick (View view) {
		// Only fltFrame registers this listener, and the tap closes the dialog only while
		// isAllowClose is true.
		if (view == fltFrame && isAllowClose) {
			dismiss ();
		}
	}
}
