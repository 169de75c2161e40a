/*
 * Wraps Airpush ads behind a paid and connectivity check made once in the constructor. The Airpush
 * object is created only for unpaid users who are online, and every show method does nothing while
 * it is null.
 */
package vn.zenberel.extra.advertiser;

import android.content.Context;

import com.airpush.android.Airpush;

import java.util.Random;

import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.payment.Payment;

public final class AdAirpush
{
	private Context mContext;
	private Airpush airPush = null;

	private boolean isPayment = false;
	public AdAirpush(Context _mContext)
	{
		mContext = _mContext;

		isPayment = Payment.getPaid(mContext);
		if(!isPayment && Internet.isConnectedInternet(mContext))
			airPush = new Airpush(mContext);
		else airPush = null;
	}

	public final void showIcon()
	{
		if(airPush != null) Airpush.startIconAd();
	}

	public final void showNotification()
	{
		if(airPush != null) Airpush.startPushNotification(false);
	}

	public final void showDialogAd()
	{
		if(airPush != null) airPush.startDialogAd();
	}

	public final void startRandomDialogAd(int n)
	{
		Random rd = new Random();
		// A dialog ad shows only when nextInt(n) returns 1, with probability 1/n. With n of 1 it
		// never fires, and n of zero or less makes nextInt throw.
		int draw = rd.nextInt(n);

		if(draw == 1 && airPush != null) airPush.startDialogAd();
	}
}
