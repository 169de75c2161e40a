/*
 * Wraps PackageManager and store intents for an activity: checking and launching installed
 * packages, opening the publisher's store listing by the company_name string, and sharing a store
 * link through the system chooser.
 */
package vn.zenberel.extra.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import vn.zenberel.extra.R;

/**
 * Installed-app and store helpers: is a package installed, start it, show the publisher's apps,
 * share an app.
 */
public class LbApp {

	private Activity mActivity;

	public LbApp(Activity activity) {
		this.mActivity = activity;
	}

	public final boolean isInstalled(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that becomes false.
			mActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the launcher activity of the package; does nothing when it has none.
	 */
	public final void launchApp(String packageName) {
		Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
			mActivity.startActivity(intent);
	}

	/**
	 * Opens the store's list of the publisher's apps.
	 */
	public final void searchPersoApp() {
		// The publisher name is URI-encoded so that spaces and symbols in company_name keep the
		// query intact.
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"
				+ Uri.encode(mActivity.getString(R.string.company_name)))));
	}

	/**
	 * Lets the user send a recommendation of the package with its store link.
	 */
	public final void shareApp(String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.smstitle));
		intent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.smsshare)
				+ " market://details?id=" + packageName);
		// The chooser lets the user pick the sending app each time, with the share string as its
		// title.
		mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.share)));
	}

}
