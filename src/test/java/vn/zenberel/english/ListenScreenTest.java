/*
 * Tests the listen screen under Robolectric, each starting from the main screen, then Lessons,
 * then a lesson's row. start binds a real MediaPlayerService and keeps it in the static player, so
 * tests can read its MediaPlayer and its notification. lesson registers 100 s of fake audio for
 * the lesson's URL before the screen starts. tap converts a word's place in the text layout into
 * touch coordinates, which needs NATIVE graphics to lay out real text. menu, pick, started,
 * download and runService drive the action popup, list dialogs, started screens and the download
 * service, and LessonListTest uses menu too.
 */
package vn.zenberel.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import vn.bradadex.application24.R;
import vn.zenberel.Phone;
import vn.zenberel.extra.discuss.DiscussTabsMain;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.extra.video.VideoPlayer;
import vn.zenberel.file.DownloadService;
import vn.zenberel.file.Sdcard;
import vn.zenberel.obj.Common;
import vn.zenberel.service.MediaPlayerService;
import vn.zenberel.timer.Time;
import vn.zenberel.utils.SharePref;

/** The listen screen (jobs P01-P20, S11), each from the start: Lessons, then a lesson's row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenScreenTest {
	/** "At the market": three sentences, a video, 100 s of audio. */
	static final int LESSON = 21;
	/**
	 * Package of the fake dictionary app that installDictionary registers; lookups launch its main
	 * screen first.
	 */
	public static final String DICTIONARY = "vn.bradadex.application15";
	/** The player service the screens bind. */
	public static MediaPlayerService player;

	/** The start, with the player service bound to the screens as a device binds it. */
	public static Activity start() {
		Application app = Phone.setUp();
		// Kept static so playing() and the assertions reach the same service the screens are bound
		// to.
		player = Robolectric.setupService(MediaPlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
				player.onBind(null));
		return Phone.launch();
	}

	/** Lessons, then the row of lesson id: the listen screen, its text loaded. */
	public static ListenActivity lesson(Activity main, int id) {
		main.findViewById(R.id.btnBaiHoc_Main).performClick();
		LessionActivity list = (LessionActivity) Phone.open(shadowOf(main).getNextStartedActivity());
		int row = 0;
		// Walks the static lesson list until it reaches the row with this id, so the id must
		// already be loaded in it.
		while (LessionActivity.arrLession.get(row).getId() != id)
			row++;
		list.getListView().performItemClick(null, row, row);
		// The media info must exist before the screen prepares the stream; 100000 ms is the 01:40
		// total the time label shows.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Common.APP_URL + "/audio/lesson" + id + ".mp3"),
				new ShadowMediaPlayer.MediaInfo(100000, 0));
		return (ListenActivity) show(shadowOf(list).getNextStartedActivity());
	}

	public static ListenActivity open(int id) {
		return lesson(start(), id);
	}

	/** Opens a started activity and lets its screen be laid out. */
	public static Activity show(Intent intent) {
		Activity a = Phone.open(intent);
		// Idling 100 ms runs the posted layout passes, so the text has a Layout that tap can
		// measure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return a;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Phone.settle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	static Notification playing() {
		NotificationManager nm = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when the service has no notification under its id, which is how the tests
		// check that nothing is playing.
		return shadowOf(nm).getNotification(MediaPlayerService.FM_NOTIFICATION_ID);
	}

	static void idle(int seconds) {
		// Advancing the main looper's clock also advances the fake player's position, so idle(30)
		// after play reads 00:30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.settle();
	}

	/** Taps the text of the screen on the given word, as a finger would. */
	static void tap(Activity a, String word) {
		tap((TextView) a.findViewById(R.id.txtContent_ListenActivity), word);
	}

	/** Taps a text view, as a finger would, on the middle of the first character of these words. */
	public static void tap(TextView view, String words) {
		// Uses the first occurrence of the words. x is the midpoint between the left edges of that
		// character and the next; padding is added and scroll subtracted to turn layout
		// coordinates into view coordinates.
		int at = view.getText().toString().indexOf(words);
		Layout layout = view.getLayout();
		int line = layout.getLineForOffset(at);
		float x = (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + 1)) / 2
				+ view.getTotalPaddingLeft() - view.getScrollX();
		// y is the middle of the character's line, moved into view coordinates the same way.
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop() - view.getScrollY();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Phone.settle();
	}

	/** Opens the action menu and taps the item with that title. */
	public static void menu(Activity a, int title) {
		a.findViewById(R.id.btnAction_ListenActivity).performClick();
		// The action button opens a popup window, and its "tracks" group holds one row per menu
		// item.
		ViewGroup items = (ViewGroup) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(vn.zenberel.extra.R.id.tracks);
		// Every row whose title matches is clicked, not only the first one.
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i).findViewById(vn.zenberel.extra.R.id.tv_title)).getText()
					.toString().equals(a.getString(title)))
				items.getChildAt(i).performClick();
		Phone.settle();
	}

	/** Picks an item of the latest list dialog. */
	static void pick(int item) {
		// Uses the latest alert dialog, so it must be called right after the action that opens
		// that list.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		Phone.settle();
	}

	/** A dictionary app installed on the phone, with a launcher screen. */
	public static void installDictionary(Application app) {
		// A MAIN and LAUNCHER filter makes the dictionary resolvable as a launchable app.
		ComponentName main = new ComponentName(DICTIONARY, DICTIONARY + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/** The last screen the app asked to open. */
	public static Intent started(Activity a) {
		Intent last = shadowOf(a.getApplication()).getNextStartedActivity();
		// Clearing the rest means the next call sees only screens started after this one; it
		// returns null when nothing was started.
		shadowOf(a.getApplication()).clearNextStartedActivities();
		return last;
	}

	/** The download the app asked the system to run, if any. */
	public static Intent download(Activity a) {
		// Services before the first DownloadService are taken off the queue and dropped; it
		// returns null when none is found.
		for (Intent i; (i = shadowOf(a.getApplication()).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(DownloadService.class.getName()))
				return i;
		return null;
	}

	/** Runs a started service intent as the system runs an IntentService. */
	public static void runService(Intent intent) {
		// Runs the service's create, handleIntent and destroy steps in order on the test thread,
		// the way the system runs one IntentService request.
		Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent().destroy();
		Phone.settle();
	}

	public static String toast() {
		// The app's toasts use a custom view, so the message is read from its text field rather
		// than the toast's text.
		return ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(vn.zenberel.extra.R.id.tvwText_CustomToast)).getText().toString();
	}

	@Test
	public void p01ShowsTheLessonText() {
		ListenActivity a = open(LESSON);
		String text = text(a, R.id.txtContent_ListenActivity);
		assertTrue(text, text.startsWith("At the market"));
		assertTrue(text, text.contains("How much is this?"));
		assertTrue(text, text.contains("Can you make it cheaper?"));
	}

	/** P01: a translation line with nothing before ";;" is left out, and the lines after it stay. */
	@Test
	public void p01KeepsTheSentencesAfterAnEmptyOne() {
		Phone.setUp();
		LessionActivity list = LessonListTest.openList(false);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new LessionUtil(list, Common.DATABASE_NAME).getDatabaseOffline(),
				null, SQLiteDatabase.OPEN_READWRITE);
		// Translation entries are split by "@@@@", each as sentence, ";;", translation. The middle
		// entry has only blank text before ";;", so it must be dropped without losing the entry
		// after it.
		db.execSQL("UPDATE " + Time.TABLE_LESSION + " SET translate = ? WHERE id = ?", new Object[] {
				"How much is this?;;这个多少钱？@@@@ ;;(pointing)@@@@It is too expensive.;;太贵了。", LESSON });
		db.close();
		ListenActivity a = LessonListTest.open(list, 4);
		menu(a, R.string.show_content_title);
		// Item 1 of the show-content list shows each sentence with its translation on the next
		// line; the expected text also drops each sentence's final punctuation.
		pick(1);
		assertEquals("How much is this\n这个多少钱？\nIt is too expensive\n太贵了。", text(a, R.id.txtContent_ListenActivity).trim());
	}

	@Test
	public void p02PlaysAndPausesTheAudio() {
		ListenActivity a = open(LESSON);
		click(a, R.id.btnListen_ListenActivity);
		assertTrue(player.getMplayer().isPlaying());
		assertTrue(checked(a, R.id.btnListen_ListenActivity));
		// The notification carries the lesson title as its text.
		assertEquals("At the market", playing().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		click(a, R.id.btnListen_ListenActivity);
		assertFalse(player.getMplayer().isPlaying());
		assertFalse(checked(a, R.id.btnListen_ListenActivity));
	}

	@Test
	public void p02AStreamThatFailsIsNotShownAsPlaying() {
		ListenActivity a = open(LESSON);
		// Registering an exception for the stream makes preparing it fail, so the screen must show
		// "not load", leave play unchecked and post no notification.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Common.APP_URL + "/audio/lesson21.mp3"),
				new IOException("unreachable"));
		click(a, R.id.btnListen_ListenActivity);
		assertEquals("not load", text(a, R.id.tvwTime_ListenActivity));
		assertFalse(checked(a, R.id.btnListen_ListenActivity));
		assertNull(playing());
		// Resetting the shadow clears the exception; the media info is then registered again, so
		// the same button plays on the second try.
		ShadowMediaPlayer.resetStaticState();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Common.APP_URL + "/audio/lesson21.mp3"),
				new ShadowMediaPlayer.MediaInfo(100000, 0));
		click(a, R.id.btnListen_ListenActivity);
		assertTrue(player.getMplayer().isPlaying());
	}

	@Test
	public void p03StopsThePlayer() {
		ListenActivity a = open(LESSON);
		click(a, R.id.btnListen_ListenActivity);
		click(a, R.id.btnStop_ListenActivity);
		// Stop releases the player entirely, so getMplayer returns null and the sleep-timer button
		// is disabled.
		assertNull(player.getMplayer());
		assertFalse(checked(a, R.id.btnListen_ListenActivity));
		assertFalse(a.findViewById(R.id.btnTimed_ListenActivity).isEnabled());
		assertNull(playing());
	}

	@Test
	public void p04ShowsTheTimeAndSeeks() {
		ListenActivity a = open(LESSON);
		click(a, R.id.btnListen_ListenActivity);
		idle(30);
		assertEquals("00:30/01:40", text(a, R.id.tvwTime_ListenActivity));
		SeekBar bar = (SeekBar) a.findViewById(R.id.skbMediaPlayer_ListenActivity);
		assertEquals(30, bar.getProgress());
		// The touch lands at 70% of the bar's track; the check only asks for more than 60 to allow
		// for thumb offset.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.7f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		Phone.settle();
		int progress = bar.getProgress();
		assertTrue(progress > 60);
		// The repeat bar follows the main bar, and bar units are seconds, so the player sits at
		// 1000 ms times the progress.
		assertEquals(progress, ((SeekBar) a.findViewById(R.id.skbRepeat_ListenActivity)).getProgress());
		assertEquals(1000 * progress, player.getMplayer().getCurrentPosition());
	}

	@Test
	public void p05RepeatsFromAToB() {
		ListenActivity a = open(LESSON);
		click(a, R.id.btnListen_ListenActivity);
		idle(10);
		// A is set at 10 s and B at 20 s of play.
		click(a, R.id.btnRepeatStart_ListenActivity);
		idle(10);
		click(a, R.id.btnRepeatEnd_ListenActivity);
		assertEquals("00:10", text(a, R.id.btnRepeatStart_ListenActivity));
		assertEquals("00:20", text(a, R.id.btnRepeatEnd_ListenActivity));
		click(a, R.id.tbRepeatRefresh_ListenActivity);
		// After 3 s more the position would be 23 s without repeat; it must lie in [10000, 20000),
		// so repeat has jumped back into the A to B range.
		idle(3);
		int at = player.getMplayer().getCurrentPosition();
		assertTrue("at " + at, at >= 10000 && at < 20000);
	}

	@Test
	public void p06OpensAndClosesTheBigPanel() {
		ListenActivity a = open(LESSON);
		click(a, R.id.tbOpenBigMedia_ListenActivity);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lltBigMedia_ListenActivity).getVisibility());
		// The big panel hides the small time label and closing it shows the label again.
		assertEquals(View.GONE, a.findViewById(R.id.tvwTime_ListenActivity).getVisibility());
		click(a, R.id.tbOpenBigMedia_ListenActivity);
		assertEquals(View.GONE, a.findViewById(R.id.lltBigMedia_ListenActivity).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvwTime_ListenActivity).getVisibility());
	}

	@Test
	public void p07SleepTimerPausesThePlayer() {
		ListenActivity a = open(LESSON);
		click(a, R.id.btnListen_ListenActivity);
		click(a, R.id.btnTimed_ListenActivity);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		Calendar at = Calendar.getInstance();
		// The sleep time is set 30 minutes ahead. The label joins hour and minute with no zero
		// padding, and the alarm is compared only to the minute because the seconds differ.
		at.add(Calendar.MINUTE, 30);
		picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE), text(a, R.id.tvwTimeAralm_ListenActivity));

		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(at.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
		// Firing the alarm starts the listen screen again, which pauses the player.
		shadowOf(am).fireAlarm(alarm);
		Phone.settle();
		ListenActivity woken = (ListenActivity) show(started(a));
		assertFalse(player.getMplayer().isPlaying());
		back(woken);
		// Back from the woken screen goes to the lesson list.
		assertEquals(LessionActivity.class.getName(), started(woken).getComponent().getClassName());
	}

	@Test
	public void p08TapLooksTheWordUp() {
		ListenActivity a = open(LESSON);
		installDictionary(a.getApplication());
		tap(a, "much");
		// The first tap only launches the dictionary's main screen; the second sends the word to
		// its Translate screen.
		assertEquals(DICTIONARY + ".Main", started(a).getComponent().getClassName());
		tap(a, "much");
		Intent look = started(a);
		assertEquals("vn.bradadex.dictionary.integrated.Translate", look.getComponent().getClassName());
		assertEquals("much", look.getStringExtra("word"));
		// cat_name joins the database's title and the lesson title with ";;;".
		assertEquals("English Chinese Basic;;;At the market", look.getStringExtra("cat_name"));
		// Tapping "At" hits its first occurrence, the start of the lesson title, and sends just
		// that word.
		tap(a, "At");
		assertEquals("At", started(a).getStringExtra("word"));
	}

	@Test
	public void p09TranslatesATypedWord() {
		ListenActivity a = open(LESSON);
		installDictionary(a.getApplication());
		click(a, R.id.tbSearch_ListenActivity);
		((EditText) a.findViewById(R.id.edtWords_ListenActivity)).setText("cheaper");
		// As with a tap, the first press launches the dictionary and the second sends the typed
		// word.
		click(a, R.id.btnTranslate_ListenActivity);
		click(a, R.id.btnTranslate_ListenActivity);
		Intent look = started(a);
		assertEquals("vn.bradadex.dictionary.integrated.Translate", look.getComponent().getClassName());
		assertEquals("cheaper", look.getStringExtra("word"));
	}

	@Test
	public void p10VoiceInputOfAWord() {
		ListenActivity a = open(LESSON);
		installDictionary(a.getApplication());
		click(a, R.id.ibtVoice_ListenActivity);
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("market", "marker")));
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, heard);
		Phone.settle();
		// The first recognised candidate fills the word box.
		assertEquals("market", text(a, R.id.edtWords_ListenActivity));
		// A list dialog offers the candidates, and picking item 1 looks up the second one,
		// "marker".
		pick(1);
		Intent look = started(a);
		assertEquals("vn.bradadex.dictionary.integrated.Translate", look.getComponent().getClassName());
		assertEquals("marker", look.getStringExtra("word"));
	}

	@Test
	public void p11DownloadsTheAudioAndPlaysIt() {
		ListenActivity a = open(LESSON);
		menu(a, R.string.download_audio);
		Intent download = download(a);
		assertEquals(Common.APP_URL + "/audio/lesson21.mp3", download.getStringExtra("url"));
		runService(download);
		// The download opens no screen when it finishes.
		assertNull(started(a));
		String file = Sdcard.getPath(Common.AUDIO_FOLDER) + "/audio21.mp3";
		assertTrue(new File(file).length() > 0);
		menu(a, R.string.download_audio);
		// Asking again for an audio file that is already saved only shows a toast.
		assertEquals(a.getString(R.string.downloaded_file), toast());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(100000, 0));
		click(a, R.id.btnListen_ListenActivity);
		assertTrue(player.getMplayer().isPlaying());
		assertEquals(DataSource.toDataSource(file), shadowOf(player.getMplayer()).getDataSource());
		// After the download, play uses the local file, and the media-source toggle is checked.
		assertTrue(checked(a, R.id.tbMediaFrom_ListenActivity));
	}

	@Test
	public void p12WatchesTheVideo() {
		ListenActivity a = open(LESSON);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// With no wifi network info, the video is not downloaded and a toast asks for wifi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		menu(a, R.string.video);
		assertEquals(a.getString(R.string.connect_wifi_to_download), toast());
		assertNull(download(a));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		menu(a, R.string.video);
		Intent download = download(a);
		assertEquals(Common.APP_URL + "/video/lesson21.mp4", download.getStringExtra("url"));
		runService(download);
		// Clears whatever screen the finished download started, so the next menu tap reads only
		// the video player.
		started(a);
		menu(a, R.string.video);
		Intent watch = started(a);
		assertEquals(VideoPlayer.class.getName(), watch.getComponent().getClassName());
		// Once saved, the video opens in VideoPlayer with the local file's path.
		assertEquals(Sdcard.getPath(Common.VIDEO_FOLDER) + "/video21.mp4", watch.getStringExtra("video_path"));
	}

	@Test
	public void p13OpensTheLessonVocabulary() {
		ListenActivity a = open(LESSON);
		installDictionary(a.getApplication());
		menu(a, R.string.vocalbulary);
		Intent words = started(a);
		assertEquals("vn.bradadex.dictionary.integrated.Vocabulary", words.getComponent().getClassName());
		assertEquals("English Chinese Basic;;;At the market", words.getStringExtra("cat_name"));
	}

	@Test
	public void p14TapTranslatesTheSentenceWhenChosen() {
		ListenActivity a = open(LESSON);
		menu(a, R.string.choice_setting);
		// Item 1 of the tap setting makes a tap translate the whole sentence in a dialog instead
		// of looking up the word.
		pick(1);
		tap(a, "expensive");
		Dialog d = ShadowDialog.getLatestDialog();
		// Both dialog texts are wrapped in no-break spaces with one trailing space, and the
		// sentence's final period is dropped.
		assertEquals("\u00a0It is too expensive\u00a0 ", ((TextView) d.findViewById(R.id.tvwContent_TranslateDialog)).getText().toString());
		assertEquals("\u00a0太贵了。\u00a0 ", ((TextView) d.findViewById(R.id.tvwTrans_TranslateDialog)).getText().toString());
	}

	@Test
	public void p15ShowsTranslationsOrPronunciations() {
		ListenActivity a = open(LESSON);
		menu(a, R.string.show_content_title);
		pick(1);
		String text = text(a, R.id.txtContent_ListenActivity);
		assertTrue(text, text.startsWith("How much is this\n这个多少钱？\nIt is too expensive\n太贵了。"));
		menu(a, R.string.show_content_title);
		pick(2);
		text = text(a, R.id.txtContent_ListenActivity);
		// Item 2 shows pronunciations: each word is followed by its pronunciation, and words are
		// joined by no-break spaces.
		assertTrue(text, text.startsWith("Howhaʊ\u00a0much\u00a0isɪz\u00a0this"));
	}

	/** P15: pronunciations asked for again before the first ones are shown are listed once. */
	@Test
	public void p15PronunciationsAskedTwiceAreListedOnce() throws InterruptedException {
		ListenActivity a = open(LESSON);
		// Calls showContent directly twice, 500 ms apart, so the second request starts before the
		// first one's result is shown.
		ListenUtil.showContent(a, 2, ListenActivity.tvwContent, ListenActivity.progressBar, ListenActivity.mLession);
		Thread.sleep(500);
		ListenUtil.showContent(a, 2, ListenActivity.tvwContent, ListenActivity.progressBar, ListenActivity.mLession);
		Phone.settle();
		String text = text(a, R.id.txtContent_ListenActivity);
		assertTrue(text, text.startsWith("Howhaʊ\u00a0much"));
		// "much" must appear only once, so the second request has not added a second copy of the
		// pronunciations.
		assertEquals(text, text.indexOf("much"), text.lastIndexOf("much"));
	}

	@Test
	public void p16MarksAndUnmarksTheFavourite() {
		ListenActivity a = open(LESSON);
		menu(a, R.string.favorite);
		ArrayList<Integer> saved = new ArrayList<Integer>();
		// The favourite is stored as an int list under "favorite" and mirrored in the list
		// screen's static ids; a second tap removes it from both.
		new SharePref(a).getArrInt(saved, "favorite");
		assertEquals(Arrays.asList(LESSON), saved);
		assertEquals(Arrays.asList(LESSON), LessionActivity.arrFavoriteId);
		menu(a, R.string.favorite);
		saved.clear();
		new SharePref(a).getArrInt(saved, "favorite");
		assertTrue(saved.isEmpty());
	}

	@Test
	public void p17DiscussesThisLesson() {
		ListenActivity a = open(LESSON);
		menu(a, R.string.discuss);
		ShadowActivity.IntentForResult discuss = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DiscussTabsMain.class.getName(), discuss.intent.getComponent().getClassName());
		// Discuss is started for a result with request code 3, after putting the lesson's id into
		// the shared app content.
		assertEquals(3, discuss.requestCode);
		assertEquals(LESSON, Public.appContent.getContent_id());
	}

	@Test
	public void p18BackKeepsPlayingButStopsAPausedPlayer() {
		ListenActivity a = open(LESSON);
		click(a, R.id.btnListen_ListenActivity);
		back(a);
		// Back while playing finishes the screen but leaves the player and its notification
		// running.
		assertTrue(a.isFinishing());
		assertTrue(player.getMplayer().isPlaying());
		assertTrue(playing() != null);

		// Reopening with the same intent shows the play button still checked.
		a = (ListenActivity) show(a.getIntent());
		assertTrue(checked(a, R.id.btnListen_ListenActivity));
		click(a, R.id.btnListen_ListenActivity);
		// Back after pausing releases the player and removes the notification.
		back(a);
		assertNull(player.getMplayer());
		assertNull(playing());
	}

	/** P18 where the binding answers late: the reopened screen waits for it, then shows the playing lesson. */
	@Test
	public void p18ReopenedScreenAttachesWhenTheServiceConnects() {
		ListenActivity a = open(LESSON);
		click(a, R.id.btnListen_ListenActivity);
		back(a);
		ComponentName name = new ComponentName(a, MediaPlayerService.class);
		// The service is made unbindable, so the reopened screen gets no connection by itself and
		// the test delivers it by hand after the play tap.
		shadowOf(a.getApplication()).declareComponentUnbindable(name);
		a = (ListenActivity) show(a.getIntent());
		click(a, R.id.btnListen_ListenActivity);
		a.MPServiceConnection.onServiceConnected(name, player.onBind(null));
		Phone.settle();
		// Once the connection arrives, the screen must show the running player: play checked, seek
		// bar enabled, audio playing.
		assertTrue(checked(a, R.id.btnListen_ListenActivity));
		assertTrue(a.findViewById(R.id.skbMediaPlayer_ListenActivity).isEnabled());
		assertTrue(player.getMplayer().isPlaying());
	}

	@Test
	public void p19OpeningTheLessonSignsTheRememberedUserInAgain() {
		// The static user is cleared first and cleared again at the end so it does not carry over
		// into other tests.
		Public.myUser = null;
		StartupJobsTest.remember(Phone.setUp(), "hoa", "hoa123", 3);
		Activity main = start();
		assertEquals("hoa", Public.myUser.getUsername());
		// Logging out on the server leaves the remembered user signed out until a lesson is
		// opened.
		AccountServer.logout(Public.myUser, Public.appContent);
		assertFalse(StartupJobsTest.signedIn("hoa"));

		lesson(main, LESSON);
		assertTrue(StartupJobsTest.signedIn("hoa"));
		Public.myUser = null;
	}

	@Test
	public void p20NotificationLeadsBackToThePlayingLesson() throws Exception {
		ListenActivity a = open(LESSON);
		click(a, R.id.btnListen_ListenActivity);
		back(a);
		// The notification's content intent reopens the listen screen.
		playing().contentIntent.send();
		Phone.settle();
		ListenActivity again = (ListenActivity) show(started(a));
		assertTrue(text(again, R.id.txtContent_ListenActivity).startsWith("At the market"));
		assertTrue(checked(again, R.id.btnListen_ListenActivity));
		assertTrue(again.findViewById(R.id.skbMediaPlayer_ListenActivity).isEnabled());
		idle(5);
		// The clock has not advanced since play began, so 5 s of idle reads 00:05, which shows the
		// screen is attached to the running player.
		assertEquals("00:05/01:40", text(again, R.id.tvwTime_ListenActivity));
	}

	@Test
	public void s11CallPausesAndItsEndResumes() {
		ListenActivity a = open(LESSON);
		click(a, R.id.btnListen_ListenActivity);
		TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses the player, and going back to idle resumes it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.getMplayer().isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.getMplayer().isPlaying());
	}
}
