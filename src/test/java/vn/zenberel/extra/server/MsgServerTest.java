package vn.zenberel.extra.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.zenberel.extra.obj.ObjMsg;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;

@RunWith(RobolectricTestRunner.class)
public class MsgServerTest {

	@Before
	public void setUp() {
		AccountServerTest.setUpApp();
	}

	@Test
	public void sentMessageIsUnreadUntilTheReceiverOpensTheChat() {
		ObjUser from = AccountServerTest.signUp("from");
		ObjUser to = AccountServerTest.signUp("to");
		ObjMsg msg = new ObjMsg();
		msg.setContent("Hello, how are you? 你好");
		assertTrue(MsgServer.sendMsg(msg, from, to, Public.appContent));
		assertEquals(1, MsgServer.checkMsg(to));

		Public.myUser = to;
		ArrayList<ObjMsg> chat = new ArrayList<ObjMsg>();
		MsgServer.selectMsg(chat, Public.appContent, to, from, 0);
		assertEquals(1, chat.size());
		assertEquals("Hello, how are you? 你好", chat.get(0).getContent());
		assertEquals(from.getId(), chat.get(0).getSend_user_id());
		MsgServer.updateMsgStatus(chat, to);
		assertEquals(0, MsgServer.checkMsg(to));
	}
}
