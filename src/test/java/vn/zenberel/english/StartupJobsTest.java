/*
 * Drives the app's start-up from the launcher under Robolectric and checks each job it starts:
 * server choice and configuration, the offline database download and later lesson update, the apps
 * table, the paid check, low-storage handling, and a remembered user's login and logout. Every
 * test begins with Phone.setUp and then Phone.launch. Services the app started are run afterwards
 * by runStartedServices, and server state is read back through AccountServer, MsgServer and
 * ReplacementServer. The static helpers hold no state; the only shared static they touch is
 * Public.myUser, which reset clears.
 */
package vn.zenberel.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import replacement.ReplacementServer;
import vn.bradadex.application24.R;
import vn.zenberel.Phone;
import vn.zenberel.extra.file.LbDownloadFileService;
import vn.zenberel.extra.mqtt.PushService;
import vn.zenberel.extra.obj.ObjApp;
import vn.zenberel.extra.obj.ObjAppContent;
import vn.zenberel.extra.obj.ObjMsg;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.payment.Payment;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.extra.server.MsgServer;
import vn.zenberel.extra.sharepref.LbSharePref;
import vn.zenberel.extra.sql.Sqlite;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.service.LessionUpdateService;
import vn.zenberel.utils.DialogOnOffline;

/** Start-up and background jobs S01-S09, each from the launcher on a set-up phone. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

	@Before
	public void reset() {
		// Public.myUser is static and outlives a test, so without this a user logged in by one
		// test would still count as logged in during the next.
		Public.myUser = null;
	}

	/** Runs each service the app started, as the system would, and returns the last one's class. */
	static Class<?> runStartedServices(Application app) {
		Class<?> last = null;
		// Started services queue on the application's shadow, and each one is popped in order.
		// Each runs synchronously through create, handleIntent and destroy, so a service started
		// by another service is drained by this same loop. If no service was started, null is
		// returned.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			try {
				// The class comes from the intent's component; asSubclass below throws
				// ClassCastException if it is not an IntentService.
				last = Class.forName(i.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			Robolectric.buildIntentService(last.asSubclass(IntentService.class), i).create().handleIntent().destroy();
		}
		return last;
	}

	/** Waits up to 5 s for a worker thread to make the app paid. */
	static boolean paid(Application app) {
		// The paid state is checked before each settle, so an app that is already paid returns at
		// once. After five rounds, the final read decides.
		for (int i = 0; i < 5 && !Payment.getPaid(app); i++)
			Phone.settle();
		return Payment.getPaid(app);
	}

	static ObjAppContent app22() {
		ObjAppContent content = new ObjAppContent();
		content.setApp_id(22);
		return content;
	}

	static ObjUser user(long id) {
		ObjUser user = new ObjUser();
		user.setId(id);
		return user;
	}

	/** Whether the server lists the user among those signed into app 22. */
	static boolean signedIn(String name) {
		ArrayList<ObjUser> users = new ArrayList<ObjUser>();
		// size starts at -1, so the first call always runs with offset 0. Each call gets the
		// current count and may append users, and the loop ends when a call adds none. For
		// example, counts 0, 20, 23, 23 stop after the fourth call.
		for (int size = -1; size < users.size();) {
			size = users.size();
			AccountServer.getUserLoginApp(users, app22(), size);
		}
		for (ObjUser u : users)
			if (name.equals(u.getUsername()))
				return true;
		return false;
	}

	/** Writes the prefs LoginActivity leaves for a remembered user (AccountUtil.setUserToSharePref). */
	static void remember(Application app, String name, String password, long id) {
		LbSharePref pref = new LbSharePref(app);
		pref.setUserName(name);
		pref.setPassWord(password);
		pref.setUserId(id);
		pref.setAutoLogin(true);
	}

	/** The size of the first page of lessons, from the offline database or else the server. */
	static int lessons(Activity activity) {
		ArrayList<ObjLession> list = new ArrayList<ObjLession>();
		// Only page 0 is read. With a fresh download, s02 expects exactly 20 rows.
		new LessionUtil(activity, Common.DATABASE_NAME).selectLessions(list, 0);
		return list.size();
	}

	@Test
	public void s01LaunchConfiguresTheAppAndOpensTheMainScreen() {
		Application app = Phone.setUp();
		Activity main = Phone.launch();
		assertEquals(MainEnglishActivity.class, main.getClass());
		assertEquals("http://androidapp.vendor.example/english_chinese_basic", Common.APP_URL);
		assertEquals("english_chinese_basic.db", Common.DATABASE_NAME);
		assertEquals("en_cn_s.db", Common.DIC_VALUE);
		assertEquals("perso24", PushService.MQTT_CLIENT_ID);
		// Launch writes the app id and database suffix into shared prefs, not only into Common's
		// statics.
		assertEquals(22, new LbSharePref(app).getInt("app_id", -1));
		assertEquals(".db", new LbSharePref(app).getString("end_db"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "English Chinese Basic/video").isDirectory());
	}

	@Test
	public void s01UnreachableServerFallsBackToTheNext() {
		Phone.setUp();
		// The primary server is pointed at an unreachable host, so launch must choose the fallback
		// URL. finally restores it because Common's static outlives this test.
		Common.URL = "http://down.example";
		try {
			Phone.launch();
			assertEquals("http://androidapp1.vendor.example/english_chinese_basic", Common.APP_URL);
		} finally {
			Common.URL = "http://androidapp.vendor.example";
		}
	}

	@Test
	public void s02MainScreenDownloadsTheOfflineDatabase() {
		Application app = Phone.setUp();
		Activity main = Phone.launch();
		// Before the started services run, nothing has been downloaded, so there is no offline
		// path yet.
		assertNull(new LessionUtil(main, Common.DATABASE_NAME).getDatabaseOffline());
		// The download service must be the last service started, and running it is what creates
		// the file checked next.
		assertEquals(LbDownloadFileService.class, runStartedServices(app));
		String path = Environment.getExternalStorageDirectory() + "/English Chinese Basic/english_chinese_basic.db";
		assertEquals(path, new LessionUtil(main, Common.DATABASE_NAME).getDatabaseOffline());
		assertEquals(20, lessons(main));
	}

	@Test
	public void s02WithoutSdCardTheDatabaseGoesIntoTheAppsFiles() {
		Application app = Phone.setUp();
		// With external storage unmounted, the asserted path moves from the external directory to
		// getFilesDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity main = Phone.launch();
		runStartedServices(app);
		assertEquals(app.getFilesDir() + "/english_chinese_basic.db", new LessionUtil(main, Common.DATABASE_NAME).getDatabaseOffline());
		assertEquals(20, lessons(main));
	}

	@Test
	public void s03StaleDatabaseGetsTheServersNewLessons() {
		Application app = Phone.setUp();
		Activity main = Phone.launch();
		runStartedServices(app);
		String path = new LessionUtil(main, Common.DATABASE_NAME).getDatabaseOffline();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, 0);
		// Lessons above id 10 and categories above id 2 are deleted so the update has rows to
		// restore. The later counts of 25 and 5 are what the server supplies.
		db.execSQL("delete from english_chinese_basic where id > 10");
		db.execSQL("delete from category where id > 2");
		db.close();
		// This is days since the epoch (86400000 ms per day). Storing today - 30 as the last
		// update day makes the second launch start LessionUpdateService.
		int today = (int) (System.currentTimeMillis() / 86400000L);
		new LbSharePref(app).set("update_lession_date", today - 30);

		Phone.launch();
		assertEquals(LessionUpdateService.class, runStartedServices(app));
		db = SQLiteDatabase.openDatabase(path, null, 0);
		Cursor c = db.rawQuery("select (select count(*) from english_chinese_basic), (select count(*) from category)", null);
		c.moveToFirst();
		assertEquals(25, c.getInt(0));
		assertEquals(5, c.getInt(1));
		db.close();
		// The service records the day it ran, so the stored value moves from today - 30 to today.
		assertEquals(today, new LbSharePref(app).getInt("update_lession_date", 0));
	}

	@Test
	public void s04AppInfoIsKeptInTheAppsTable() {
		Application app = Phone.setUp();
		Phone.launch();
		Sqlite sqlite = new Sqlite(app);
		Cursor c = sqlite.select("apps");
		// moveToFirst is false on an empty cursor, so this fails unless launch wrote a row into
		// apps.
		assertTrue(c.moveToFirst());
		assertEquals(22, c.getInt(c.getColumnIndex("id")));
		assertEquals("English Chinese Basic", c.getString(c.getColumnIndex("name")));
		ArrayList<ObjApp> apps = new ArrayList<ObjApp>();
		sqlite.convertApps(apps, c);
		assertEquals(1, apps.get(0).getStatus());
		sqlite.close();
	}

	@Test
	public void s05ExpiryCheckAtStart() {
		Application app = Phone.setUp();
		// Purchases are keyed by device id, so each payment test uses its own id and cannot see
		// another test's purchase.
		Phone.deviceId("buyer-s05");
		Phone.launch();
		assertFalse(Payment.getPaid(app));
		// The purchase is recorded after the first launch, so it is the second launch that must
		// detect it. The stored date is day/month/year of the timestamp: 2099-03-04 becomes
		// 04/03/2099.
		ReplacementServer.recordPurchase("buyer-s05", 22, "2099-03-04 05:06:07");
		Phone.launch();
		assertTrue(paid(app));
		assertEquals("04/03/2099", new LbSharePref(app).getString("expired_date"));
	}

	@Test
	public void s06ExpiryCheckOnConnectivityChange() {
		Application app = Phone.setUp();
		Phone.deviceId("buyer-s06");
		// Only the connectivity broadcast triggers the check here; no activity is launched.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Phone.settle();
		assertFalse(Payment.getPaid(app));
		ReplacementServer.recordPurchase("buyer-s06", 22, "2098-07-08 09:10:11");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Phone.settle();
		assertTrue(Payment.getPaid(app));
		assertEquals("08/07/2098", new LbSharePref(app).getString("expired_date"));
	}

	@Test
	public void s07LowStorageShowsTheOnOfflineButtonThenTheDialog() {
		// At 40 only the button shows and no DialogOnOffline is on top. At 20, launch also opens
		// the dialog.
		Phone.setUp(40);
		Activity main = Phone.launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnOnOffline_Main).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogOnOffline);
		Phone.setUp(20);
		Phone.launch();
		// A house ad may open at random after it, so the dialog is looked for among those shown.
		Dialog offline = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof DialogOnOffline) offline = dialog;
		}
		assertTrue(offline != null && offline.isShowing());
	}

	@Test
	public void s08RememberedUserIsLoggedInWithUnreadCount() {
		Application app = Phone.setUp();
		// Two messages go from user 2 to user 3 before launch. checkMsg may count older ones too,
		// hence the >= 2 check and a label compared against the server's own count.
		for (int i = 0; i < 2; i++) {
			ObjMsg msg = new ObjMsg();
			msg.setContent("hello " + i);
			assertTrue(MsgServer.sendMsg(msg, user(2), user(3), app22()));
		}
		int unread = MsgServer.checkMsg(user(3));
		// The remembered id 3 is the recipient above, so the unread label counts those messages.
		remember(app, "hoa", "hoa123", 3);
		Activity main = Phone.launch();
		assertEquals("hoa", ((TextView) main.findViewById(R.id.btnUserInfo_Main)).getText().toString());
		TextView label = (TextView) main.findViewById(R.id.tvwMsg_Main);
		assertTrue(unread >= 2 && label.isShown());
		assertEquals(unread + " Messages", label.getText().toString());
		assertTrue(signedIn("hoa"));
	}

	@Test
	public void s09BackLogsTheUserOutAtTheServer() {
		Application app = Phone.setUp();
		remember(app, "hoa", "hoa123", 3);
		Activity main = Phone.launch();
		assertTrue(signedIn("hoa"));
		// Back arrives as a down event followed by an up event. settle lets the logout request
		// reach the server before signedIn reads it back.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Phone.settle();
		assertTrue(main.isFinishing());
		assertNull(Public.myUser);
		assertFalse(signedIn("hoa"));
	}
}
