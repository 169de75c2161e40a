// Stand-in for the legacy Google AdMob SDK (com.google.ads): a banner that shows the word "Ad"
// and reports every request as received.
package com.google.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setText("Ad");
		setGravity(Gravity.CENTER);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			// Runs synchronously inside loadAd and ignores the request, while AdMob fetches the ad
			// and calls back later.
			listener.onReceiveAd(this);
		}
	}
}
