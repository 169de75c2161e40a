/*
 * Drives the lesson list screen through real taps under Robolectric, checking what its adapter
 * shows. openList binds the player service, launches the main screen and, in offline mode, runs
 * the database download service until its file exists, then opens the list from the Lessons
 * button. The helpers search and click act on widgets and then settle the looper so background
 * loads finish before anything is read. titles, row and text rebuild each adapter row to read its
 * fields. open taps a row and returns the listen screen it started, and ListenScreenTest reuses
 * openList and open.
 */
package vn.zenberel.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import vn.bradadex.application24.R;
import vn.zenberel.Phone;
import vn.zenberel.extra.customview.PopupSpinnerView;
import vn.zenberel.extra.file.LbDownloadFileService;
import vn.zenberel.obj.Common;
import vn.zenberel.service.MediaPlayerService;

/** The lesson list (jobs L01-L06), reached from the main screen's Lessons button. */
@RunWith(RobolectricTestRunner.class)
public class LessonListTest {

	/** L01 offline: the database the app downloads at its start, newest first, 20 a page. */
	@Test
	public void browsesTheDownloadedDatabaseInPagesOfTwenty() {
		Phone.setUp();
		LessionActivity list = openList(false);
		// In offline mode the list reads a local database file, whose path ends with the
		// downloaded database's name.
		assertTrue(new LessionUtil(list, Common.DATABASE_NAME).getDatabaseOffline().endsWith("english_chinese_basic.db"));
		assertBrowses(list);
	}

	/** L01 online: the same pages from the lesson server. */
	@Test
	public void browsesTheLessonServerInOnlineMode() {
		Phone.setUp();
		LessionActivity list = openList(true);
		// In online mode there is no local database path, so the same rows must come from the
		// lesson server.
		assertNull(new LessionUtil(list, Common.DATABASE_NAME).getDatabaseOffline());
		assertBrowses(list);
	}

	/**
	 * Shared by both modes, so each data source must give the same pages: 20 rows first, and 5
	 * more once the last row is reached, 25 lessons in all.
	 */
	private static void assertBrowses(LessionActivity list) {
		List<String> titles = titles(list);
		assertEquals(20, titles.size());
		assertEquals("Returning things", titles.get(0));
		assertEquals("Counting to ten", titles.get(19));
		// A row's description joins the lesson's category and update fields in this exact format,
		// including the double space after the comma.
		assertEquals("Category: Shopping,  Update: 2026-02-22", text(row(list, 0), R.id.txtDescription_LessionItem));
		ListView lv = list.getListView();
		// Selecting row 19, the last of the first page, is what makes the list ask for the next
		// page; settle lets that load finish before counting.
		lv.setSelection(19);
		Phone.settle();
		titles = titles(list);
		assertEquals(25, titles.size());
		assertEquals("Saying hello", titles.get(24));
		// The back button closes the list screen.
		list.findViewById(R.id.btnBack_LesstionActivity).performClick();
		assertTrue(list.isFinishing());
	}

	/** L02: the search bar finds lessons by title. */
	@Test
	public void searchesByTitle() {
		Phone.setUp();
		LessionActivity list = openList(false);
		// The search toggle opens the bar that holds the search box and its button, so it is
		// tapped before typing.
		click(list, R.id.tbSearch_LesstionActivity);
		search(list, "at the");
		// The matches keep the list's own order rather than an alphabetical one.
		assertEquals(Arrays.asList("At the supermarket", "At the market", "At the hotel", "At the airport", "At the restaurant"), titles(list));
		search(list, "nothing like it");
		// A search with no match empties the list and shows the not-found message in the screen's
		// message view.
		assertEquals(0, titles(list).size());
		assertEquals(list.getString(R.string.notfinds), text(list.getWindow().getDecorView(), R.id.tvwMess_LesstionActivity));
	}

	/** L03: the recogniser's answer fills the search box; without a recogniser a toast says so. */
	@Test
	public void voiceFillsTheSearchBox() {
		Application app = Phone.setUp();
		// Registering an activity with a speech-recognition filter and the default category lets
		// the package manager resolve the voice intent, so the voice button is enabled.
		ComponentName recogniser = new ComponentName("com.example.speech", "com.example.speech.Recognise");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(recogniser);
		IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(recogniser, filter);
		LessionActivity list = openList(false);
		click(list, R.id.tbSearch_LesstionActivity);
		assertTrue(list.findViewById(R.id.ibtVoice_LesstionActivity).isEnabled());
		click(list, R.id.ibtVoice_LesstionActivity);
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		// The recogniser returns candidates in order, and only the first one goes into the search
		// box.
		Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("colours", "collars")));
		shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, said);
		assertEquals("colours", ((EditText) list.findViewById(R.id.edtSearch_LesstionActivity)).getText().toString());
		// The filled box is searched only when the search button is pressed.
		click(list, R.id.btnTranslate_LesstionActivity);
		assertEquals(Arrays.asList("Colours"), titles(list));
	}

	/** L03 on a phone without a recogniser. */
	@Test
	public void voiceWithoutRecogniserShowsAToast() {
		Application app = Phone.setUp();
		LessionActivity list = openList(false);
		// checkActivities(true) makes starting an unresolvable activity throw, which is the path
		// where the app shows its toast.
		shadowOf(app).checkActivities(true);
		click(list, R.id.tbSearch_LesstionActivity);
		click(list, R.id.ibtVoice_LesstionActivity);
		assertEquals(list.getString(R.string.dont_support_this_function),
				text(ShadowToast.getLatestToast().getView(), vn.zenberel.extra.R.id.tvwText_CustomToast));
	}

	/** L04: the category spinner filters the list. */
	@Test
	public void filtersByCategory() {
		Phone.setUp();
		LessionActivity list = openList(false);
		PopupSpinnerView spinner = (PopupSpinnerView) list.findViewById(R.id.psvCategory_LessionsActivity);
		// The spinner starts on the "all" entry, which lists every category.
		assertEquals(list.getString(R.string.all), spinner.getText().toString());
		spinner.performClick();
		ListView popup = spinner.getLv();
		assertEquals("Numbers", popup.getAdapter().getItem(3));
		// Item 3 of the spinner's popup is the Numbers category, and its position is what the list
		// filters by.
		popup.performItemClick(null, 3, 3);
		Phone.settle();
		assertEquals("Numbers", spinner.getText().toString());
		assertEquals(Arrays.asList("Dates", "Telling the time", "Telephone numbers", "Telling your age", "Counting to ten"), titles(list));
		spinner.performClick();
		// Position 0 is "all", which restores the unfiltered first page of 20 rows.
		popup.performItemClick(null, 0, 0);
		Phone.settle();
		assertEquals(20, titles(list).size());
	}

	/** L02: a search after another as long as a page pages on to its end. */
	@Test
	public void aSearchAfterAnotherPagesOnToItsEnd() {
		Phone.setUp();
		LessionActivity list = openList(false);
		click(list, R.id.tbSearch_LesstionActivity);
		// A search for "t" fills one page, and scrolling to its last row adds no rows, so the
		// count stays at 20.
		search(list, "t");
		list.getListView().setSelection(19);
		Phone.settle();
		assertEquals(20, titles(list).size());
		// An empty search goes back to the full list, and paging must still work after it and
		// reach all 25 rows.
		search(list, "");
		list.getListView().setSelection(19);
		Phone.settle();
		assertEquals(25, titles(list).size());
	}

	/** L04: a search made while a category still loads is the list shown. */
	@Test
	public void aSearchMadeWhileACategoryLoadsIsShown() throws InterruptedException {
		Phone.setUp();
		LessionActivity list = openList(false);
		click(list, R.id.tbSearch_LesstionActivity);
		PopupSpinnerView spinner = (PopupSpinnerView) list.findViewById(R.id.psvCategory_LessionsActivity);
		spinner.performClick();
		spinner.getLv().performItemClick(null, 3, 3);
		// The pause lets the category load start on its own thread, so the search races it; the
		// search result must be the list left shown.
		Thread.sleep(300);
		search(list, "at the");
		assertEquals(Arrays.asList("At the supermarket", "At the market", "At the hotel", "At the airport", "At the restaurant"), titles(list));
	}

	/** L05: the control panel (Menu key) lists the favourites and the history; unchecking goes back to all. */
	@Test
	public void controlPanelListsFavoritesAndHistory() {
		Phone.setUp();
		LessionActivity list = openList(false);
		// Row 2 is marked favourite from the lesson's menu, then row 0 is opened, so the history
		// holds both lessons with row 0's lesson first.
		ListenActivity listen = open(list, 2);
		ListenScreenTest.menu(listen, R.string.favorite);
		listen.finish();
		open(list, 0).finish();
		// The Menu key opens the control panel.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Phone.settle();
		assertEquals(View.VISIBLE, list.findViewById(R.id.lltControlPanel_LesstionActivity).getVisibility());
		assertEquals(Arrays.asList("Colours"), panel(list, R.string.favorite));
		assertEquals(Arrays.asList("Returning things", "Colours"), panel(list, R.string.history));
		// Tapping the history toggle again unchecks it, which brings back the full first page of
		// 20 rows.
		assertEquals(20, panel(list, R.string.history).size());
	}

	/** L06: a row opens its lesson, and the history keeps the latest first, without repeats. */
	@Test
	public void opensALessonAndKeepsItInTheHistory() {
		Application app = Phone.setUp();
		LessionActivity list = openList(false);
		ListenActivity listen = open(list, 2);
		String text = ((TextView) listen.findViewById(R.id.txtContent_ListenActivity)).getText().toString();
		assertTrue(text, text.startsWith("Colours") && text.contains("I like the red one."));
		listen.finish();
		open(list, 0).finish();
		open(list, 2).finish();
		// The history is stored as lesson ids, each followed by ';'. Reopening row 2 moves its id
		// to the front instead of adding it twice, so two ids remain.
		assertEquals("23;25;", PreferenceManager.getDefaultSharedPreferences(app).getString("history", null));
	}

	/** Taps the control panel's toggle with this label; returns the titles listed then. */
	private static List<String> panel(LessionActivity list, int label) {
		// The toggle is found in the grandparent of the matching label, the row that holds both
		// the label and the toggle.
		View text = labelled(list.findViewById(R.id.lltControlPanel_LesstionActivity), list.getString(label));
		((View) text.getParent().getParent()).findViewById(vn.zenberel.extra.R.id.tbItemToggleWithText).performClick();
		Phone.settle();
		return titles(list);
	}

	/**
	 * Searches depth first and returns the first TextView whose whole text equals the label, or
	 * null if there is none.
	 */
	private static View labelled(View root, String label) {
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString()))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = labelled(((ViewGroup) root).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps a row and opens the lesson screen it starts. */
	public static ListenActivity open(LessionActivity list, int position) {
		ListView lv = list.getListView();
		// ListView children are indexed from the first visible row, so the position is shifted by
		// getFirstVisiblePosition to find the child.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
		Intent started = shadowOf(list).getNextStartedActivity();
		// The row starts the lesson screen with the list's own action and the row's title as an
		// extra.
		assertEquals(LessionActivity.ACTIONCLICKLESSTION, started.getAction());
		assertEquals(titles(list).get(position), started.getStringExtra("title"));
		return (ListenActivity) Phone.open(started);
	}

	/**
	 * Launches the app on the phone, in online mode or with the offline database the app
	 * downloads at its start, and opens the lesson list from the main screen.
	 */
	public static LessionActivity openList(boolean online) {
		Application app = RuntimeEnvironment.getApplication();
		// bindService is answered with the service's own binder, so the screens connect to a real
		// MediaPlayerService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
				Robolectric.setupService(MediaPlayerService.class).onBind(null));
		// The mode is committed before launch so the app reads it when it starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_online", online).commit();
		Activity main = Phone.launch();
		// Only in offline mode, the started services are drained; when the download service is
		// found it is run, and the looper is settled at most 100 times until the database file
		// exists.
		for (Intent s; !online && (s = shadowOf(app).getNextStartedService()) != null;)
			if (s.getComponent().getClassName().equals(LbDownloadFileService.class.getName())) {
				Robolectric.buildService(LbDownloadFileService.class, s).create().startCommand(0, 1);
				File db = new File(s.getStringExtra("folderpath"), s.getStringExtra("fileName"));
				for (int i = 0; i < 100 && !db.exists(); i++)
					Phone.settle();
			}
		// The main screen's Lessons button starts the lesson list.
		main.findViewById(R.id.btnBaiHoc_Main).performClick();
		LessionActivity list = (LessionActivity) Phone.open(shadowOf(main).getNextStartedActivity());
		// Settling lets the first page load before the list is returned.
		Phone.settle();
		return list;
	}

	private static void search(LessionActivity list, String words) {
		((EditText) list.findViewById(R.id.edtSearch_LesstionActivity)).setText(words);
		click(list, R.id.btnTranslate_LesstionActivity);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Phone.settle();
	}

	/** The titles of the rows the list shows, top to bottom. */
	private static List<String> titles(LessionActivity list) {
		ListAdapter adapter = list.getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(text(row(list, i), R.id.txtTitle_LessionItem));
		return titles;
	}

	private static View row(LessionActivity list, int i) {
		// A null convertView makes the adapter build a fresh row for every index, so rows can be
		// read whether or not the ListView has laid them out.
		return list.getListView().getAdapter().getView(i, null, list.getListView());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
