/*
 * Opens screens of the other app groups and screens nothing in this app starts, each from an
 * intent carrying the extras it reads after Phone.setUp and usually Phone.launch, and checks what
 * they draw, how they react to touch and what their menus do. The grammar reader is driven by
 * synthetic down and up events on its page image, the Menu key and its settings panels, with text
 * size and theme stored in SharePref before it opens. The listen-screen tests bind
 * MediaPlayerService through the shadow application and register media info, so the shadow player
 * reports a one-minute clip. Static fields such as Common.LANGUAGE and the table names in Time and
 * Time1 are changed for one test and restored in finally blocks, so later tests see the earlier
 * values.
 */
package vn.zenberel.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import vn.bradadex.application24.R;
import vn.zenberel.Phone;
import vn.zenberel.extra.account.AccountActivity;
import vn.zenberel.extra.adapter.ListAppAdapter;
import vn.zenberel.extra.dialog.AppDetailDialog;
import vn.zenberel.extra.discuss.DiscussTabsMain;
import vn.zenberel.extra.obj.ObjApp;
import vn.zenberel.extra.obj.ObjValue;
import vn.zenberel.extra.payment.PaymentAppActivity;
import vn.zenberel.extra.server.AppServer;
import vn.zenberel.file.Sdcard;
import vn.zenberel.obj.Common;
import vn.zenberel.service.MediaPlayerService;
import vn.zenberel.timer.Time;
import vn.zenberel.timer.Time1;
import vn.zenberel.utils.SharePref;

/**
 * K: the screens of the other app groups and those nothing starts, each opened from an intent
 * with the extras its code reads, after the app has started. Pages are drawn for real (NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherScreensTest {

	@Test
	public void cookingMainScreenOpensCookingAndFoodLessons() {
		Phone.setUp();
		Activity main = Phone.launch();
		Activity cooking = Robolectric.buildActivity(MainNauAnActivity.class,
				new Intent(main, MainNauAnActivity.class)).create().start().resume().get();
		// The messages button already carries an animation right after the screen is built.
		assertNotNull(cooking.findViewById(R.id.btnMsg_Main).getAnimation());
		Phone.settle();
		assertEquals(cooking.getString(R.string.nauanhuongdan), text(cooking, R.id.tvwLession_Main));
		assertEquals(cooking.getString(R.string.thucpham), text(cooking, R.id.tvwWords_Main));
		// The Lessons and Vocabulary buttons rewrite the static table names in Time and Time1; the
		// names are saved here and restored in the finally block.
		String lessons = Time.TABLE_LESSION;
		String categories = Time.TABLE_CATEGORY;
		try {
			assertEquals(LessionActivity.class.getName(), click(cooking, R.id.btnBaiHoc_Main));
			// After Lessons, Time.TABLE_LESSION and Time1.TABLE_CATEGORY name the cooking tables.
			assertEquals("cooking/category_cooking", Time.TABLE_LESSION + "/" + Time1.TABLE_CATEGORY);
			assertEquals(LessionActivity.class.getName(), click(cooking, R.id.btnVocalbulary_Main));
			// Vocabulary opens the same lesson list but points Time1.TABLE_LESSION and
			// Time.TABLE_CATEGORY at the food tables.
			assertEquals("food/category_food", Time1.TABLE_LESSION + "/" + Time.TABLE_CATEGORY);
		} finally {
			// The chained assignment gives both classes the values saved from Time, even when an
			// assertion above failed.
			Time.TABLE_LESSION = Time1.TABLE_LESSION = lessons;
			Time.TABLE_CATEGORY = Time1.TABLE_CATEGORY = categories;
		}
		assertEquals(PaymentAppActivity.class.getName(), click(cooking, R.id.btnBuy_Main));
	}

	@Test
	public void grammarReaderTurnsPagesAndLooksUpTheTappedWord() {
		Application app = Phone.setUp();
		PackageInfo dictionary = new PackageInfo();
		// A package with this name counts as the installed dictionary that the reader's word
		// lookup targets.
		dictionary.packageName = "vn.bradadex.application15";
		shadowOf(app.getPackageManager()).installPackage(dictionary);
		// At text size 70, lesson 1 splits into two pages.
		ContentActivityGrammar reader = grammar(app, 70);
		assertEquals("Trang 1/2", text(reader, R.id.tvwIndexOfPage_ContentActivity));
		// A drag from x 200 to 50 turns to the next page; from page 2 the same drag wraps to page
		// 1, as the following assertions show.
		swipe(reader, 200, 50);
		assertEquals("Trang 2/2", text(reader, R.id.tvwIndexOfPage_ContentActivity));
		swipe(reader, 200, 50);
		assertEquals("Trang 1/2", text(reader, R.id.tvwIndexOfPage_ContentActivity));
		// The opposite drag, from 50 to 200, also wraps: from page 1 it goes to page 2.
		swipe(reader, 50, 200);
		assertEquals("Trang 2/2", text(reader, R.id.tvwIndexOfPage_ContentActivity));
		swipe(reader, 50, 200);

		int language = Common.LANGUAGE;
		Common.LANGUAGE = 1; // as the grammar apps (application7) configure it
		try {
			// Two taps without movement near the page's top-left corner; after them the next
			// started activity must be the dictionary's Translate screen with the word Hello.
			swipe(reader, 12, 12);
			swipe(reader, 12, 12);
		} finally {
			Common.LANGUAGE = language;
		}
		Intent lookup = shadowOf(reader).getNextStartedActivity();
		assertEquals("vn.bradadex.dictionary.integrated.Translate", lookup.getComponent().getClassName());
		assertEquals("Hello", lookup.getStringExtra("word"));
	}

	/** At size 60 the first page of lesson 11 ends on "some", with nothing after it; a tap there looks it up. */
	@Test
	public void grammarReaderLooksUpTheLastWordOfAPage() {
		Application app = Phone.setUp();
		ListenScreenTest.installDictionary(app);
		// The dictionary lookup is enabled and size 60 is fixed before the reader opens, because
		// the page split depends on the size.
		new SharePref(app).set("rundictionary", true);
		new SharePref(app).set("key_textsize", 60);
		ContentActivityGrammar reader = (ContentActivityGrammar) Phone.open(
				new Intent(Phone.launch(), ContentActivityGrammar.class).putExtra("id", 11));
		View page = reader.findViewById(R.id.imgContent_ContentActivity);
		int language = Common.LANGUAGE;
		try {
			Common.LANGUAGE = 1;
			// Down and up at the page's bottom-right pixel, past the end of the last word, must
			// still resolve to that word.
			swipe(reader, page.getWidth() - 1, page.getWidth() - 1, page.getHeight() - 1);
			assertEquals("some", shadowOf(reader).getNextStartedActivity().getStringExtra("word"));
			Common.LANGUAGE = 2; // Chinese splitting, as the Chinese apps configure it
			swipe(reader, page.getWidth() - 1, page.getWidth() - 1, page.getHeight() - 1);
			// With LANGUAGE 2 the word extra becomes a list of the word's endings, each one
			// character longer, from its last letter up to the whole word.
			assertEquals("[e, me, ome, some]",
					shadowOf(reader).getNextStartedActivity().getStringArrayListExtra("word").toString());
		} finally {
			Common.LANGUAGE = language;
		}
	}

	@Test
	public void grammarReaderTextSizeResplitsThePages() {
		Application app = Phone.setUp();
		ContentActivityGrammar reader = grammar(app, 70);
		// The reader starts on page 2, so the test also checks that once the text fits on one page
		// the indicator reads page 1 of 1.
		swipe(reader, 200, 50);
		assertEquals("Trang 2/2", text(reader, R.id.tvwIndexOfPage_ContentActivity));
		// Panel 0 holds the text-size buttons.
		panel(reader, 0);
		// The size drops one click at a time until the text fits on one page; the stored size must
		// end below 70, and the size label must show that same number.
		while (text(reader, R.id.tvwIndexOfPage_ContentActivity).endsWith("/2"))
			reader.findViewById(R.id.btnSubSize_ContentActivity).performClick();
		assertEquals("Trang 1/1", text(reader, R.id.tvwIndexOfPage_ContentActivity));
		int size = new SharePref(reader).getInt("key_textsize", 0);
		assertTrue(size < 70);
		assertEquals(reader.getString(R.string.textsize) + " " + size,
				text(reader, R.id.tvwShowTextSize_ContentActivity));
	}

	@Test
	public void grammarReaderThemeRepaintsThePage() {
		Application app = Phone.setUp();
		ContentActivityGrammar reader = grammar(app, 20);
		panel(reader, 1);
		GridView themes = (GridView) reader.findViewById(R.id.grdTheme_ContentActivity);
		// The theme grid draws six rows.
		assertEquals(6, themes.getChildCount());
		// Tapping the select image of theme 3 stores 3 as key_theme, checks only that row, and
		// repaints the page bitmap so its top-left pixel has theme 3's background color from the
		// static listTheme.
		themes.getChildAt(3).findViewById(R.id.imgSelect_ThemeRow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, new SharePref(reader).getInt("key_theme", 0));
		assertTrue(((CheckBox) themes.getChildAt(3).findViewById(R.id.cbChecked_ThemeRow)).isChecked());
		assertFalse(((CheckBox) themes.getChildAt(0).findViewById(R.id.cbChecked_ThemeRow)).isChecked());
		ImageView page = (ImageView) reader.findViewById(R.id.imgContent_ContentActivity);
		assertEquals(ContentActivityGrammar.listTheme.get(3).getBgColor(),
				((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0));
	}

	/** A theme and a text size chosen while the lesson still loads apply to its first page. */
	@Test
	public void grammarReaderTakesThemeAndTextSizeWhileLoading() {
		Application app = Phone.setUp();
		new SharePref(app).set("key_textsize", 70);
		Intent intent = new Intent(Phone.launch(), ContentActivityGrammar.class).putExtra("id", 1);
		// Only create() has run, so the theme and size changes below happen before start and
		// resume, while the lesson is still loading.
		ActivityController<ContentActivityGrammar> created = Robolectric.buildActivity(ContentActivityGrammar.class, intent).create();
		ContentActivityGrammar reader = created.get();
		GridView themes = (GridView) reader.findViewById(R.id.grdTheme_ContentActivity);
		// The grid has no laid-out children yet, so the row is built straight from its adapter and
		// clicked.
		themes.getAdapter().getView(3, null, themes).findViewById(R.id.imgSelect_ThemeRow).performClick();
		// One click on the smaller-size button lowers the stored 70 to 69, and the first page must
		// be drawn with that size and theme 3.
		reader.findViewById(R.id.btnSubSize_ContentActivity).performClick();
		created.start().resume().visible();
		Phone.settle();
		assertTrue(text(reader, R.id.tvwIndexOfPage_ContentActivity).startsWith("Trang 1/"));
		assertEquals(69, new SharePref(reader).getInt("key_textsize", 0));
		ImageView page = (ImageView) reader.findViewById(R.id.imgContent_ContentActivity);
		assertEquals(ContentActivityGrammar.listTheme.get(3).getBgColor(),
				((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void articleViewerShowsTheLessonAndItsMenu() {
		Phone.setUp();
		Activity list = lessons();
		// The title shown comes from the title extra, and the WebView's HTML from lesson 1's
		// content.
		Activity article = Phone.open(new Intent(list, ContentActivityCooking.class).putExtra("id", 1)
				.putExtra("title", "Saying hello"));
		assertEquals("Saying hello", text(article, R.id.tvwTitle_ContentActivity1));
		WebView page = (WebView) article.findViewById(R.id.wvwContent_ContentActivity1);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>Good morning.</p>"));

		// menu taps Favorite, which adds lesson 1 to the static favorite ids, and returns every
		// item title in order.
		assertEquals("[Favorite, Discuss, Download audio, Video]",
				menu(article, R.id.btnAction_ContentActivity1, R.string.favorite).toString());
		assertTrue(LessionActivity.arrFavoriteId.contains(1));
		menu(article, R.id.btnAction_ContentActivity1, R.string.discuss);
		assertEquals(DiscussTabsMain.class.getName(),
				shadowOf(article).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chineseListenScreenPlaysTheLesson() {
		Application app = Phone.setUp();
		// Binding to MediaPlayerService returns the binder of a service Robolectric has built, so
		// the screen drives a real service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
				Robolectric.setupService(MediaPlayerService.class).onBind(null));
		Activity list = lessons();
		// The lesson 2 audio source is registered as 60000 ms long with no preparation delay, so
		// the shadow player prepares it and the time label reads 00:00/01:00.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://androidapp.vendor.example/english_chinese_basic/audio/lesson2.mp3"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity china = Phone.open(new Intent(list, ChinaActivity.class).putExtra("id", 2));
		assertEquals("Introducing yourself", text(china, R.id.tvwName_ListenChina));
		china.findViewById(R.id.btnListen_ListenChina).performClick();
		Phone.settle();
		assertTrue(((ToggleButton) china.findViewById(R.id.btnListen_ListenChina)).isChecked());
		assertEquals("00:00/01:00", text(china, R.id.tvwTime_ListenChina));
		NotificationManager notifications = (NotificationManager) china.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the player's notification is checked: a house ad may post one of its own at random.
		assertNotNull(shadowOf(notifications).getNotification(MediaPlayerService.FM_NOTIFICATION_ID));

		// Favorite on this screen adds id 2.
		menu(china, R.id.btnAction_ListenChina, R.string.favorite);
		assertTrue(LessionActivity.arrFavoriteId.contains(2));
		// Stop must uncheck Listen and remove the player's notification.
		china.findViewById(R.id.btnStop_ListenChina).performClick();
		assertFalse(((ToggleButton) china.findViewById(R.id.btnListen_ListenChina)).isChecked());
		assertNull(shadowOf(notifications).getNotification(MediaPlayerService.FM_NOTIFICATION_ID));
	}

	/** Reopened while it plays, the screen attaches to the player once the service connects. */
	@Test
	public void chineseListenScreenAttachesWhenTheServiceConnects() {
		Application app = Phone.setUp();
		// A reference to the service is kept so the test can later check that its player is still
		// playing.
		MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
		ComponentName name = new ComponentName(app, MediaPlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
		Activity list = lessons();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://androidapp.vendor.example/english_chinese_basic/audio/lesson2.mp3"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity china = Phone.open(new Intent(list, ChinaActivity.class).putExtra("id", 2));
		china.findViewById(R.id.btnListen_ListenChina).performClick();
		Phone.settle();
		// Back is sent while the clip plays; the service instance is still the one bound earlier.
		china.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// From here bindService for this component fails, so the reopened screen cannot connect on
		// its own; the test delivers the connection by hand below.
		shadowOf(app).declareComponentUnbindable(name);
		ChinaActivity again = (ChinaActivity) Phone.open(new Intent(list, ChinaActivity.class).putExtra("id", 2));
		again.findViewById(R.id.btnListen_ListenChina).performClick();
		// The connection arrives only after Listen is pressed; afterwards Listen must be checked,
		// the repeat seek bar enabled, and the service's player still playing.
		again.MPServiceConnection.onServiceConnected(name, service.onBind(null));
		Phone.settle();
		assertTrue(((ToggleButton) again.findViewById(R.id.btnListen_ListenChina)).isChecked());
		assertTrue(again.findViewById(R.id.skbRepeat_ListenChina).isEnabled());
		assertTrue(service.getMplayer().isPlaying());
	}

	/** Offline, the Chinese listen screen plays the lesson's audio from the SD card. */
	@Test
	public void chineseListenScreenPlaysTheDownloadedAudioOffline() {
		Application app = Phone.setUp();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
				Robolectric.setupService(MediaPlayerService.class).onBind(null));
		Activity china = Phone.open(new Intent(lessons(), ChinaActivity.class).putExtra("id", 2));
		// Download audio starts a download, which ListenScreenTest runs; the path registered next
		// is the file in the audio folder the screen is expected to play.
		menu(china, R.id.btnAction_ListenChina, R.string.download_audio);
		ListenScreenTest.runService(ListenScreenTest.download(china));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Sdcard.getPath(Common.AUDIO_FOLDER) + "/audio2.mp3"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The network is cut before Listen, so playback has to use the local file registered
		// above.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		china.findViewById(R.id.btnListen_ListenChina).performClick();
		Phone.settle();
		assertTrue(((ToggleButton) china.findViewById(R.id.btnListen_ListenChina)).isChecked());
		assertEquals("00:00/01:00", text(china, R.id.tvwTime_ListenChina));
	}

	@Test
	public void accountScreenOpensEmpty() {
		Phone.setUp();
		Activity account = Phone.open(new Intent(Phone.launch(), AccountActivity.class));
		assertFalse(account.isFinishing());
		// The account screen stays open but adds no views to its content frame.
		assertEquals(0, ((ViewGroup) account.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void appListAndDetailShowTheServersApps() {
		Phone.setUp();
		Activity main = Phone.launch();
		ArrayList<ObjValue> query = new ArrayList<ObjValue>();
		query.add(new ObjValue("status", "1"));
		// A query with the single pair status and 1 goes to AppServer.select; row 0 of the result
		// must name this app, and its install button must open this app's store page.
		ArrayList<ObjApp> apps = AppServer.select(query);
		ListView list = new ListView(main);
		list.setAdapter(new ListAppAdapter(main, apps));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("English Chinese Basic", ((TextView) row.findViewById(vn.zenberel.extra.R.id.tvwName_LsvApp_RowItem))
				.getText().toString());
		row.findViewById(vn.zenberel.extra.R.id.btnInstall_LsvApp_RowItem).performClick();
		assertEquals("market://details?id=vn.bradadex.application24",
				shadowOf(main).getNextStartedActivity().getDataString());

		// Collects presses from the dialog's listener; Setup must call onOk exactly once before
		// Close dismisses the dialog.
		final List<String> pressed = new ArrayList<String>();
		new AppDetailDialog(main, apps.get(0), new AppDetailDialog.ReadyListener() {
			public void onOk() {
				pressed.add("ok");
			}
		}).show();
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("Everyday English sentences with Chinese translations.",
				((TextView) detail.findViewById(vn.zenberel.extra.R.id.tvwDecrip_AddDetailDialog)).getText().toString());
		detail.findViewById(vn.zenberel.extra.R.id.btnSetup_AddDetailDialog).performClick();
		assertEquals("[ok]", pressed.toString());
		detail.findViewById(vn.zenberel.extra.R.id.btnClose_AddDetailDialog).performClick();
		assertFalse(detail.isShowing());
	}

	/** The grammar reader on lesson 1 at a text size the user chose earlier. */
	private static ContentActivityGrammar grammar(Application app, int textSize) {
		// Stored before launch, so the reader opens lesson 1 already at this size.
		new SharePref(app).set("key_textsize", textSize);
		Activity main = Phone.launch();
		return (ContentActivityGrammar) Phone.open(new Intent(main, ContentActivityGrammar.class).putExtra("id", 1));
	}

	/** Opens the lesson list from the main screen's Lessons button. */
	private static Activity lessons() {
		Activity main = Phone.launch();
		main.findViewById(R.id.btnBaiHoc_Main).performClick();
		// The list activity from the Lessons click serves as the context that lesson-screen
		// intents are built from.
		return Phone.open(shadowOf(main).getNextStartedActivity());
	}

	/** Opens the reader's control panel with the Menu key and then its panel number n. */
	private static void panel(ContentActivityGrammar reader, int n) {
		// The Menu key shows the panel table; its ToggleButtons are the panel tabs, and n indexes
		// them in the order the walk in toggles finds them.
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		toggles(reader.findViewById(R.id.lltTable_ContentActivity), new ArrayList<ToggleButton>()).get(n).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen's action menu, taps the item titled title; returns all titles. */
	private static List<String> menu(Activity a, int button, int title) {
		a.findViewById(button).performClick();
		// The items come from the latest popup window the application shadow recorded, under the
		// extra library's tracks container.
		ViewGroup items = (ViewGroup) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(vn.zenberel.extra.R.id.tracks);
		List<String> titles = new ArrayList<String>();
		View chosen = null;
		for (int i = 0; i < items.getChildCount(); i++) {
			titles.add(((TextView) items.getChildAt(i).findViewById(vn.zenberel.extra.R.id.tv_title)).getText().toString());
			if (titles.get(i).equals(a.getString(title)))
				chosen = items.getChildAt(i);
		}
		// If no title matches, chosen stays null and this call throws a NullPointerException.
		chosen.performClick();
		Phone.settle();
		return titles;
	}

	private static String click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Returns the class name of the activity the click started; throws if nothing started.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A finger put down at x and lifted at toX, near the top of the reader's page. */
	private static void swipe(ContentActivityGrammar reader, float x, float toX) {
		swipe(reader, x, toX, 12);
	}

	/** A finger put down at x and lifted at toX, at height y on the reader's page. */
	private static void swipe(ContentActivityGrammar reader, float x, float toX, float y) {
		// Both events share one down time and the up comes 50 ms later at toX, so equal x and toX
		// give a touch with no horizontal movement.
		long now = SystemClock.uptimeMillis();
		View page = reader.findViewById(R.id.imgContent_ContentActivity);
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, y, 0));
		// Idling lets page turns and started lookups finish before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the tree depth first and appends ToggleButtons to found in child order; it returns the
	 * same list it was given.
	 */
	private static List<ToggleButton> toggles(View view, List<ToggleButton> found) {
		if (view instanceof ToggleButton)
			found.add((ToggleButton) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				toggles(((ViewGroup) view).getChildAt(i), found);
		return found;
	}
}
