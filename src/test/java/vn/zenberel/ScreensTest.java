/*
 * Smoke tests that open each activity and dialog on the set-up phone and check that each is
 * showing. A screen is given as an array of its class followed by extra name/value pairs; it is
 * opened through Phone.open and must be resumed with content. Dialogs are shown, settled, checked
 * and dismissed one at a time. A third test scans the main sources for every R.layout name and
 * inflates each layout.
 */
package vn.zenberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.bradadex.application24.R;
import vn.zenberel.dialog.TranslateDialog;
import vn.zenberel.english.*;
import vn.zenberel.extra.account.*;
import vn.zenberel.extra.audio.LbSoundRecorder;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.dialog.*;
import vn.zenberel.extra.discuss.DiscussTabsMain;
import vn.zenberel.extra.discuss.FullContentActivity;
import vn.zenberel.extra.discuss.MsgTabsMain;
import vn.zenberel.extra.obj.ObjApp;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.payment.PaymentAccountActivity;
import vn.zenberel.extra.payment.PaymentAppActivity;
import vn.zenberel.extra.quickaction.ActionItem;
import vn.zenberel.extra.quickaction.QuickAction;
import vn.zenberel.extra.video.VideoPlayer;
import vn.zenberel.food.FoodActivity;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.service.MediaPlayerService;
import vn.zenberel.utils.DialogIdioms;
import vn.zenberel.utils.DialogOnOffline;

/** Opens every screen and shows every dialog of the app; fails on a missing resource or view. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Application app;

	@Before
	public void setUp() {
		app = Phone.setUp();
		// Binding MediaPlayerService returns the binder of a real service built by Robolectric, so
		// screens that bind to it get a connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
				Robolectric.setupService(MediaPlayerService.class).onBind(null));
	}

	@After
	public void tearDown() {
		// Public.myUser is static; clearing it keeps the user logged in by the second test out of
		// the other tests.
		Public.myUser = null;
	}

	@Test
	public void startLessonsListenScreensAndTheirDialogs() {
		Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first activity finishes itself and starts MainEnglishActivity, which is then taken
		// from the started-activity queue.
		assertTrue(first.isFinishing());
		Activity main = Phone.open(shadowOf(app).getNextStartedActivity());
		assertOpen(main, MainEnglishActivity.class);
		open(new Object[] { LessionActivity.class });
		Activity listen = open(new Object[] { ListenActivity.class, "id", 1 });
		open(new Object[] { UserGuideActivity.class });
		open(new Object[] { VideoPlayer.class, "video_path", Common.APP_URL + "/video/lesson1.mp4" });
		showing(new DialogIdioms(main, 0), new DialogOnOffline(main), new DialogAbout(main),
				new ConfirmDialog(main, null, R.string.app_name, R.string.ok, -1, -1, true),
				new ConfirmDialog(main, null, R.string.app_name, R.string.ok, -1, -2, true));
		new TranslateDialog(listen, new ObjLession(1, "Saying hello", "Greetings", ""), "Hello.", "Hi").show();
		Dialog translate = ShadowDialog.getLatestDialog();
		assertTrue(translate.isShowing() && translate.findViewById(R.id.tvwTrans_TranslateDialog) != null);
		QuickAction menu = new QuickAction(listen);
		menu.addActionItem(new ActionItem(1, R.string.favorite, R.drawable.ico_favo));
		menu.show(listen.findViewById(R.id.btnAction_ListenActivity));
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		RemoteViews progress = new RemoteViews(app.getPackageName(), R.layout.download_progress);
		progress.setTextViewText(R.id.notification_title, "lesson1.mp3");
		progress.setProgressBar(R.id.status_progress, 100, 50, false);
		// Applying the notification layout to a parent inflates it and resolves the title and
		// progress ids; a missing id fails the test.
		progress.apply(app, new FrameLayout(app));
		CustomToast.show(main, "Saved", CustomToast.LEFTBOTTOM);
		assertTrue(ShadowToast.showedCustomToast("Saved", R.id.tvwText_CustomToast));
	}

	@Test
	public void accountDiscussPaymentAndOtherScreensAndTheirDialogs() {
		// Launching first runs the app's start-up chain before any screen is opened directly.
		Phone.launch();
		ObjUser user = new ObjUser();
		user.setId(1);
		user.setUsername("lan");
		user.setPassword("lan123");
		user.setAvatar("avatar_default/a01.png");
		// Set before the screens open, so they all start with a logged-in user.
		Public.myUser = user;
		Activity last = null;
		for (Object[] s : new Object[][] { { LoginActivity.class }, { RegisterActivity.class },
				{ ChangePassActivity.class }, { UpdateActivity.class }, { AvataCameraActivity.class },
				{ DiscussTabsMain.class }, { MsgTabsMain.class }, { FullContentActivity.class, "content", "Hello" },
				{ LbSoundRecorder.class, "audio_folder", app.getFilesDir().getPath() },
				{ PaymentAppActivity.class }, { PaymentAccountActivity.class }, { MainNauAnActivity.class },
				{ ContentActivityGrammar.class, "id", 1 }, { ContentActivityCooking.class, "id", 1, "title", "Saying hello" },
				{ ChinaActivity.class, "id", 1 }, { FoodActivity.class } })
			last = open(s);
		// AccountActivity is built directly and only checked for resume, without open's content
		// check.
		Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertTrue(account.isResumed());
		ObjApp detail = new ObjApp();
		detail.setName("Idioms");
		detail.setContent("English idioms");
		// Both dialogs use the last opened screen as their context.
		showing(new SelectAvataDialog(last, null, new ArrayList<String>(Arrays.asList("avatar_default/a01.png"))),
				new AppDetailDialog(last, detail, null));
	}

	@Test
	public void everyLayoutTheCodeNamesInflates() throws Exception {
		// The lookbehind skips android.R.layout references, which are platform layouts, not names
		// in the app's R class.
		Pattern use = Pattern.compile("(?<!android\\.)R\\.layout\\.(\\w+)");
		LayoutInflater inflater = LayoutInflater.from(app);
		// Path.endsWith compares whole name elements, so only files named exactly R.java are
		// skipped; the relative path assumes the module directory is the working directory.
		for (Path java : (Iterable<Path>) Files.walk(Paths.get("src/main/java"))
				.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java"))::iterator) {
			Matcher m = use.matcher(new String(Files.readAllBytes(java), "UTF-8"));
			// getField throws when a named layout is missing from the app's R class, and inflate
			// throws on a broken layout; either fails the test. The FrameLayout parent supplies
			// layout params without attaching the view.
			while (m.find())
				inflater.inflate(R.layout.class.getField(m.group(1)).getInt(null), new FrameLayout(app), false);
		}
	}

	private Activity open(Object[] screen) {
		Intent intent = new Intent(app, (Class<?>) screen[0]);
		// Pairs follow the class: an Integer value goes in as an int extra and anything else is
		// cast to String, so another type throws ClassCastException and an odd pair count runs
		// past the array.
		for (int i = 1; i < screen.length; i += 2)
			if (screen[i + 1] instanceof Integer)
				intent.putExtra((String) screen[i], (Integer) screen[i + 1]);
			else
				intent.putExtra((String) screen[i], (String) screen[i + 1]);
		Activity activity = Phone.open(intent);
		assertOpen(activity, (Class<?>) screen[0]);
		return activity;
	}

	private static void assertOpen(Activity activity, Class<?> type) {
		assertEquals(type, activity.getClass());
		assertTrue(type.getSimpleName() + " resumed", activity.isResumed());
		// A content view with children shows that the activity set its layout.
		assertTrue(type.getSimpleName() + " content",
				((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
	}

	private static void showing(Dialog... dialogs) {
		for (Dialog dialog : dialogs) {
			dialog.show();
			Phone.settle();
			// Dismissing each dialog before the next one keeps only one dialog on screen at a
			// time.
			assertTrue(dialog.getClass().getSimpleName(), dialog.isShowing());
			dialog.dismiss();
		}
	}
}
