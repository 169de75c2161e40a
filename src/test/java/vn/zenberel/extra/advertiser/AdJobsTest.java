/*
 * Checks the app's ads on a launched app. House ads are fetched into AdSqlite and shown as a
 * dialog and a notification, and the third-party ad start-up is seen through its log tags. The
 * lesson list carries a banner, and taps on its rows sometimes open a dialog ad. A recorded
 * purchase turns all of these off. lessons opens the lesson list from a fresh main screen, and
 * clicksUntilDialogAd taps its first row while watching the log.
 */
package vn.zenberel.extra.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import replacement.ReplacementServer;
import vn.zenberel.Phone;
import vn.zenberel.english.LessionActivity;
import vn.zenberel.extra.payment.Payment;
import vn.zenberel.extra.sharepref.LbSharePref;
import vn.zenberel.extra.timer.LbCalendar;

/** AD1-AD4: the app's ads on a run from the start, shown while unpaid and none once paid. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

	@Test
	public void houseAdsAreCachedDailyWithoutInstalledAppsAndShown() {
		Application app = Phone.setUp();
		PackageInfo idioms = new PackageInfo();
		idioms.packageName = "vn.bradadex.application12";
		// With this package installed, its ad is left out of the cache, so two of the server's ads
		// remain.
		shadowOf(app.getPackageManager()).installPackage(idioms);
		Activity main = Phone.launch();

		ArrayList<ObjAd> cached = new ArrayList<ObjAd>();
		AdSqlite db = new AdSqlite(main);
		// Both selects append to one list, so the asserted order follows these two calls.
		db.select(cached, 1);
		db.select(cached, 2);
		db.close();
		assertEquals(2, cached.size());
		assertEquals("Perso Dictionary", cached.get(0).getName());
		assertEquals("Daily English", cached.get(1).getName());
		// The stored day of month equal to today shows the cache was refreshed during this launch.
		assertEquals(new LbCalendar(main).getCurrentDayOfMonth(), new LbSharePref(main).getInt("day_update_ads", 0));

		new AdAction(main).showDialogAds();
		Phone.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Daily English", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the market page of the advertised app.
		assertEquals("market://details?id=vn.zenberel.dailyenglishshow",
				shadowOf(main).getNextStartedActivity().getDataString());

		new AdAction(main).showNotificationAds();
		Phone.settle();
		Notification shown = notifications(main).getNotification(101);
		assertEquals("Perso Dictionary", shown.tickerText.toString());
	}

	@Test
	public void airpushAndLeadBoltStartWithTheApp() {
		Phone.setUp();
		ShadowLog.clear();
		Phone.launch();
		// The counts are exact, so one extra or missing log line under either tag fails this test.
		assertEquals(2, ShadowLog.getLogsForTag("Airpush").size());
		assertEquals(2, ShadowLog.getLogsForTag("AdController").size());
	}

	@Test
	public void lessonListShowsTheBanner() {
		Phone.setUp();
		ViewGroup ads = (ViewGroup) lessons().findViewById(vn.bradadex.application24.R.id.lnlAds_LesstionActivity);
		assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
	}

	@Test
	public void lessonClicksSometimesOpenTheAirpushDialog() {
		Phone.setUp();
		assertTrue(clicksUntilDialogAd(lessons(), 300));
	}

	@Test
	public void whenPaidNoneOfThemShows() {
		Phone.setUp();
		// The purchase is recorded for this device before launch, and getPaid confirms it before
		// the log is cleared and the app relaunched.
		ReplacementServer.recordPurchase(Phone.deviceId("buyer-ads"), 22, "2099-12-31 10:00:00");
		assertTrue(Payment.getPaid(Phone.launch()));
		ShadowLog.clear();
		Activity main = Phone.launch();
		assertTrue(ShadowLog.getLogsForTag("Airpush").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("AdController").isEmpty());

		// The latest dialog and the notification count are taken first, and the ad calls below
		// must change neither.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int shown = notifications(main).size();
		new AdAction(main).showDialogAds();
		new AdAction(main).showNotificationAds();
		Phone.settle();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(shown, notifications(main).size());

		LessionActivity list = lessons();
		assertEquals(0, ((ViewGroup) list.findViewById(vn.bradadex.application24.R.id.lnlAds_LesstionActivity))
				.getChildCount());
		// Only 100 taps here against 300 in the unpaid test, so a false result rests on fewer
		// tries.
		assertFalse(clicksUntilDialogAd(list, 100));
	}

	/** Opens the lesson list from the main screen's Lessons button. */
	private static LessionActivity lessons() {
		Activity main = Phone.launch();
		main.findViewById(vn.bradadex.application24.R.id.btnBaiHoc_Main).performClick();
		return (LessionActivity) Phone.open(shadowOf(main).getNextStartedActivity());
	}

	/** Taps the first lesson up to n times; true once a tap started an Airpush dialog ad. */
	private static boolean clicksUntilDialogAd(LessionActivity list, int n) {
		ListView rows = list.getListView();
		ShadowLog.clear();
		// The log is cleared first, so launch logs don't count. The loop stops at the first tap
		// that logs under the tag.
		for (int i = 0; i < n && ShadowLog.getLogsForTag("Airpush").isEmpty(); i++)
			rows.performItemClick(null, 0, 0);
		return !ShadowLog.getLogsForTag("Airpush").isEmpty();
	}

	private static ShadowNotificationManager notifications(Activity a) {
		return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
