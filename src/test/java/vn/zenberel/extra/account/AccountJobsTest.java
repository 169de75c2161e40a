/*
 * Runs the account screens end to end against the replacement portal: login with a prefilled name,
 * registration, avatar upload and choice, profile edits and password change. start gives each test
 * a fresh phone, a unique device id and a launched main screen. Tests move between screens by
 * clicking a button and opening the started activity with next. click only idles the main looper,
 * while submit also calls Phone.settle so the app's server calls finish before results are read.
 * Names carry System.nanoTime, so every run registers new accounts.
 */
package vn.zenberel.extra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vn.zenberel.Phone;
import vn.zenberel.extra.R;
import vn.zenberel.extra.dialog.SelectAvataDialog;
import vn.zenberel.extra.http.LbHttp;
import vn.zenberel.extra.obj.ObjValue;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AccountServer;

/**
 * The account jobs A01-A05, each from the launcher's main screen on a phone with its own device id,
 * against the replacement portal.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Main-screen ids come from the host app's R; the imported R supplies the ids of this module's
	 * screens.
	 */
	private static final int MAIN_LOGIN = vn.bradadex.application24.R.id.btnLogin_Main;
	private static final int MAIN_UPDATE = vn.bradadex.application24.R.id.btnUserUpdate_Main;

	private Context app;
	private String device;
	private Activity main;

	@Before
	public void start() {
		app = Phone.setUp();
		// A fresh device id per test keeps the server's link from device to account from carrying
		// between tests. a01 depends on this link to prefill the name.
		device = Phone.deviceId("dev" + System.nanoTime());
		// Cleared before launch so the main screen starts logged out.
		Public.myUser = null;
		main = Phone.launch();
	}

	@Test
	public void a01LoginPrefilledFromTheDeviceRefusesAWrongPasswordAndRemembers() {
		// The new account's last device is this phone, which is why the login field arrives
		// prefilled with its name.
		String name = newUser(device);
		click(main, MAIN_LOGIN);
		// An ActivityController is used instead of next so the screen can be recreated below.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		Phone.settle();
		Activity login = screen.get();
		assertEquals(name, text(login, R.id.edtAccount_LoginActivity));
		type(login, R.id.edtAccount_LoginActivity, "someone");
		// After recreation the typed text must survive, so the prefill must not overwrite restored
		// state.
		login = screen.recreate().get();
		Phone.settle();
		assertEquals("someone", text(login, R.id.edtAccount_LoginActivity));
		type(login, R.id.edtAccount_LoginActivity, name);
		assertEquals("", text(login, R.id.edtPassword_LoginActivity));
		// Remember-me starts checked, so the successful login below is what lets the next launch
		// show the name.
		assertTrue(((CheckBox) login.findViewById(R.id.cbRemember_LoginActivity)).isChecked());

		type(login, R.id.edtPassword_LoginActivity, "wrong");
		submit(login, R.id.btnLogin_LoginActivity);
		assertEquals(login.getString(R.string.loginunsuccess), text(login, R.id.tvwMes_LoginActivity));
		assertNull(Public.myUser);

		type(login, R.id.edtPassword_LoginActivity, "pass1");
		submit(login, R.id.btnLogin_LoginActivity);
		assertTrue(login.isFinishing());
		assertEquals(name, Public.myUser.getUsername());

		// With the in-memory user cleared, only the remembered prefs are left, so the relaunched
		// main screen must log in by itself.
		Public.myUser = null;
		Activity again = Phone.launch();
		assertEquals(name, text(again, vn.bradadex.application24.R.id.btnUserInfo_Main));
	}

	@Test
	public void a02RegisterChecksTheNameThenLogsInAndOpensTheAvatarScreen() {
		// An account and a line number are given to the shadows; the register screen prefills
		// email and phone from them.
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@mail.example", "com.google"));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0912345678");
		Activity register = openRegister();
		assertEquals("me@mail.example", text(register, R.id.edtEmail_RegisterActivity));
		assertEquals("0912345678", text(register, R.id.edtPhone_RegisterActivity));

		// The first name is expected to exist on the portal already, so leaving the field shows
		// the exists message. A nanoTime name then clears it.
		leave(register, "lan");
		assertEquals(register.getString(R.string.accexisted), text(register, R.id.tvwMes_RegisterActivity));
		String name = "reg" + System.nanoTime();
		leave(register, name);
		assertEquals("", text(register, R.id.tvwMes_RegisterActivity));
		assertTrue(register.findViewById(R.id.imgValidateAcc_RegisterActivity).isEnabled());

		type(register, R.id.edtPassword_RegisterActivity, "pass1");
		type(register, R.id.edtRePassword_RegisterActivity, "pass1");
		submit(register, R.id.btnRegister_RegisterActivity);
		assertTrue(register.isFinishing());
		assertEquals(name, Public.myUser.getUsername());
		assertEquals("me@mail.example", Public.myUser.getEmail());
		// A successful registration finishes the screen and starts the avatar screen.
		assertEquals(AvataCameraActivity.class, next(register).getClass());
	}

	@Test
	public void a03AvatarFromTheCameraIsUploadedThenADefaultOneChosen() {
		String name = newUser("other");
		logIn(name, "pass1");
		click(main, MAIN_UPDATE);
		Activity update = next(main);
		click(update, R.id.btnChangeAvata_UpdateActivity);
		Activity avatar = next(update);

		click(avatar, R.id.btnCameraAvata_AvataCamera);
		// No camera runs. The capture intent is read back and answered with an 8x8 bitmap in the
		// data extra.
		Intent camera = shadowOf(avatar).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Ok stays disabled until the read button's dialog is confirmed with its positive button.
		assertFalse(avatar.findViewById(R.id.btnOk_AvataCamera).isEnabled());
		click(avatar, R.id.btnReaded_AvataCamera);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
		assertTrue(avatar.findViewById(R.id.btnOk_AvataCamera).isEnabled());
		submit(avatar, R.id.btnOk_AvataCamera);
		assertTrue(avatar.isFinishing());
		assertEquals("avatar/" + name + ".png", AccountServer.selectUser(Public.myUser.getId()).getAvatar());
		// The stored avatar path is relative. The file fetched from the avatar host must begin
		// with the PNG signature byte 0x89 followed by PNG.
		assertTrue(LbHttp.httpGET_ASCI("http://avatars.example/users/avatar/" + name + ".png").startsWith("\u0089PNG"));

		click(update, R.id.btnChangeAvata_UpdateActivity);
		avatar = next(update);
		submit(avatar, R.id.btnChoiceAvata_AvataCamera);
		Dialog select = ShadowDialog.getLatestDialog();
		assertTrue(select instanceof SelectAvataDialog);
		GridView grid = (GridView) select.findViewById(R.id.gridview);
		// The third grid item is clicked, and the stored path asserted below is the one expected
		// for that item.
		grid.performItemClick(null, 2, 2);
		Phone.settle();
		submit(avatar, R.id.btnOk_AvataCamera);
		assertTrue(avatar.isFinishing());
		assertEquals("avatar_default/a03.png", AccountServer.selectUser(Public.myUser.getId()).getAvatar());
	}

	@Test
	public void a04ProfileOfAUserNotRememberedShowsTheUserAndSavesNewEmailAndPhone() {
		String name = newUser("other");
		// This device is not linked to the account, so remember-me stays unchecked and only the
		// in-memory user knows the account. The profile screen must still show it.
		assertFalse(((CheckBox) logIn(name, "pass1").findViewById(R.id.cbRemember_LoginActivity)).isChecked());
		click(main, MAIN_UPDATE);
		ActivityController<UpdateActivity> screen = Robolectric.buildActivity(UpdateActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		Phone.settle();
		Activity update = screen.get();
		assertEquals(name, text(update, R.id.tvwAccount_UpdateActivity));
		assertEquals(name + "@mail.example", text(update, R.id.edtEmail_UpdateActivity));

		type(update, R.id.edtEmail_UpdateActivity, "new@mail.example");
		type(update, R.id.edtPhone_UpdateActivity, "0987654321");
		// Recreated so the edited fields must survive before they are submitted.
		update = screen.recreate().get();
		Phone.settle();
		assertEquals("new@mail.example", text(update, R.id.edtEmail_UpdateActivity));
		submit(update, R.id.btnSubmit_UpdateActivity);
		assertEquals(update.getString(R.string.updatesuccess), text(update, R.id.tvwMes_UpdateActivity));
		assertEquals("new@mail.example", Public.myUser.getEmail());
		// The phone is read back from the server, not from Public.myUser, which shows that it was
		// saved.
		assertEquals("0987654321", AccountServer.selectUser(Public.myUser.getId()).getPhone());
	}

	@Test
	public void a05NewPasswordOfAJustRegisteredUserWorksAtTheNextLoginTheOldOneNoLonger() throws Exception {
		Activity register = openRegister();
		String name = "reg" + System.nanoTime();
		type(register, R.id.edtAccount_RegisterActivity, name);
		type(register, R.id.edtPassword_RegisterActivity, "pass1");
		type(register, R.id.edtRePassword_RegisterActivity, "pass1");
		submit(register, R.id.btnRegister_RegisterActivity);
		// Closing the avatar screen that registration opened returns the flow to the main screen.
		click(next(register), R.id.btnClose_AvataCamera);
		click(main, MAIN_UPDATE);
		Activity update = next(main);
		click(update, R.id.btnChangePass_UpdateActivity);
		Activity change = next(update);
		type(change, R.id.edtPasswordOld_CPassActivity, "pass1");
		type(change, R.id.edtPasswordNew_CPassActivity, "pass2");
		type(change, R.id.edtRePassword_CPassActivity, "pass2");
		// Clicked without settle. The change is awaited by polling the server from the test
		// thread, and settle runs afterwards so the success message gets posted.
		change.findViewById(R.id.btnSubmit_CPassActivity).performClick();
		assertTrue(passwordBecomes(name, "pass2"));
		Phone.settle();
		assertEquals(change.getString(R.string.updatesuccess), text(change, R.id.tvwMes_CPassActivity));

		click(main, vn.bradadex.application24.R.id.btnLogout_main);
		// The old password must now fail. The new one then succeeds on the same login screen.
		Activity login = logIn(name, "pass1");
		assertEquals(login.getString(R.string.loginunsuccess), text(login, R.id.tvwMes_LoginActivity));
		type(login, R.id.edtPassword_LoginActivity, "pass2");
		submit(login, R.id.btnLogin_LoginActivity);
		assertEquals(name, Public.myUser.getUsername());
	}

	/** Registers a new account whose last device is the given one. */
	private static String newUser(String device) {
		String name = "acc" + System.nanoTime();
		assertTrue(AccountServer.register(name, "pass1", name + "@mail.example", "0900", device, "Phone", "4.4"));
		return name;
	}

	/** Waits up to 3 s, while the main thread runs nothing, until the server takes the password. */
	private static boolean passwordBecomes(String name, String password) throws InterruptedException {
		ArrayList<ObjValue> check = new ArrayList<ObjValue>();
		check.add(new ObjValue("username", name));
		check.add(new ObjValue("password", password));
		// update returns null until the server accepts this name and password pair, so polling
		// stops at the first non-null answer. 30 tries 100 ms apart give the 3 s.
		for (int i = 0; i < 30 && AccountServer.update(check) == null; i++)
			Thread.sleep(100);
		return AccountServer.update(check) != null;
	}

	/** Main → [Login] → [Register]; returns the register screen. */
	private Activity openRegister() {
		click(main, MAIN_LOGIN);
		Activity login = next(main);
		click(login, R.id.btnRegister_LoginActivity);
		return next(login);
	}

	/** Through the main screen's [Login], "remember me" left unchecked; returns the login screen. */
	private Activity logIn(String name, String password) {
		click(main, MAIN_LOGIN);
		Activity login = next(main);
		type(login, R.id.edtAccount_LoginActivity, name);
		type(login, R.id.edtPassword_LoginActivity, password);
		submit(login, R.id.btnLogin_LoginActivity);
		return login;
	}

	/** Types into the field, then moves the focus on, as leaving it does. */
	private static void leave(Activity register, String text) {
		EditText field = (EditText) register.findViewById(R.id.edtAccount_RegisterActivity);
		field.setText(text);
		// Focus is put on the account field and then moved to the password field, so the account
		// field's focus-loss handling runs the name check. settle lets the server's answer arrive.
		field.requestFocus();
		register.findViewById(R.id.edtPassword_RegisterActivity).requestFocus();
		Phone.settle();
	}

	private static Activity next(Activity from) {
		// getNextStartedActivity pops the oldest started intent, so each call consumes one start.
		return Phone.open(shadowOf(from).getNextStartedActivity());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Only the main looper is idled: work posted there runs, but worker threads are not waited
		// for. submit is used when a server reply matters.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks and lets the app's worker threads answer. */
	private static void submit(Activity a, int id) {
		a.findViewById(id).performClick();
		Phone.settle();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
