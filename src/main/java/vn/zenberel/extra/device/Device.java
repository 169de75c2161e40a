/*
 * Reads the per-device Android ID string from the platform's secure settings through the content
 * resolver of the context passed in.
 */
package vn.zenberel.extra.device;

import android.content.Context;
import android.provider.Settings;

public final class Device {

	private Context mContext;
	
	public Device (Context mContext) {
		this.mContext = mContext;
	}
	
	public final String getDeviceId () {
        String android_id = Settings.Secure.getString (mContext.getContentResolver (),
        		Settings.Secure.ANDROID_ID);
        return android_id;
	}	
}
