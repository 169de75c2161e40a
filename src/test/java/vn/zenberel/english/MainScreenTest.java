/*
 * Drives each control of the main screen of a freshly launched app under Robolectric and checks
 * what it starts, shows or changes. Every test starts from launch(), which clears the static
 * Public.myUser and then sets up and launches through Phone, so a user left by an earlier test
 * never carries over. The helpers click a view and drain the main looper, take the next started
 * intent, open it through Phone.open, read the latest custom toast, or cut the network by giving
 * the connectivity shadow no active network. Tests that need a signed-in user call logIn, which
 * stores an account and relaunches, so later helpers act on the new screen.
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
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.bradadex.application24.R;
import vn.zenberel.Phone;
import vn.zenberel.extra.account.LoginActivity;
import vn.zenberel.extra.account.UpdateActivity;
import vn.zenberel.extra.dialog.ConfirmDialog;
import vn.zenberel.extra.dialog.DialogAbout;
import vn.zenberel.extra.discuss.DiscussTabsMain;
import vn.zenberel.extra.discuss.MsgTabsMain;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.payment.PaymentAppActivity;
import vn.zenberel.extra.video.VideoPlayer;
import vn.zenberel.obj.Common;
import vn.zenberel.utils.DialogIdioms;
import vn.zenberel.utils.DialogOnOffline;
import vn.zenberel.utils.SharePref;

/** Main-screen jobs M01-M15: each control of MainEnglishActivity on a launched app. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The Application from Phone.setUp; tests use it for system services, the package manager and
	 * preferences.
	 */
	private Application app;
	/**
	 * Reassigned by logIn and by tests that relaunch, so the helpers always act on the most
	 * recently launched screen.
	 */
	private Activity main;

	@Before
	public void launch() {
		// Reset first because the field is static and outlives a test; m06 checks that it returns
		// to null on logout.
		Public.myUser = null;
		app = Phone.setUp();
		main = Phone.launch();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, so started intents, toasts and
		// dialogs exist before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the main screen started; null if none. */
	private Intent started() {
		// Robolectric removes the intent it returns, so a second call gives the next one or null;
		// m09 relies on this to prove nothing started offline.
		return shadowOf(main).getNextStartedActivity();
	}

	private void assertStarted(Class<?> type) {
		Intent intent = started();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Opening the target proves it starts without finishing itself at once, beyond the intent
		// merely naming the right class.
		assertFalse(Phone.open(intent).isFinishing());
	}

	private String toast() {
		// The app shows a custom toast layout from the extra library, so the text is read from its
		// own TextView and not from a plain toast message.
		return ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(vn.zenberel.extra.R.id.tvwText_CustomToast)).getText().toString();
	}

	private void offline() {
		// With no active network info, every connectivity check for the rest of the test sees the
		// device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void logIn() {
		StartupJobsTest.remember(app, "hoa", "hoa123", 3);
		// Relaunching builds a new main screen after the account is stored, and this replaces the
		// one launch() made.
		main = Phone.launch();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void m01LessonsOpenTheLessonList() {
		click(R.id.btnBaiHoc_Main);
		Intent intent = started();
		assertEquals(LessionActivity.class.getName(), intent.getComponent().getClassName());
		LessionActivity list = (LessionActivity) Phone.open(intent);
		// Opening the list also proves it loaded more than one lesson row.
		assertTrue(list.getListAdapter().getCount() > 1);
	}

	@Test
	public void m01WithoutDatabaseAndNetworkAToastShows() {
		// The network is cut before the click; no activity may start and only the offline toast
		// appears.
		offline();
		click(R.id.btnBaiHoc_Main);
		assertNull(started());
		assertEquals("No Internet connection", toast());
	}

	@Test
	public void m02VocabularyOpensTheDictionaryApp() {
		PackageInfo dictionary = new PackageInfo();
		// Installing a package with this name makes the dictionary count as present; the intent
		// must target its Vocabulary class with the dictionary file and the app color as extras.
		dictionary.packageName = "vn.zenberel.dictionary";
		shadowOf(app.getPackageManager()).installPackage(dictionary);
		click(R.id.btnVocalbulary_Main);
		Intent intent = started();
		assertEquals("vn.zenberel.dictionary.integrated.Vocabulary", intent.getComponent().getClassName());
		assertEquals("en_cn_s.db", intent.getStringExtra("dic_name"));
		assertEquals(Common.APP_COLOR, intent.getIntExtra("colotbgtitle", 0));
	}

	@Test
	public void m02WithoutDictionaryAppTheInstallPromptShows() {
		// No dictionary package is installed here, so the click must show the install
		// ConfirmDialog and start nothing.
		click(R.id.btnVocalbulary_Main);
		assertNull(started());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Presses Next on the idioms strip up to the last idiom of the first page, then on to idiom `to`. */
	private ViewPager idiomsTo(int to) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.par_Main);
		// The strip starts with 100 items, so this clicks Next until the last one, item 99.
		while (pager.getCurrentItem() < 99)
			click(R.id.btnNext_Main);
		// After settling, the strip holds 110 items, as m03 checks, so Next can move past item 99.
		Phone.settle();
		// From item 99 this makes to minus 99 more clicks; idiomsTo(104) clicks five more times.
		for (int i = 99; i < to; i++)
			click(R.id.btnNext_Main);
		return pager;
	}

	@Test
	public void m03IdiomsStripPagesWithPrevAndNext() {
		ViewPager pager = (ViewPager) main.findViewById(R.id.par_Main);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(100, pager.getAdapter().getCount());
		// The check is relative because the item shown on launch is whatever the pager starts on.
		int at = pager.getCurrentItem();
		click(R.id.btnNext_Main);
		assertEquals(at + 1, pager.getCurrentItem());
		// Reaching the end makes the strip grow from 100 to 110 items; Prev then steps back over
		// the old end, from 100 to 99.
		idiomsTo(100);
		assertEquals(110, pager.getAdapter().getCount());
		assertEquals(100, pager.getCurrentItem());
		click(R.id.btnPrev_Main);
		assertEquals(99, pager.getCurrentItem());
	}

	@Test
	public void m04TappingAnIdiomOpensItsDialog() {
		ViewPager pager = idiomsTo(104);
		// Child 0 is the first page view attached to the pager, not always item 104; the test
		// therefore checks only that the dialog opens at 103 or later and shows this sentence.
		TextView sentence = (TextView) pager.getChildAt(0).findViewById(R.id.tvwSent_IdiomRow);
		sentence.performClick();
		Phone.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogIdioms);
		ViewPager items = (ViewPager) dialog.findViewById(R.id.parItems_DialogIdioms);
		assertTrue(items.getCurrentItem() >= 103);
		assertEquals("idioms", ((TextView) dialog.findViewById(R.id.tvwCategory_DialogIdioms)).getText().toString());
		boolean shown = false;
		// The test passes if any attached dialog page shows the tapped sentence.
		for (int i = 0; i < items.getChildCount(); i++)
			shown |= sentence.getText().equals(((TextView) items.getChildAt(i).findViewById(R.id.tvwSent_IdiomDialogRow)).getText());
		assertTrue(shown);
		// Next is clicked until item 109, the last of the 110 items, and the test settles before
		// the final check; Prev then moves one step back.
		while (items.getCurrentItem() < 109)
			dialog.findViewById(R.id.btnNext_DialogIdioms).performClick();
		Phone.settle();
		assertEquals(109, items.getCurrentItem());
		dialog.findViewById(R.id.btnPrev_DialogIdioms).performClick();
		assertEquals(108, items.getCurrentItem());
		dialog.findViewById(R.id.btnClose_DialogIdioms).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void m05LoginOpensTheLoginScreen() {
		click(R.id.btnLogin_Main);
		assertStarted(LoginActivity.class);
	}

	@Test
	public void m06LogoutShowsLoginAgain() {
		logIn();
		// After logIn the user button shows the stored user name.
		assertEquals("hoa", text(R.id.btnUserInfo_Main));
		click(R.id.btnLogout_main);
		assertNull(Public.myUser);
		// Child 0 of the user flipper is the logged-out view.
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.vfUser_Main)).getDisplayedChild());
		// Logout clears Public.myUser, yet StartupJobsTest.signedIn must still report the same
		// name as signed in.
		assertTrue(StartupJobsTest.signedIn("hoa"));
	}

	@Test
	public void m07UserNameOpensTheProfile() {
		logIn();
		click(R.id.btnUserInfo_Main);
		assertStarted(UpdateActivity.class);
	}

	@Test
	public void m08BuyOpensThePaymentScreen() {
		click(R.id.btnBuy_Main);
		assertStarted(PaymentAppActivity.class);
	}

	@Test
	public void m09DiscussOpensTheBoardOrToastsOffline() {
		click(R.id.btnDiscuss_Main);
		// Opening the board from the main screen sets the shared content id to -1 before the board
		// starts.
		assertEquals(-1, Public.appContent.getContent_id());
		assertStarted(DiscussTabsMain.class);
		// The same button is pressed again with the network cut; its offline toast text differs
		// from the one m01 expects.
		offline();
		click(R.id.btnDiscuss_Main);
		assertNull(started());
		assertEquals("Not connected to the network", toast());
	}

	@Test
	public void m10MessagesOpenTheInbox() {
		logIn();
		click(R.id.btnMsg_Main);
		// Settling lets the progress bar go back to hidden once the inbox has been started.
		Phone.settle();
		assertEquals(View.GONE, main.findViewById(R.id.prbMsg_Main).getVisibility());
		assertStarted(MsgTabsMain.class);
	}

	@Test
	public void m11MoreAppsSearchesThePublishersApps() {
		click(R.id.btnMoreApps_Main);
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:Zenberel", intent.getDataString());
	}

	@Test
	public void m12ShareSendsTheStoreLink() {
		click(R.id.btnShare_Main);
		// Share starts a chooser, and the real send intent travels inside it as EXTRA_INTENT.
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=vn.bradadex.application24"));
	}

	@Test
	public void m13OnlineModeRelaunchesWithLessonsFromTheServer() {
		// Running the started services leaves an offline lesson database, which the next assertion
		// checks exists.
		StartupJobsTest.runStartedServices(app);
		assertTrue(new LessionUtil(main, Common.DATABASE_NAME).getDatabaseOffline() != null);
		// Set up again with argument 40 and relaunch, so the dialog acts on a fresh main screen.
		Phone.setUp(40);
		main = Phone.launch();
		click(R.id.btnOnOffline_Main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogOnOffline);
		dialog.findViewById(R.id.tbOnline_DialogOnOffline).performClick();
		// Choosing online finishes the current main screen and stores use_online as true.
		assertTrue(main.isFinishing());
		assertTrue(new SharePref(app).getBoolean("use_online"));
		Intent intent = started();
		Activity next = null;
		// Each opened activity may start another, so the chain is followed until none remain; the
		// last one must be a new main screen with no offline database and 20 lessons from the
		// server.
		while (intent != null) {
			next = Phone.open(intent);
			intent = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(MainEnglishActivity.class, next.getClass());
		assertNull(new LessionUtil(next, Common.DATABASE_NAME).getDatabaseOffline());
		assertEquals(20, StartupJobsTest.lessons(next));
	}

	@Test
	public void m14GuideShowsThePageAndItsVideo() throws Exception {
		click(R.id.btnTutorial_Main);
		Intent intent = started();
		Activity guide = Phone.open(intent);
		assertEquals(UserGuideActivity.class, guide.getClass());
		WebView page = (WebView) guide.findViewById(R.id.wvwContent_UserGuide);
		assertEquals("file:///android_asset/userguide.html", shadowOf(page).getLastLoadedUrl());
		// AssetManager.open throws if userguide.html is not packaged, so this proves the page the
		// WebView loaded exists.
		guide.getAssets().open("userguide.html").close();
		guide.findViewById(R.id.btnVideo_UserGuide).performClick();
		Intent video = shadowOf(guide).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
		// The clip is downloaded from the video_path extra; bytes 4 to 7 must read ftyp, the box
		// type that opens an MP4-family file.
		byte[] clip = new URL(video.getStringExtra("video_path")).openStream().readAllBytes();
		assertEquals("ftyp", new String(clip, 4, 4, "US-ASCII"));
		guide.findViewById(R.id.btnBack_UserGuide).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void m15AboutShowsAndClosesOnTap() {
		click(R.id.btnAbout_Main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogAbout);
		assertTrue(dialog.isShowing());
		// Tapping the dialog's outer frame, not a button, must dismiss it.
		dialog.findViewById(vn.zenberel.extra.R.id.fltFrame_AboutDialog).performClick();
		assertFalse(dialog.isShowing());
	}
}
