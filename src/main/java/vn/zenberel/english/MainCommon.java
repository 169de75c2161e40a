/*
 * Base activity for the app's main screen. On creation it prepares the lesson database, runs the
 * user, ad and notification startup calls, and checks purchase expiration on a background thread.
 * Subclasses assign the protected views, which checkUseable, checkMessages and newMesEffect then
 * drive. The message count passes from a worker thread to the UI thread through the countMsg
 * field, and dialogOnOffline is created once and reused.
 */
package vn.zenberel.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import vn.bradadex.application24.R;
import vn.zenberel.extra.advertiser.AdAction;
import vn.zenberel.extra.advertiser.AdAirpush;
import vn.zenberel.extra.advertiser.AdLeadBolt;
import vn.zenberel.extra.advertiser.Users;
import vn.zenberel.extra.device.Device;
import vn.zenberel.extra.dialog.DialogAbout;
import vn.zenberel.extra.discuss.DiscussTabsMain;
import vn.zenberel.extra.file.LbPhone;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.payment.Payment;
import vn.zenberel.extra.server.MsgServer;
import vn.zenberel.obj.Common;
import vn.zenberel.utils.DialogOnOffline;
import vn.zenberel.utils.SharePref;

public class MainCommon extends Activity {
	private static final  String tag = MainCommon.class.getName();
	protected Button btnDiscuss, btnBuy, btnOnOffline, btnMsg;
	protected TextView tvwMsg;
	protected DialogOnOffline dialogOnOffline;
	protected DialogAbout dialogAbout;
	/**
	 * Written by the worker thread in checkMessages and read by its UI-thread runnable. Without a
	 * connection it is not reset, so the last fetched count (0 at start) is shown again.
	 */
	int countMsg = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LessionUtil lsu = new LessionUtil(this, Common.DATABASE_NAME);
		lsu.downloadDatabase();
		lsu.updateLessions();

		new Users(this).checkAppInfo();
		new AdAction(this).updateAds(Common.APP_ID);
		new AdAction(this).showAds();
		AdAirpush airpushDetector = new AdAirpush(getApplicationContext());
		airpushDetector.showNotification();
		airpushDetector.showIcon();
		new AdLeadBolt(getApplicationContext()).showAd();
		// The device id lookup and the expiration check run on a separate thread, so onCreate
		// returns without waiting for them.
		new Thread(new Runnable() {
			public final void run() {
				// BEGIN - xu li mua app
				String device_id = new Device(MainCommon.this).getDeviceId();
				Payment payment = new Payment(MainCommon.this, device_id,
						Common.APP_ID);
				payment.checkExpiration();
				// END
			}
		}).start();
	}
	
	
	/**
	 * Checks the available internal memory: below 50 MB the online/offline
	 * button is shown, below 25 MB the user is asked to switch to online data
	 * unless online data is already in use.
	 */
	public final void checkUseable() {
		// Depends on the subclass having assigned btnOnOffline; any failure here, including a null
		// button, is caught and only logged. Example: 30 free shows the button without a dialog,
		// 20 free with use_online false also opens the dialog, and 60 free shows the button only
		// when use_online is true.
		try {
			SharePref sharePref = new SharePref(getApplicationContext());
			LbPhone lbPhone = new LbPhone(this);
			double memory_internal = lbPhone.getDoubleOfAvailableSize();
			if (memory_internal < 50) {
				this.btnOnOffline.setVisibility(View.VISIBLE);
				if (memory_internal<25 && !sharePref.getBoolean("use_online")) {
					// Created once and reused; the isShowing check keeps a repeated call from
					// showing it a second time.
					if (dialogOnOffline == null) {
						dialogOnOffline = new DialogOnOffline(this, getString(R.string.offline_memory_dont_enough));
					}
					if (!dialogOnOffline.isShowing()) {
						dialogOnOffline.show();
					}
				}
			} else {
				if (sharePref.getBoolean("use_online")) {// data is online
					this.btnOnOffline.setVisibility(View.VISIBLE);
				} else {// data is offline
					this.btnOnOffline.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	
	public final void startDiscuss() {
		// When shared content exists, its id is set to -1 before the discussion screen opens with
		// request code 1.
		if (Public.appContent != null) {
			Public.appContent.setContent_id(-1);
		}
		Intent myIntent = new Intent(MainCommon.this, DiscussTabsMain.class);
		this.startActivityForResult(myIntent, 1);
	}
	
	
	public final void checkMessages() {
		if (Public.myUser!=null) {
			new Thread(new Runnable() {
				public final void run() {
					if (Internet.isConnectedInternet(MainCommon.this)) {
						MsgServer msgServer = new MsgServer();
						countMsg = msgServer.checkMsg(Public.myUser);
					}
					runOnUiThread(new Runnable() {
						public final void run() {
							if (countMsg>0) {
								newMesEffect();
								tvwMsg.setText(countMsg+" "+getString(R.string.message));
							} else {
								tvwMsg.setText("");
								tvwMsg.setVisibility(View.GONE);
							}
						}
					});
				}
			}).start();
		}
	}
	
	
	public final void newMesEffect() {
		// Does nothing until the subclass has assigned btnMsg.
		if (btnMsg!=null) {
			// -----------load anim effect-----------------------//
			Animation animationEffect = AnimationUtils.loadAnimation(getBaseContext(), R.anim.anim_newmess);
			btnMsg.startAnimation(animationEffect);
		}
	}
	
}
