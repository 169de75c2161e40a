/*
 * Lets the user switch the app between online and offline mode, saved as the boolean "use_online"
 * preference. onCreate reads that preference, checks the matching toggle, unchecks the other, and
 * shows the matching status text next to an info message. Choosing either mode saves the
 * preference, closes the dialog, finishes the calling activity and relaunches the app by its own
 * package name, so the new mode takes effect from a fresh start. Only the online choice clears
 * application data first.
 */
package vn.zenberel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import vn.bradadex.application24.R;
import vn.zenberel.extra.app.LbApp;
import vn.zenberel.extra.app.LbApplication;

public final class DialogOnOffline extends Dialog implements View.OnClickListener {

	private ToggleButton btnOnline, btnOffline;
	private TextView tvwStatus;
	private TextView tvwInfo;

	private Activity mActivity;

	private String strInfo;
	private String strStatus = null;

	public DialogOnOffline(Activity mActivity) {
		super(mActivity, R.style.DialogTheme);
		this.mActivity = mActivity;
		// Without an explicit message, the info text comes from the string resource.
		strInfo = mActivity.getString(R.string.online_offline);
	}

	public DialogOnOffline(Activity mActivity, String strInfo) {
		super(mActivity, R.style.DialogTheme);
		this.mActivity = mActivity;
		this.strInfo = strInfo;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_onoffline);

		btnOnline = (ToggleButton) findViewById(R.id.tbOnline_DialogOnOffline);
		btnOffline = (ToggleButton) findViewById(R.id.tbOffline_DialogOnOffline);

		Button btnClose = (Button) findViewById(R.id.btnClose_DialogOnOffline);

		tvwInfo = (TextView) findViewById(R.id.tvwInfo_DialogOnOffline);
		tvwStatus = (TextView) findViewById(R.id.tvwStatus_DialogOnOffline);

		SharePref sharePref = new SharePref(mActivity);
		// Both toggles are set in each branch so that exactly one appears checked.
		if (sharePref.getBoolean("use_online")) {
			strStatus = mActivity.getString(R.string.using_online_mode);
			btnOnline.setChecked(true);
			btnOffline.setChecked(false);
		} else {
			strStatus = mActivity.getString(R.string.using_offline_mode);
			btnOnline.setChecked(false);
			btnOffline.setChecked(true);
		}

		tvwStatus.setText(strStatus);
		tvwInfo.setText(strInfo);

		btnOnline.setOnClickListener(this);
		btnOffline.setOnClickListener(this);
		btnClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tbOnline_DialogOnOffline:
			// Application data is cleared before the new preference is written.
			LbApplication.getInstance().clearApplicationData();
			(new SharePref(mActivity)).set("use_online", true);
			tvwStatus.setText(mActivity.getString(R.string.using_online_mode));
			// A click flips a ToggleButton's own state, so both are reset explicitly; this keeps
			// the pressed one checked even if it was checked already.
			btnOnline.setChecked(true);
			btnOffline.setChecked(false);
			dismiss();

			// The current activity is finished and the app is launched again by its own package
			// name, so its screens are built anew under the chosen mode.
			mActivity.finish();

			(new LbApp(mActivity)).launchApp(mActivity.getPackageName());

			break;

		case R.id.tbOffline_DialogOnOffline:

			(new SharePref(mActivity)).set("use_online", false);
			tvwStatus.setText(mActivity.getString(R.string.using_offline_mode));
			btnOnline.setChecked(false);
			btnOffline.setChecked(true);
			dismiss();

			mActivity.finish();

			(new LbApp(mActivity)).launchApp(mActivity.getPackageName());

			break;

		case R.id.btnClose_DialogOnOffline:
			dismiss();
			break;
		}
	}
}
