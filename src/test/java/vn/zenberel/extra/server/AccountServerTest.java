/*
 * Tests registration, login and the signed-in users list in AccountServer against the replacement
 * server. setUpApp and signUp are also used by DiscussServerTest. Every call to signUp makes a
 * unique user, so tests never collide on the duplicate-name rule.
 */
package vn.zenberel.extra.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.ObjValue;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.obj.Common;

@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

	/** Starts the replacement servers and configures this app, signed out. */
	static void setUpApp() {
		ReplacementServer.start();
		Common.config(RuntimeEnvironment.getApplication());
		// Public.myUser is static, so a user signed in by an earlier test would otherwise carry
		// over.
		Public.myUser = null;
	}

	/** Registers a new user (a fresh name each call) and signs it into this app. */
	static ObjUser signUp(String prefix) {
		// The nanoTime suffix keeps names unique across calls, so two sign-ups in one test, as in
		// the paging test, are both accepted.
		String name = prefix + System.nanoTime();
		assertTrue(AccountServer.register(name, "secret", name + "@mail.example", "0900", "dev-" + name, "Phone", "4.4"));
		ObjUser user = AccountServer.login(name, "secret", Common.APP_ID, "dev-" + name, "Phone", "4.4");
		user.setPassword("secret");
		return user;
	}

	@Before
	public void setUp() {
		setUpApp();
	}

	@Test
	public void secondRegisterOfTheSameNameIsRefused() {
		ObjUser user = signUp("dup");
		ArrayList<ObjValue> check = new ArrayList<ObjValue>();
		check.add(new ObjValue("username", user.getUsername()));
		assertTrue(AccountServer.isExistingUser(check));
		// A taken name is refused even with a different password, email and device.
		assertFalse(AccountServer.register(user.getUsername(), "other", "", "", "dev-x", "Phone", "4.4"));
		// Login with the other password gives null, so the first registration still holds
		// "secret".
		assertNull(AccountServer.login(user.getUsername(), "other", Common.APP_ID, "dev-x", "Phone", "4.4"));
	}

	@Test
	public void usersTabPagingEndsWhenStartPassesTheSignedInUsers() {
		ObjUser a = signUp("tab");
		ObjUser b = signUp("tab");
		ArrayList<ObjUser> users = new ArrayList<ObjUser>();
		// Start 0 asks for the first page, which must hold both users just signed in.
		AccountServer.getUserLoginApp(users, Public.appContent, 0);
		ArrayList<String> names = new ArrayList<String>();
		for (ObjUser u : users)
			names.add(u.getUsername());
		assertTrue(names.contains(a.getUsername()) && names.contains(b.getUsername()));
		int size = users.size();
		// The same list is passed with start equal to its size, past every signed-in user; its
		// count must stay unchanged.
		AccountServer.getUserLoginApp(users, Public.appContent, size);
		assertEquals(size, users.size());
	}
}
