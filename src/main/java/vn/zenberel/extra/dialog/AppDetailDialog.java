/*
 * Shows one app's name and description in a themed dialog with the image view hidden, plus a setup
 * button and a close button. The app and the listener are stored at construction and read when
 * onCreate builds the views. The setup button only forwards to the caller's ReadyListener and
 * leaves the dialog open. The close button dismisses it.
 */
package vn.zenberel.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.zenberel.extra.R;
import vn.zenberel.extra.obj.ObjApp;

public final class AppDetailDialog extends Dialog {
	public interface ReadyListener {
		public void onOk ();
	}
	
	private ReadyListener readyListener;
	private ObjApp app;
	
	public AppDetailDialog (Context context, ObjApp app, ReadyListener readyListener) {
		super(context, R.style.DialogTheme);
		this.app = app;
		this.readyListener = readyListener;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.appdetail_dialog);
		
		TextView vContent = (TextView) findViewById (R.id.tvwDecrip_AddDetailDialog);
		TextView vName = (TextView) findViewById (R.id.tvwTitle_AddDetailDialog);
		ImageView vImage = (ImageView) findViewById (R.id.imgImage_AddDetailDialog);
				
		// The image view is hidden every time the dialog is created, so only the name and
		// description are shown.
		vImage.setVisibility (View.GONE);
		vName.setText (app.getName ());
		vContent.setText (app.getContent());
		
		Button btnOk = (Button) findViewById (R.id.btnSetup_AddDetailDialog);
		Button btnClose = (Button) findViewById (R.id.btnClose_AddDetailDialog);
		
		btnOk.setOnClickListener (new OKListener ());
		btnClose.setOnClickListener (new CloseListener ());
	}
	
	private final class OKListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			// This does not dismiss, so the caller's onOk decides whether the dialog closes.
			// ConfirmDialog's OK button, by contrast, dismisses after its callback.
			readyListener.onOk ();
		}		
	}

	private final class CloseListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			dismiss ();
		}		
	}
}
