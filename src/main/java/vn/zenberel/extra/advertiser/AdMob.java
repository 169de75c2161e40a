/*
 * Places an AdMob banner into a given parent layout and loads it on request, but only for unpaid
 * users who have a connection. The constructor decides once: it either builds the view, registers
 * this object as its listener and adds the view to the parent, or leaves both view and request
 * null, in which case showAds does nothing.
 */
package vn.zenberel.extra.advertiser;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.payment.Payment;

public final class AdMob	implements AdListener
{
	/**
	 * Mutable static publisher id, read when the banner view is built, so it must be set before
	 * construction.
	 */
	public static String ADKEY = "YOUR_ADMOB_PUBLISHER_ID";

	private Activity mActivity;

	private AdView mAdView;
	private AdRequest adRequest;
	private ViewGroup mParentLayout;

	private boolean isPayment = false;
	public AdMob(Activity _mActivity, ViewGroup parentLayout)
	{
		mActivity = _mActivity;
		mParentLayout = parentLayout;

		isPayment = Payment.getPaid(mActivity);
		if(!isPayment && Internet.isConnectedInternet(mActivity))
		{
			mAdView = new AdView(mActivity, AdSize.BANNER, ADKEY);
			mAdView.setAdListener(this);
			// The banner is added to the layout during construction, before any ad has loaded.
			mParentLayout.addView(mAdView);
			adRequest = new AdRequest();
		} else {
			mAdView = null;
			adRequest = null;
		}

	}

	public final void showAds()
	{
		if(mAdView != null && adRequest != null)
			mAdView.loadAd(adRequest);
	}

	/**
	 * All listener callbacks are empty, so every ad event is ignored here.
	 */
	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
	}


}
