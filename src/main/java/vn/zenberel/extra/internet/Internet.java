/*
 * Static connectivity checks that return false rather than throw: for any active network, for a
 * connected Wi-Fi network, and for a reachable server URL.
 */
package vn.zenberel.extra.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;
import java.net.URLConnection;

public final class Internet {
	public static boolean isConnectedInternet(final Context context) {
		if (context == null)
			return false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any active network counts, whether or not it is fully connected.
			final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork == null)
				return false;
			else
				return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean connectedWifi(final Context context) {
		if (context == null)
			return false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A device without Wi-Fi can return null here; the resulting exception is caught and
			// gives false.
			final android.net.NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			} else
				return false;
		} catch (final Exception e) {
			return false;
		}
	}

	public static boolean isConnectedToServer(final String url) {
		try {
			URL myUrl = new URL(url);
			URLConnection connection = myUrl.openConnection();
			connection.setConnectTimeout(3000);
			// Only the connection is opened and nothing is read, so any HTTP status counts as
			// reachable; a malformed URL or a connect taking over 3000 ms gives false.
			connection.connect();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
