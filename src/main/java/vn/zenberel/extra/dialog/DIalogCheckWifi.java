/*
 * Wraps a ConfirmDialog that offers to open the Wi-Fi settings, with the close button shown. Its
 * OK callback launches the system Wi-Fi settings screen.
 */
package vn.zenberel.extra.dialog;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import vn.zenberel.extra.R;

public final class DIalogCheckWifi {
	private Activity mActivity;
	private int content;

	public DIalogCheckWifi (Activity mActivity) {
		this.mActivity = mActivity;
		this.content = R.string.wificontent;
	}

	// Variant that shows the "not connected to listen" message instead
	public DIalogCheckWifi (Activity mActivity, byte variant) {
		// The byte argument is never read. Choosing this overload is what selects the alternate
		// message resource.
		this.mActivity = mActivity;
		this.content = vn.bradadex.application24.R.string.not_connected_to_listen;
	}

    public final void show () {
		final ConfirmDialog dialog = new ConfirmDialog (mActivity, new OnWifiDialog(), 
				R.string.wifi, content , R.drawable.ico_wifi, R.string.wifibuttonok, true);
		dialog.show ();		
	}   
        
    private final class OnWifiDialog implements ConfirmDialog.ReadyListener {

		@Override
		public final void onOk () {			
			// This opens the system Wi-Fi settings screen. ConfirmDialog dismisses itself right
			// after this callback returns.
			Intent intent = new Intent (Settings.ACTION_WIFI_SETTINGS);
			mActivity.startActivity (intent);
		}
	}

}
