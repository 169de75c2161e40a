/*
 * Runs private-message scenarios on the messages screen, reusing DiscussJobsTest's static helpers
 * and registries, so the same cleanUp runs after each test. Other users send through MsgServer
 * while the signed-in user works the inbox and chat tabs; the checks cover the unread count,
 * bubble sides, MQTT pushes to the other device, and that incoming messages open tabs on both the
 * messages and discussion screens. onlyOwnBroadcasts checks how the screens register their
 * receivers, with c15 forcing an API level below 33 to reach the other branch.
 */
package vn.zenberel.extra.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.zenberel.extra.discuss.DiscussJobsTest.*;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import vn.zenberel.Phone;
import vn.zenberel.extra.R;
import vn.zenberel.extra.account.UpdateActivity;
import vn.zenberel.extra.mqtt.PushService;
import vn.zenberel.extra.obj.LbCommon;
import vn.zenberel.extra.obj.ObjMsg;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.MsgServer;

/** Private message jobs C11-C15, from the launcher, with other users on their own devices. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/**
	 * Taken from the same R class as DiscussJobsTest's DISCUSS button id.
	 */
	static final int MESSAGES = vn.bradadex.application24.R.id.btnMsg_Main;

	@After
	public void tearDown() throws Exception {
		cleanUp();
	}

	/** Sends a private message as the sender's device does. */
	static void message(ObjUser from, ObjUser to, String text, String clip) {
		ObjMsg m = new ObjMsg();
		m.setContent(text);
		m.setAttachment(clip);
		// Asserts the server accepted the message, sent without any UI as the sender's device
		// would.
		assertTrue(MsgServer.sendMsg(m, from, to, Public.appContent));
	}

	static View tab(int index, int id) {
		// Tab 0 is the inbox and chat tabs follow it; the tab's fragment view must already exist.
		return MsgTabsMain.arrArg.get(index).getFragment().getView().findViewById(id);
	}

	/** Whether a chat row's bubble sits on the right, where the other party's messages go. */
	static boolean onRight(View row) {
		View bubble = row.findViewById(R.id.lnlRootChatRowItem);
		// A RelativeLayout rule is 0 when unset, so any other value means the bubble is aligned to
		// the parent's right.
		return ((RelativeLayout.LayoutParams) bubble.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0;
	}

	/** The screens' receivers take the app's own broadcasts only: not exported from API 33, else under the app's permission. */
	static void onlyOwnBroadcasts() {
		// Only receivers whose first action starts with "vn.zenberel." are checked; receivers with
		// no action are skipped.
		for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (r.intentFilter.countActions() > 0 && r.intentFilter.getAction(0).startsWith("vn.zenberel."))
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
					assertEquals(r.intentFilter.getAction(0), Context.RECEIVER_NOT_EXPORTED, r.flags & Context.RECEIVER_NOT_EXPORTED);
				else
					assertEquals(r.intentFilter.getAction(0), PushService.PERMISSION, r.broadcastPermission);
	}

	@Test
	public void c11ChatTabHistorySendAndReadStatus() throws Exception {
		String me = newUser("c11");
		String other = newUser("c11o");
		Activity main = start(me);
		ObjUser o = signIn(other);
		String clip = LbCommon.upload_url + "file/voice-" + other + ".mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
		message(o, Public.myUser, "Listen to my clip", clip);
		for (int i = 1; i <= 6; i++)
			message(i % 2 == 0 ? o : Public.myUser, i % 2 == 0 ? Public.myUser : o, "line " + i, null);
		// The other device starts listening only now, so it receives only pushes sent after this
		// point.
		List<String> otherDevice = device(other);
		assertEquals(4, MsgServer.checkMsg(Public.myUser));
		open(main, MESSAGES);
		AbsListView inbox = (AbsListView) tab(0, R.id.lsvMsgGroup_MsgGroupActivity);
		inbox.performItemClick(row(inbox, 0), 0, 0);
		Phone.settle();
		assertEquals("Messages|" + other + "|", text(MsgTabsMain.mTabs));
		AbsListView chat = (AbsListView) tab(1, R.id.lsvConversion_Chat);
		View theirs = row(chat, 0), mine = row(chat, 1);
		assertTrue(text(theirs).startsWith("line 6|"));
		assertTrue(onRight(theirs));
		assertTrue(text(mine).startsWith("line 5|"));
		assertFalse(onRight(mine));
		// Opening the conversation marks its messages as read.
		assertEquals(0, MsgServer.checkMsg(Public.myUser));
		// Seven messages are in the chat, so position 6 is the oldest, the clip; its 2000 ms
		// duration ends playback after two seconds.
		ToggleButton play = (ToggleButton) row(chat, 6).findViewById(R.id.tgbAudio_ChatRowItem);
		play.performClick();
		Phone.settle();
		assertTrue(play.isChecked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(play.isChecked());

		EditText box = (EditText) tab(1, R.id.edtContent_Chat);
		// An empty box is refused with a toast.
		tab(1, R.id.btnSend_Chat).performClick();
		assertEquals("Please enter a message", toast());
		// The time is formatted before and after sending, and the row may show either, so a minute
		// boundary crossed during the send does not fail the check.
		String before = new SimpleDateFormat("H:m  d/M/yyyy").format(new Date());
		box.setText("Nice to meet you");
		tab(1, R.id.btnSend_Chat).performClick();
		Phone.settle();
		String after = new SimpleDateFormat("H:m  d/M/yyyy").format(new Date());
		String sent = text(row(chat, 0));
		assertTrue(sent, sent.equals("Nice to meet you|" + before + "|") || sent.equals("Nice to meet you|" + after + "|"));
		assertEquals(4, MsgServer.checkMsg(o));
		// The first push the other device receives must start with "4[{" and carry the new
		// content.
		assertTrue(otherDevice.get(0).startsWith("4[{") && otherDevice.get(0).contains("\"content\":\"Nice to meet you\""));
		// The close button removes the chat tab, leaving only the inbox.
		tab(1, R.id.btnClose_Chat).performClick();
		Phone.settle();
		assertEquals("Messages|", text(MsgTabsMain.mTabs));
	}

	@Test
	public void c12IncomingMessageOpensItsTab() {
		String me = newUser("c12");
		String other = newUser("c12o");
		Activity main = start(me);
		ObjUser o = signIn(other);
		Activity msg = open(main, MESSAGES);
		message(o, Public.myUser, "Are you there?", null);
		Phone.settle();
		// An incoming message while the screen is open adds a tab for the sender and switches to
		// it.
		assertEquals("Messages|" + other + "|", text(MsgTabsMain.mTabs));
		assertEquals(1, MsgTabsMain.mViewPager.getCurrentItem());
		AbsListView chat = (AbsListView) tab(1, R.id.lsvConversion_Chat);
		assertTrue(text(row(chat, 0)).startsWith("Are you there?|"));
		message(o, Public.myUser, "Hello again", null);
		Phone.settle();
		// A second message from the same sender goes into the existing tab instead of adding
		// another.
		assertEquals("Messages|" + other + "|", text(MsgTabsMain.mTabs));
		assertTrue(text(row(chat, 0)).startsWith("Hello again|"));
		onlyOwnBroadcasts();
		msg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		close(msg);
		// After the messages screen closes, the discussion screen must also turn an incoming
		// message into a chat tab, at index 2 after its two fixed tabs.
		open(main, DISCUSS);
		message(o, Public.myUser, "Now on the board?", null);
		Phone.settle();
		assertEquals("Discuss|Users|" + other + "|", text(DiscussTabsMain.mTabs));
		assertTrue(text(row((AbsListView) DiscussTabsMain.arrArg.get(2).getFragment().getView()
				.findViewById(R.id.lsvConversion_Chat), 0)).startsWith("Now on the board?|"));
		onlyOwnBroadcasts();
	}

	@Test
	public void c13MessagesScreenFrame() {
		String me = newUser("c13");
		Activity msg = open(launch(me), MESSAGES);
		assertEquals(MsgTabsMain.class, msg.getClass());
		assertEquals("Messages|", text(MsgTabsMain.mTabs));
		// The messages screen starts one push service even when logged out.
		assertEquals(1, services.size());
		ViewFlipper header = (ViewFlipper) msg.findViewById(R.id.vfMain_MsgMain);
		assertEquals(0, header.getDisplayedChild());
		msg.findViewById(R.id.btnLogin_MsgMain).performClick();
		logIn(msg, me);
		// The screen is resumed after login so its header switches to the logged-in child.
		back(msg);
		assertEquals(1, header.getDisplayedChild());
		View user = msg.findViewById(R.id.btnUserInfo_MsgMain);
		assertEquals(me + "|", text(user));
		menu(user, R.string.friends);
		assertEquals("Coming soon", toast());
		menu(user, R.string.update);
		assertEquals(UpdateActivity.class.getName(), started(msg));
		// Logout must leave the screen finishing, which close asserts, and the push service must
		// then be stopped.
		menu(user, R.string.logout);
		assertNull(Public.myUser);
		close(msg);
		assertEquals(0, services.size());
	}

	@Test
	public void c14InboxBySender() {
		String me = newUser("c14");
		String first = newUser("c14a");
		String second = newUser("c14b");
		Activity main = start(me);
		for (int i = 0; i < 20; i++)
			message(signIn(newUser("c14s")), Public.myUser, "earlier", null);
		ObjUser a = signIn(first), b = signIn(second);
		message(a, Public.myUser, "first from a", null);
		message(b, Public.myUser, "hello from b", null);
		message(a, Public.myUser, "second from a", null);
		open(main, MESSAGES);
		AbsListView inbox = (AbsListView) tab(0, R.id.lsvMsgGroup_MsgGroupActivity);
		// Inbox rows are one per sender: 20 earlier senders plus first and second make 22, even
		// though first sent twice.
		assertEquals(22, allRows(inbox).size());
		// Senders are ordered by their newest message, so first's latest, "second from a", puts it
		// above second.
		assertTrue(text(row(inbox, 0)).startsWith(first + "|second from a|"));
		assertTrue(text(row(inbox, 1)).startsWith(second + "|hello from b|"));
		// Opening second's conversation first, then first's from the inbox, appends tabs in that
		// order, with the last one current at index 2.
		inbox.performItemClick(row(inbox, 1), 1, 1);
		Phone.settle();
		assertEquals("Messages|" + second + "|", text(MsgTabsMain.mTabs));
		assertTrue(text(row((AbsListView) tab(1, R.id.lsvConversion_Chat), 0)).startsWith("hello from b|"));
		MsgTabsMain.mTabs.getChildAt(0).performClick();
		Phone.settle();
		row((AbsListView) tab(0, R.id.lsvMsgGroup_MsgGroupActivity), 0).findViewById(0).performClick();
		Phone.settle();
		assertEquals("Messages|" + second + "|" + first + "|", text(MsgTabsMain.mTabs));
		assertEquals(2, MsgTabsMain.mViewPager.getCurrentItem());
	}

	@Test
	public void c15BeforeApi33TheReceiversTakeTheAppsOwnBroadcastsOnly() throws Exception {
		// Forces the reported API level to 32 so onlyOwnBroadcasts and the app take the pre-33
		// branch, which relies on the broadcast permission.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
		String me = newUser("c15");
		String other = newUser("c15o");
		Activity main = start(me);
		ObjUser o = signIn(other);
		Activity msg = open(main, MESSAGES);
		message(o, Public.myUser, "Are you there?", null);
		Phone.settle();
		assertTrue(text(row((AbsListView) tab(1, R.id.lsvConversion_Chat), 0)).startsWith("Are you there?|"));
		onlyOwnBroadcasts();
		msg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		close(msg);
		open(main, DISCUSS);
		onlyOwnBroadcasts();
		// The permission guarding the receivers must have signature protection, so only apps
		// signed with the same key can hold it.
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, main.getPackageManager().getPermissionInfo(PushService.PERMISSION, 0).protectionLevel);
	}
}
