/*
 * Runs discussion-board scenarios end to end under Robolectric: each test registers fresh users,
 * launches the app on one user's device through Phone, and clicks through the real screens while
 * other users post through DiscussServer or listen over MQTT. The static helpers share three
 * registries that open, close and runServices fill and cleanUp empties after every test: open
 * screens with their controllers, the PushService controller, and MQTT clients. A screen is opened
 * from the intent its caller recorded, so the click that starts it must come before the open that
 * consumes that intent. Most checks compare the flat string text() builds, in which each visible
 * TextView is followed by "|".
 */
package vn.zenberel.extra.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import replacement.ReplacementServer;
import vn.zenberel.Phone;
import vn.zenberel.extra.R;
import vn.zenberel.extra.account.LoginActivity;
import vn.zenberel.extra.account.UpdateActivity;
import vn.zenberel.extra.audio.LbMediaPlayer;
import vn.zenberel.extra.audio.LbSoundRecorder;
import vn.zenberel.extra.mqtt.PushService;
import vn.zenberel.extra.obj.LbCommon;
import vn.zenberel.extra.obj.ObjDiscuss;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.extra.server.DiscussServer;
import vn.zenberel.obj.Common;

/**
 * Discussion jobs C01-C10 and S10, each from the launcher on a phone whose device id is its
 * user's; other users act from their own devices through the app's server classes.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussJobsTest {

	/**
	 * Taken from a different R class than the extra module's R, which every other view id here
	 * uses.
	 */
	static final int DISCUSS = vn.bradadex.application24.R.id.btnDiscuss_Main;
	/**
	 * Each screen built by open(Intent) is mapped to its controller so that back, close and
	 * recreate can drive its lifecycle later; an entry stays until close removes it or cleanUp
	 * clears the map.
	 */
	static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<Activity, ActivityController<? extends Activity>>();
	/**
	 * Holds at most one controller, because runServices adds one only when the list is empty and
	 * removes it as soon as the service has stopped itself.
	 */
	static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	/**
	 * Clients created by device(), kept so cleanUp can disconnect them after the test.
	 */
	static final List<MqttClient> devices = new ArrayList<MqttClient>();

	@After
	public void tearDown() throws Exception {
		cleanUp();
	}

	/** Stops what a test left running: the push service and the other devices' MQTT clients. */
	static void cleanUp() throws Exception {
		// Services are destroyed and clients disconnected before the lists are cleared, so nothing
		// a test started keeps running into the next one.
		for (ServiceController<? extends Service> s : services)
			s.destroy();
		for (MqttClient c : devices)
			c.disconnect();
		// The registries are static and shared with MessageJobsTest, so without these clears the
		// next test would see this one's screens and service count.
		services.clear();
		devices.clear();
		screens.clear();
	}

	/** Registers a new user, password "secret", on its own device "dev-" + name. */
	static String newUser(String prefix) {
		ReplacementServer.start();
		// The nanoTime suffix gives every call a distinct name, so a prefix such as "c02o" can be
		// reused across tests and runs without hitting an existing account.
		String name = prefix + System.nanoTime();
		// The device id "dev-" + name is the one launch sets on the phone and the one device()
		// subscribes to, which ties the account, the phone and the MQTT topic together.
		assertTrue(AccountServer.register(name, "secret", "", "", "dev-" + name, "Phone", "4.4"));
		return name;
	}

	/** Signs a user into this app on its own device. */
	static ObjUser signIn(String name) {
		// Logs in from the same device id that newUser registered; c09 and c10 then expect this
		// user among those logged into the app.
		ObjUser user = AccountServer.login(name, "secret", Common.APP_ID, "dev-" + name, "Phone", "4.4");
		user.setPassword("secret");
		return user;
	}

	/** What the MQTT broker delivers to a user's own device, decoded. */
	static List<String> device(String name) throws Exception {
		// Paho delivers messages on its own thread while the test thread reads the list, so a
		// copy-on-write list keeps reads and adds apart.
		final List<String> got = new CopyOnWriteArrayList<String>();
		// A fresh generated client id per call lets several listeners stay connected at once,
		// since a broker drops a client whose id is reused.
		MqttClient c = new MqttClient("tcp://push.portal.example:1883", MqttClient.generateClientId(), new MemoryPersistence());
		c.connect();
		// The topic is the push service's client id plus "/dev-" + name; each payload is read as
		// UTF-8 and URL-decoded once, so tests compare plain JSON text such as the string c03
		// expects.
		c.subscribe(PushService.MQTT_CLIENT_ID + "/dev-" + name, (t, m) -> got.add(URLDecoder.decode(new String(m.getPayload(), "UTF-8"), "UTF-8")));
		devices.add(c);
		return got;
	}

	/** Launches the app from the launcher on the phone of user name. */
	static Activity launch(String name) {
		// Clearing the signed-in user first makes the launch start logged out even if an earlier
		// step signed someone in; c03 relies on this to send before logging in.
		Public.myUser = null;
		Phone.setUp();
		// The device id must be set before launch so the app sees this user's phone from its first
		// screen.
		Phone.deviceId("dev-" + name);
		return Phone.launch();
	}

	/** Launches the app and logs in with the main screen's Login button. */
	static Activity start(String name) {
		Activity main = launch(name);
		// The click only records the login intent; logIn consumes it from main.
		main.findViewById(vn.bradadex.application24.R.id.btnLogin_Main).performClick();
		logIn(main, name);
		return main;
	}

	/** Fills in and sends the login screen that from has just started. */
	static void logIn(Activity from, String name) {
		// Consumes the next intent from; if that screen started nothing, the null intent makes
		// open fail.
		Activity login = Phone.open(shadowOf(from).getNextStartedActivity());
		((EditText) login.findViewById(R.id.edtAccount_LoginActivity)).setText(name);
		((EditText) login.findViewById(R.id.edtPassword_LoginActivity)).setText("secret");
		login.findViewById(R.id.btnLogin_LoginActivity).performClick();
		Phone.settle();
		// Proves the login reached the app's shared state, not just the login screen.
		assertEquals(name, Public.myUser.getUsername());
	}

	/** Clicks a control and opens the screen it starts. */
	static Activity open(Activity from, int control) {
		from.findViewById(control).performClick();
		Phone.settle();
		// The started intent is read after settling so that screens started from background work
		// are caught; a click that starts nothing fails here on the null intent.
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** Opens a screen as the system does, then runs the service starts it sent. */
	static Activity open(Intent intent) {
		try {
			// The screen's class is resolved from the intent's component and setup() runs it
			// through create, start and resume, as the system would when showing it.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			// Registered before runServices so the screen is known to back and close even if a
			// service start fails.
			screens.put(c.get(), c);
			// Services the screen asked for while being created or resumed are run at once, so a
			// test can count them right after open.
			runServices();
			return c.get();
		} catch (ClassNotFoundException e) {
			// Wrapped as unchecked so the many callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Shows a screen again after the one it started has closed. */
	static void back(Activity screen) {
		// Replays the system's return path, pause, stop, restart, start, resume, so code in
		// onRestart, onStart or onResume runs again; c13 needs this for the header to switch after
		// login. A screen not opened through open has no entry and fails here.
		screens.get(screen).pause().stop().restart().start().resume();
		Phone.settle();
	}

	/** Destroys a finishing screen as the system does, then runs the service starts it sent. */
	static void close(Activity screen) {
		// close is meant only for a screen that has finished itself, such as after a back key or a
		// logout.
		assertTrue(screen.isFinishing());
		// Removing the controller from screens means a closed screen cannot be resumed by back
		// later.
		screens.remove(screen).pause().stop().destroy();
		// Service starts sent while the screen was destroyed, including a stop request to
		// PushService, are run now, so c09 and c13 can expect no service afterwards.
		runServices();
	}

	/** Hands the result of a finished screen to the one that started it. */
	static void result(Activity caller, Activity done) {
		// The finished screen's own intent is passed as the request intent, which the shadow uses
		// to look up the request code the caller used.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		Phone.settle();
	}

	/** Runs the PushService starts as the system does: created once, destroyed once it stops itself. */
	static void runServices() {
		Intent intent;
		// Drains every queued start, including ones added while the loop runs a service.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Only PushService is driven; other services' starts are dropped.
			if (!intent.getComponent().getClassName().equals(PushService.class.getName()))
				continue;
			// The service is created only once and later starts reuse it, so a second start
			// reaches the same instance, as with a running service on a device.
			if (services.isEmpty())
				services.add(Robolectric.buildService(PushService.class, intent).create());
			ServiceController<? extends Service> s = services.get(0);
			// Every start is delivered with flags 0 and start id 1.
			s.withIntent(intent).startCommand(0, 1);
			// A service that stopped itself is destroyed and dropped, so the next start creates a
			// fresh one; for example, if the first of two queued starts stops it, the second
			// builds a new controller.
			if (shadowOf(s.get()).isStoppedBySelf())
				services.remove(0).destroy();
		}
		Phone.settle();
	}

	/** The row or cell at position as laid out on the screen, scrolled to it. */
	static View row(AbsListView list, int position) {
		// Scrolling first makes the row a laid-out child, since a list only has children for its
		// visible positions.
		list.setSelection(position);
		// Idling the main looper for 100 ms lets the scroll and layout pass run before children
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Children are indexed from the first visible position: position 24 with position 20 at
		// the top is child 4.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls a list to its end until it loads no more rows; the texts of all its rows. */
	static List<String> allRows(AbsListView list) {
		int count;
		// Scrolling to the last row may make the list fetch another page; the loop repeats while
		// the count grows, for example 20, then 25, then 25 again, which stops it.
		do {
			count = list.getAdapter().getCount();
			row(list, count - 1);
			Phone.settle();
		} while (list.getAdapter().getCount() > count);
		List<String> rows = new ArrayList<String>();
		// Rows are taken from the adapter with no recycled view, so rows scrolled off screen are
		// included too.
		for (int i = 0; i < count; i++)
			rows.add(text(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** The texts a view shows, each followed by "|". */
	static String text(View v) {
		// A hidden or gone view adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Buttons are TextViews, so their labels appear too; a post row reads like
		// "name|Reply|content|", depth-first in child order.
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static String toast() {
		// Reads the text view inside the app's custom toast layout; if no toast has been shown,
		// the latest toast is null and this fails.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvwText_CustomToast)).getText().toString();
	}

	/** Opens a header button's menu and picks the item with the given title. */
	static void menu(View button, int title) {
		// The click opens a popup; the last popup the application shadow saw is the one searched.
		button.performClick();
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches ignoring case and on contained text, and only the first match
		// is used, so the title must not also appear in an earlier item.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewsWithText(found, button.getContext().getString(title), View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		Phone.settle();
	}

	static String started(Activity from) {
		// Consumes the next started intent and returns only its class name, without opening the
		// screen.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Sends text (with a clip URL, or null) to the board as the other user's device does. */
	static void post(ObjUser from, String text, String clip) {
		ObjDiscuss d = new ObjDiscuss();
		d.setContent(text);
		d.setAttachment(clip);
		// The post bypasses the UI and goes straight to the server, as another user's device would
		// send it.
		assertTrue(DiscussServer.sendDiscuss(d, from, Public.appContent));
	}

	/** Every post on the board, page by page, newest first. */
	static ArrayList<ObjDiscuss> board() {
		ArrayList<ObjDiscuss> board = new ArrayList<ObjDiscuss>();
		// start begins at -1 only so the first pass runs; each pass asks for the page starting at
		// the current size and the loop ends when a pass adds nothing. With 25 posts and pages of
		// 20, sizes go 0, 20, 25, 25.
		for (int start = -1; start < board.size();) {
			start = board.size();
			DiscussServer.selectDiscuss(board, Public.appContent, start);
		}
		return board;
	}

	static ObjDiscuss top() {
		// Fetches the whole board on every call and fails with an index error if the board is
		// empty.
		return board().get(0);
	}

	static View discussView(int id) {
		// The discussion tab is always the first entry of the screen's static tab list, and its
		// fragment view must already be created.
		return DiscussTabsMain.arrArg.get(0).getFragment().getView().findViewById(id);
	}

	static AbsListView posts() {
		return (AbsListView) discussView(R.id.lsvConversion_Discuss);
	}

	/** Sends the discussion tab's text box with the given text. */
	static void send(String text) {
		((EditText) discussView(R.id.edtContent_Discuss)).setText(text);
		// Sending depends on the current login state: c03 shows that a logged-out send opens the
		// login screen instead.
		discussView(R.id.btnSend_Discuss).performClick();
		Phone.settle();
	}

	/** The full-content screen opened from the discussion tab, with a clip recorded for it. */
	static Activity recordClip(Activity discuss) {
		// The full-content screen is reached from the discussion tab and the recorder from its
		// voice button; each step consumes the intent the previous click recorded.
		discussView(R.id.btnFullContent_Discuss).performClick();
		Activity full = open(shadowOf(discuss).getNextStartedActivity());
		full.findViewById(R.id.btnVoice_FullContent).performClick();
		Activity recorder = open(shadowOf(full).getNextStartedActivity());
		assertEquals(LbSoundRecorder.class, recorder.getClass());
		recorder.findViewById(R.id.btnStart_SoundRecorder).performClick();
		Phone.settle();
		// After one settle the recorder's clock must read 00:01 or 00:02, proving it is counting
		// while recording.
		assertTrue(text(recorder.findViewById(R.id.tvwTime_SoundRecorder)).matches("00:0[12]\\|"));
		recorder.findViewById(R.id.btnStop_SoundRecorder).performClick();
		// Stopping must finish the recorder before its result is handed to the full-content
		// screen.
		assertTrue(recorder.isFinishing());
		result(full, recorder);
		return full;
	}

	@Test
	public void c01FrameTabsAndHeaderMenu() {
		String me = newUser("c01");
		Activity discuss = open(start(me), DISCUSS);
		// A fresh screen has two tabs; chat tabs are appended after these.
		assertEquals("Discuss|Users|", text(DiscussTabsMain.mTabs));
		ViewFlipper header = (ViewFlipper) discuss.findViewById(R.id.vfMain_DiscussTabsMain);
		View user = discuss.findViewById(R.id.btnUserInfo_DiscussTabsMain);
		// Child 1 of the header flipper is the logged-in view and child 0 the logged-out one.
		assertEquals(1, header.getDisplayedChild());
		assertEquals(me + "|", text(user));
		menu(user, R.string.friends);
		assertEquals("Coming soon", toast());
		menu(user, R.string.update);
		// The update item must start UpdateActivity from this screen.
		assertEquals(UpdateActivity.class.getName(), started(discuss));
		menu(user, R.string.logout);
		// Logout flips the header to its logged-out child and clears the shared user.
		assertEquals(0, header.getDisplayedChild());
		assertNull(Public.myUser);
		discuss.findViewById(R.id.btnLogin_DiscussTabsMain).performClick();
		assertEquals(LoginActivity.class.getName(), started(discuss));
		// The back key must make the screen finish itself, which close then asserts.
		discuss.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		close(discuss);
	}

	@Test
	public void c02ReadPostsPaged() {
		String me = newUser("c02");
		String other = newUser("c02o");
		Activity main = start(me);
		ObjUser o = signIn(other);
		// 25 posts exceed the first page of 20, so the last five come only from scrolling.
		for (int i = 1; i <= 25; i++)
			post(o, "post number " + i, null);
		open(main, DISCUSS);
		// The screen shows only the first page of 20 on opening.
		assertEquals(20, posts().getAdapter().getCount());
		assertTrue(text(row(posts(), 0)).startsWith(other + "|Reply|post number 25|"));
		// Scrolling to the last loaded row, position 19, must fetch the remaining five, so
		// position 24 holds the oldest post.
		row(posts(), 19);
		Phone.settle();
		assertTrue(text(row(posts(), 24)).startsWith(other + "|Reply|post number 1|"));
	}

	@Test
	public void c03PostShortRefusedLoginFirst() throws Exception {
		String me = newUser("c03");
		String other = newUser("c03o");
		signIn(other);
		List<String> otherDevice = device(other);
		Activity discuss = open(launch(me), DISCUSS);
		// The first send happens while logged out and must start the login screen from the
		// discussion screen, which logIn then fills in.
		send("Hello everyone, this is my first post");
		logIn(discuss, me);
		// "Too short" has 9 characters, one under the minimum of 10, so the app must refuse it
		// with a toast.
		send("Too short");
		assertEquals("Please enter at least 10 characters", toast());
		send("Hello everyone, this is my first post");
		assertTrue(text(row(posts(), 0)).startsWith(me + "|Reply|Hello everyone, this is my first post|"));
		assertEquals("Hello everyone, this is my first post", top().getContent());
		// A successful send empties the text box.
		assertEquals("", ((EditText) discussView(R.id.edtContent_Discuss)).getText().toString());
		// The other user's device must receive this exact payload, compared literally with the
		// sender's id and name filled in.
		assertTrue(otherDevice.contains("1[{\"content\":\"Hello everyone, this is my first post\",\"user_id\":\""
				+ Public.myUser.getId() + "\",\"username\":\"" + me + "\",\"app_id\":\"22\",\"content_id\":\"-1\"}]"));
		// The list and the server must hold the same number of posts once every page is loaded, so
		// a sent post is not shown twice.
		assertEquals(board().size(), allRows(posts()).size());
	}

	@Test
	public void c04ReplyWithQuote() {
		String me = newUser("c04");
		String other = newUser("c04o");
		Activity main = start(me);
		post(signIn(other), "How do you say apple?", null);
		open(main, DISCUSS);
		row(posts(), 0).findViewById(R.id.btnReply_LsvDiscussRowItem).performClick();
		// Pressing reply shows the quote panel with the quoted user and text in quotes.
		assertEquals("\"" + other + " said: How do you say apple?\"|", text(discussView(R.id.slvPanelContetnReply_Discuss)));
		send("It is pingguo in Chinese");
		// Sending hides the panel, so a reply applies to only one post.
		assertEquals(View.GONE, discussView(R.id.slvPanelContetnReply_Discuss).getVisibility());
		String reply = "\"" + other + " said: How do you say apple?\"\nreply: It is pingguo in Chinese|";
		// The reply is stored with the quote, a newline, "reply: " and the new text.
		assertTrue(text(row(posts(), 0)).contains(reply));
		// The next send, with no reply pressed, must carry no quote and match the server's newest
		// post exactly.
		send("And a new question for all");
		assertTrue(text(row(posts(), 0)).contains("|And a new question for all|"));
		assertEquals("And a new question for all", top().getContent());
	}

	@Test
	public void c05LongPostWithVoiceClip() throws Exception {
		String me = newUser("c05");
		Activity discuss = open(start(me), DISCUSS);
		Activity full = recordClip(discuss);
		((EditText) full.findViewById(R.id.edtContent_FullContent)).setText("Listen to how I say this sentence");
		full.findViewById(R.id.btnSend_FullContent).performClick();
		Phone.settle();
		// The full-content screen's result is handed back to the discussion screen, which must
		// then show the new post with a Play button.
		result(discuss, full);
		Phone.settle();
		View row = row(posts(), 0);
		assertTrue(text(row).startsWith(me + "|Play|Reply|Listen to how I say this sentence|"));
		ObjDiscuss top = top();
		// The clip is uploaded under the server's file path with a "voice-" name.
		assertTrue(top.getAttachment().startsWith(LbCommon.upload_url + "file/voice-"));
		// The uploaded file must hold the same 417 bytes as the recording c06 checks on disk.
		assertEquals(417, new URL(top.getAttachment()).openStream().readAllBytes().length);
		// After a successful send no local recording starting with "voicesms" is left in the app
		// folder.
		assertEquals(0, new File(LbCommon.APP_FOLDER_PATH).listFiles((d, n) -> n.startsWith("voicesms")).length);
	}

	@Test
	public void c06RecordClip() {
		String me = newUser("c06");
		Activity full = recordClip(open(start(me), DISCUSS));
		View label = full.findViewById(R.id.tvwVoiceName_FullContent);
		assertEquals("Voice recording|", text(label));
		File[] clips = new File(LbCommon.APP_FOLDER_PATH).listFiles((d, n) -> n.startsWith("voicesms") && n.endsWith(".mp3"));
		// The recording is written as an mp3 whose name starts with "voicesms", 417 bytes long.
		assertEquals(417, clips[0].length());
		// Deleting the recordings makes the upload fail, leaving the screen open with an error
		// toast and the send button enabled again.
		for (File clip : clips)
			clip.delete();
		((EditText) full.findViewById(R.id.edtContent_FullContent)).setText("A clip the card has lost");
		full.findViewById(R.id.btnSend_FullContent).performClick();
		Phone.settle();
		assertFalse(full.isFinishing());
		assertEquals("Upload failed", toast());
		assertTrue(full.findViewById(R.id.btnSend_FullContent).isEnabled());
		// Deleting the voice clip hides its label.
		full.findViewById(R.id.btnDeleteVoice_FullContent).performClick();
		assertEquals(View.GONE, label.getVisibility());
	}

	@Test
	public void c06RecorderTurnedWhileRecordingStopsItsClock() {
		// The recorder is opened directly with only the folder extra it needs, without logging in.
		Phone.setUp();
		Activity recorder = open(new Intent(RuntimeEnvironment.getApplication(), LbSoundRecorder.class)
				.putExtra("audio_folder", RuntimeEnvironment.getApplication().getFilesDir().getPath()));
		recorder.findViewById(R.id.btnStart_SoundRecorder).performClick();
		Phone.settle();
		// Recreating the screen, as a rotation does, while it records; the time shown right after
		// is the reference.
		screens.get(recorder).recreate();
		String time = text(recorder.findViewById(R.id.tvwTime_SoundRecorder));
		Phone.settle();
		// Two settles would advance a running clock, so an unchanged time proves the recreated
		// screen's clock is stopped.
		Phone.settle();
		assertEquals(time, text(recorder.findViewById(R.id.tvwTime_SoundRecorder)));
	}

	@Test
	public void c07PlayClip() {
		String me = newUser("c07");
		String other = newUser("c07o");
		Activity main = start(me);
		String clip = LbCommon.upload_url + "file/voice-" + other + ".mp3";
		// The clip is given a 3000 ms duration so playback ends after three seconds of looper
		// time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
		post(signIn(other), "Hear my voice clip", clip);
		open(main, DISCUSS);
		ToggleButton play = (ToggleButton) row(posts(), 0).findViewById(R.id.tbAudio_LsvDiscussRowItem);
		play.performClick();
		Phone.settle();
		// The toggle is checked while the clip plays and must uncheck itself when playback ends.
		assertTrue(play.isChecked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(play.isChecked());
	}

	@Test
	public void c07OnePlayerPlaysAClipAgainAfterItsEnd() {
		Activity main = launch(newUser("c07p"));
		String clip = LbCommon.upload_url + "file/again.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// As on a device, a player takes a new source only in its idle state.
		ShadowMediaPlayer.setCreateListener((mp, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		LbMediaPlayer player = new LbMediaPlayer(main);
		// Playing the same clip twice with one player checks that it returns to the idle state
		// between plays; with EMULATE, a source set in the wrong state would fail.
		for (int i = 0; i < 2; i++) {
			player.play(clip);
			Phone.settle();
			assertTrue(player.isPlaying());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertFalse(player.isPlaying());
		}
	}

	@Test
	public void c08PrivateChatFromAvatar() {
		String me = newUser("c08");
		String other = newUser("c08o");
		Activity main = start(me);
		post(signIn(other), "Anyone wants to practise?", null);
		open(main, DISCUSS);
		row(posts(), 0).findViewById(R.id.imgAvata_LsvDiscussRowItem).performClick();
		Phone.settle();
		// Clicking an avatar appends a chat tab named after the poster and switches to it at index
		// 2.
		assertEquals("Discuss|Users|" + other + "|", text(DiscussTabsMain.mTabs));
		assertEquals(2, DiscussTabsMain.mViewPager.getCurrentItem());
		assertEquals(other + "|", text(DiscussTabsMain.arrArg.get(2).getFragment().getView().findViewById(R.id.tvwName_Chat)));
		// After going back to the discussion tab, a second avatar click must reuse the existing
		// chat tab: still three tabs, still index 2.
		DiscussTabsMain.mTabs.getChildAt(0).performClick();
		row(posts(), 0).findViewById(R.id.imgAvata_LsvDiscussRowItem).performClick();
		Phone.settle();
		assertEquals(3, DiscussTabsMain.arrArg.size());
		assertEquals(2, DiscussTabsMain.mViewPager.getCurrentItem());
	}

	@Test
	public void c09NewPostPushedToOpenScreen() {
		String me = newUser("c09");
		String other = newUser("c09o");
		Activity main = start(me);
		ObjUser o = signIn(other);
		Activity discuss = open(main, DISCUSS);
		// Opening the discussion screen starts exactly one push service.
		assertEquals(1, services.size());
		ObjDiscuss d = new ObjDiscuss();
		d.setContent("Fresh news for everybody");
		ArrayList<ObjUser> online = new ArrayList<ObjUser>();
		// The list of users logged into the app is the set of recipients for the MQTT push below.
		AccountServer.getUserLoginApp(online, Public.appContent, 0);
		// The post is both stored on the server and pushed, so after the push the list can be
		// compared with the board.
		assertTrue(DiscussServer.sendDiscuss(d, o, Public.appContent));
		assertTrue(new DiscussServer(PushService.MQTT_CLIENT_ID).sendDiscussMqtt(d, o, online, Public.appContent));
		Phone.settle();
		// The pushed post must reach the open screen without a refresh.
		assertTrue(text(row(posts(), 0)).startsWith(other + "|Reply|Fresh news for everybody|"));
		assertEquals(board().size(), allRows(posts()).size());
		// Two quick refresh clicks must not leave duplicate rows.
		discussView(R.id.btnRefesh_Discuss).performClick();
		discussView(R.id.btnRefesh_Discuss).performClick();
		Phone.settle();
		assertEquals(board().size(), allRows(posts()).size());
		// A quote inside the content checks that the push payload keeps it intact through
		// encoding.
		d.setContent("He said \"pingguo\" for apple");
		assertTrue(new DiscussServer(PushService.MQTT_CLIENT_ID).sendDiscussMqtt(d, o, online, Public.appContent));
		Phone.settle();
		assertTrue(text(row(posts(), 0)).startsWith(other + "|Reply|He said \"pingguo\" for apple|"));
		discuss.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		close(discuss);
		// Leaving the screen must stop and destroy the push service.
		assertEquals(0, services.size());
	}

	@Test
	public void c10UsersInThisAppWithPresence() {
		String me = newUser("c10");
		String other = newUser("c10o");
		String late = newUser("c10l");
		Activity main = start(me);
		signIn(other);
		open(main, DISCUSS);
		DiscussTabsMain.mTabs.getChildAt(1).performClick();
		AbsListView grid = (AbsListView) DiscussTabsMain.arrArg.get(1).getFragment().getView().findViewById(R.id.grdUser_TabUsers);
		List<String> shown = allRows(grid);
		// The users tab lists other users logged into the app and leaves out the signed-in user.
		assertTrue(shown.contains(other + "|"));
		assertFalse(shown.contains(me + "|"));
		View refresh = DiscussTabsMain.arrArg.get(1).getFragment().getView().findViewById(R.id.btnRefesh_User);
		refresh.performClick();
		refresh.performClick();
		Phone.settle();
		// Two quick refresh clicks must leave the list unchanged.
		assertEquals(shown, allRows(grid));
		ObjUser l = signIn(late);
		Phone.settle();
		// A user who signs in while the tab is open is added at the top, and only once.
		assertEquals(late + "|", text(row(grid, 0)));
		assertEquals(1, Collections.frequency(allRows(grid), late + "|"));
		AccountServer.logout(l, Public.appContent);
		Phone.settle();
		// Logging out removes the user from the list.
		assertFalse(allRows(grid).contains(late + "|"));
		int at = 0;
		// The grid position of the other user is found in the tab's static user list, whose order
		// matches the grid.
		while (!User.arrUser.get(at).getUsername().equals(other))
			at++;
		// Clicking a user opens a chat tab for that user after the two fixed tabs.
		grid.performItemClick(row(grid, at), at, at);
		Phone.settle();
		assertEquals("Discuss|Users|" + other + "|", text(DiscussTabsMain.mTabs));
	}
}
