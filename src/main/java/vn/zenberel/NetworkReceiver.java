/*
 * Runs on each broadcast it receives. When an internet connection is present, it loads the shared
 * Common settings, builds a Payment for this device's id and Common.APP_ID, and asks it to check
 * expiration. Any exception is logged and swallowed.
 */
package vn.zenberel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import vn.zenberel.extra.device.Device;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.payment.Payment;
import vn.zenberel.obj.Common;

public class NetworkReceiver extends BroadcastReceiver {

	public static final String tag = NetworkReceiver.class.getName();
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			mContext = context;
			if (Internet.isConnectedInternet(mContext)) {
				Device device = new Device (mContext);
				String deviceId = device.getDeviceId();
				// Must run before the Payment constructor on the next line, which reads
				// Common.APP_ID.
				Common.config(mContext);
				Payment mPayment = new Payment(context, deviceId, Common.APP_ID);
				mPayment.checkExpiration();
			}
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	Context mContext;

}
