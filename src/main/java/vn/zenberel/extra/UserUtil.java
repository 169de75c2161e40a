/*
 * Reads details about the device owner through the given Activity: getAccount scans AccountManager
 * accounts for an e-mail-shaped name, and getPhoneNumber asks TelephonyManager for the line-1
 * number.
 */
package vn.zenberel.extra;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Helpers that read the device owner's account and phone number.
 */
public class UserUtil {
	private static final String tag = UserUtil.class.getName();
	private Activity mActivity;
	private String url = "http://203.0.113.103/app/mobile/";

	public UserUtil(Activity activity) {
		this.mActivity = activity;
	}

	/** Provides the last account name that looks like an e-mail address. */
	public final String getAccount() {
		String email = "";
		AccountManager accountAutodetect = AccountManager.get(mActivity);
		Account[] accounts = accountAutodetect.getAccounts();

		// Every account is checked and each match overwrites email, so the last matching account
		// wins; with no match the result stays empty.
		for (Account account : accounts) {
			if (account.name.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
				if (account.name.length() > 0) {
					email = account.name;
					int len = email.length();
					String lastCharOfemail = email.substring(len - 1, len)
							.toString();
					if (lastCharOfemail.equalsIgnoreCase("\\.")) {
						email = email.substring(0, len - 1);
					}
				}
			}
		}

		return email;
	}

	/**
	 * Provides the current phone number.
	 */
	public final String getPhoneNumber() {
		TelephonyManager telephonyManager = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager may return null or an empty string when the device does not know the
		// number, and the value is returned unchanged.
		String number = telephonyManager.getLine1Number();
		return number;
	}
}
