/*
 * Tests that posts sent through DiscussServer come back from selectDiscuss newest first, with
 * their text unchanged and the sending user's name.
 */
package vn.zenberel.extra.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.zenberel.extra.obj.ObjDiscuss;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;

@RunWith(RobolectricTestRunner.class)
public class DiscussServerTest {

	@Before
	public void setUp() {
		AccountServerTest.setUpApp();
	}

	@Test
	public void newPostComesBackFirstWithItsAuthor() {
		ObjUser author = AccountServerTest.signUp("post");
		// The '&', ':' and '%' in these texts check that the content survives the trip to the
		// server exactly.
		for (String text : new String[] { "First post & more", "Second post: 100% sure" }) {
			ObjDiscuss post = new ObjDiscuss();
			post.setContent(text);
			assertTrue(DiscussServer.sendDiscuss(post, author, Public.appContent));
		}
		ArrayList<ObjDiscuss> board = new ArrayList<ObjDiscuss>();
		DiscussServer.selectDiscuss(board, Public.appContent, 0);
		// Start 0 returns the board newest first, so the second post sent is at index 0.
		assertEquals("Second post: 100% sure", board.get(0).getContent());
		assertEquals("First post & more", board.get(1).getContent());
		assertEquals(author.getUsername(), board.get(0).getUsername());
	}
}
