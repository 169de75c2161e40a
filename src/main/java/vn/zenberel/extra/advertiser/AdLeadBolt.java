/*
 * Loads LeadBolt icon and notification ads through AdController, gated by a flag set once in the
 * constructor from the paid state and connectivity.
 */
package vn.zenberel.extra.advertiser;

import android.content.Context;

import com.pad.android.xappad.AdController;

import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.payment.Payment;

public final class AdLeadBolt
{
	private Context mContext;

	private boolean isPayment = false;
	private boolean isShowAd = false;
	public AdLeadBolt(Context _mContext)
	{
		mContext = _mContext;

		isPayment = Payment.getPaid(mContext);
		if(!isPayment && Internet.isConnectedInternet(mContext))
			isShowAd = true;
		else isShowAd = false;
	}

	/**
	 * Public, static and mutable; each value is the id passed to AdController when the matching ad
	 * loads.
	 */
	public static String ICON_ID = "YOUR_LEADBOLT_ICON_ID", NOTIFICATION_ID = "YOUR_LEADBOLT_NOTIFICATION_ID";

	public final void showAd()
	{
		// showNotification checks the same flag, so an allowed call loads both the notification ad
		// and the icon ad.
		showNotification();

		if(isShowAd) {
			AdController adController = new AdController(mContext, ICON_ID);
			adController.loadIcon();
		}
	}
	
	public final void showNotification()
	{
		if(isShowAd)
		{
			AdController adController = new AdController(mContext, NOTIFICATION_ID);
			adController.loadNotification();
		}
	}
}
