/*
 * Prepares the Robolectric device for tests and drives activities on it. setUp starts the
 * replacement servers and configures storage, Wi-Fi and ANDROID_ID; launch follows the launcher
 * chain; open builds one activity; settle gives worker threads time and drains the main looper.
 * setUp must run before launch or open, because the app's start reads the network, storage and
 * device id it configures.
 */
package vn.zenberel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import replacement.ReplacementServer;

/**
 * The device the start and the tests run the app on, set up as a phone would be, only through
 * Robolectric's shadows: the replacement servers reachable, the other apps' providers installed,
 * free storage, an SD card mounted, Wi-Fi connected and a device id.
 */
public final class Phone {

	/**
	 * The ANDROID_ID setUp writes; deviceId can replace it later in a test.
	 */
	public static final String DEVICE_ID = "a1b2c3d4e5f60718";

	/** Sets the phone up with 1 GB free on the phone and on the SD card. */
	public static Application setUp() {
		return setUp(1024);
	}

	public static Application setUp(int freeMegabytes) {
		ReplacementServer.start();
		ReplacementServer.installOtherApps();
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowStatFs counts 4096-byte blocks, so 256 blocks make one megabyte: the default 1024
		// gives 262144 free blocks out of 524288.
		int blocks = freeMegabytes * 256;
		ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks * 2, blocks, blocks);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// Sets both the Wi-Fi entry and the active network, so either lookup sees a connected
		// Wi-Fi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		deviceId(DEVICE_ID);
		return app;
	}

	/** Gives the phone another ANDROID_ID, e.g. one nobody bought the app on or logged in from. */
	public static String deviceId(String id) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, id);
		return id;
	}

	/**
	 * Starts the app as the launcher does: resolves the package's launch intent from the manifest,
	 * lets Robolectric create that activity, and follows each activity it starts until one starts
	 * no other. Returns that last, resumed activity.
	 */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// getNextStartedActivity removes each intent it returns, so the loop ends once an opened
		// activity leaves no start queued; with no launch intent the result is null.
		while (intent != null) {
			activity = open(intent);
			intent = shadowOf(app).getNextStartedActivity();
		}
		return activity;
	}

	/** Creates, starts and resumes the activity an intent names, then lets the app settle. */
	public static Activity open(Intent intent) {
		try {
			// The intent must name an explicit component; the class is loaded by that name and
			// must be an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app's worker threads answer and runs what they post to the main thread. */
	public static void settle() {
		// At most ten rounds of 100 ms, about one second in all; each round runs the main-thread
		// tasks queued so far.
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once, with no further idling.
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
