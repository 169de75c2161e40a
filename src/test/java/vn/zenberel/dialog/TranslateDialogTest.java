/*
 * Drives the listen screen's sentence translation and its prompts end to end, with native graphics
 * so text is laid out with real measurements. lesson opens a lesson row, scrolling for later
 * pages; tapSentence switches the tap mode to sentence translation and taps words; started and
 * text read back what the app did. Each test sets the phone up itself, then checks the dialog
 * texts, the intents sent to the dictionary app, the store or the Wi-Fi settings, and the saved
 * language choice.
 */
package vn.zenberel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import vn.bradadex.application24.R;
import vn.zenberel.Phone;
import vn.zenberel.english.LessionActivity;
import vn.zenberel.english.LessonListTest;
import vn.zenberel.english.ListenActivity;
import vn.zenberel.english.ListenScreenTest;
import vn.zenberel.extra.customview.PopupSpinnerView;
import vn.zenberel.obj.Common;

/** The sentence translation dialog and the shared prompts (jobs T01, T02, X01, X02). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslateDialogTest {
	/**
	 * The dictionary app's package, shared with the listen screen tests and also used for the
	 * store link.
	 */
	static final String DICTIONARY = ListenScreenTest.DICTIONARY;

	/** T01: a tapped sentence with its stored translation; its words go to the dictionary app. */
	@Test
	public void sentenceDialogShowsTheTranslationAndLooksWordsUp() {
		Application app = Phone.setUp();
		ListenScreenTest.installDictionary(app);
		ListenActivity a = tapSentence(2, "red one");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("I like the red one", text(d, R.id.tvwContent_TranslateDialog));
		assertEquals("我喜欢红色的。", text(d, R.id.tvwTrans_TranslateDialog));
		// This sentence has a stored translation, so the machine-translate button is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.btnMachine_TranslateDialog).getVisibility());
		ListenScreenTest.tap((TextView) d.findViewById(R.id.tvwContent_TranslateDialog), "red");
		// The first tap on a word starts the dictionary's Main activity; the same tap again starts
		// its Translate screen with the word and its category.
		assertEquals(DICTIONARY + ".Main", started(a).getComponent().getClassName());
		ListenScreenTest.tap((TextView) d.findViewById(R.id.tvwContent_TranslateDialog), "red");
		Intent look = started(a);
		assertEquals("vn.bradadex.dictionary.integrated.Translate", look.getComponent().getClassName());
		assertEquals("red", look.getStringExtra("word"));
		assertEquals("English Chinese Basic;;;Colours", look.getStringExtra("cat_name"));
		// A tap in the Chinese text starts FindWordChinese with a word list that must contain the
		// tapped character.
		ListenScreenTest.tap((TextView) d.findViewById(R.id.tvwTrans_TranslateDialog), "红");
		look = started(a);
		assertEquals("vn.bradadex.dictionary.integrated.FindWordChinese", look.getComponent().getClassName());
		assertTrue(look.getStringArrayListExtra("word").toString(), look.getStringArrayListExtra("word").contains("红"));
		d.findViewById(R.id.btnClose_TranslateDialog).performClick();
		assertFalse(d.isShowing());
	}

	/** T02: a sentence without a stored translation is machine translated to the chosen language. */
	@Test
	public void machineTranslatesASentenceWithoutTranslation() {
		Application app = Phone.setUp();
		ListenScreenTest.installDictionary(app);
		tapSentence(24, "hello");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Saying hello", text(d, R.id.tvwContent_TranslateDialog));
		// Row 24 has no stored translation, so the translation field starts empty.
		assertEquals("", text(d, R.id.tvwTrans_TranslateDialog));
		PopupSpinnerView to = (PopupSpinnerView) d.findViewById(R.id.psvListDicsTo_TranslateDialog);
		to.performClick();
		// List position 2 is Chinese, as the next assertion checks; the choice is saved under
		// share_pos_to.
		to.getLv().performItemClick(null, 2, 2);
		assertEquals("Chinese", to.getText().toString());
		d.findViewById(R.id.btnMachine_TranslateDialog).performClick();
		// The translation arrives asynchronously; settle waits for it and runs its update on the
		// main thread.
		Phone.settle();
		assertEquals("Saying你好", text(d, R.id.tvwTrans_TranslateDialog));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("share_pos_to", -1));
	}

	/**
	 * T01, T02: in an English-Vietnamese build a tap on the last Vietnamese word of a machine translation
	 * looks it up with the words before it and highlights it.
	 */
	@Test
	public void vietnameseTranslationLooksTheTappedWordUp() {
		Application app = Phone.setUp();
		ListenScreenTest.installDictionary(app);
		ListenActivity a = tapSentence(24, "hello");
		Dialog d = ShadowDialog.getLatestDialog();
		PopupSpinnerView to = (PopupSpinnerView) d.findViewById(R.id.psvListDicsTo_TranslateDialog);
		to.performClick();
		// Position 1 gives the Vietnamese translation asserted below.
		to.getLv().performItemClick(null, 1, 1);
		d.findViewById(R.id.btnMachine_TranslateDialog).performClick();
		Phone.settle();
		TextView translation = (TextView) d.findViewById(R.id.tvwTrans_TranslateDialog);
		assertEquals("Saying xin chào", text(d, R.id.tvwTrans_TranslateDialog));
		int language = Common.LANGUAGE;
		// The language is static state, so the finally block restores it whatever the taps do.
		Common.LANGUAGE = 1; // as the English-Vietnamese apps configure it
		try {
			ListenScreenTest.tap(translation, "ào");
			// As in the first test, the first tap only starts the dictionary; that intent is taken
			// and dropped so that the second tap's lookup is the one read.
			started(a);
			ListenScreenTest.tap(translation, "ào");
		} finally {
			Common.LANGUAGE = language;
		}
		ArrayList<String> words = started(a).getStringArrayListExtra("word");
		// The lookup carries the words up to and including the tapped one, with the non-breaking
		// spaces the view keeps.
		assertEquals("[\u00a0Saying,  xin,  chào\u00a0 ]", words.toString());
		Spanned shown = (Spanned) translation.getText();
		BackgroundColorSpan[] marks = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
		// The last span returned is taken as the tapped word's highlight.
		BackgroundColorSpan mark = marks[marks.length - 1];
		assertEquals(Color.YELLOW, mark.getBackgroundColor());
		assertEquals(" chào\u00a0 ", shown.subSequence(shown.getSpanStart(mark), shown.getSpanEnd(mark)).toString());
	}

	/** X01: without the dictionary app, machine translation prompts to install it from the store. */
	@Test
	public void installPromptOpensTheStore() {
		Application app = Phone.setUp();
		ListenActivity a = tapSentence(24, "hello");
		View machine = ShadowDialog.getLatestDialog().findViewById(R.id.btnMachine_TranslateDialog);
		// With activity checks on, starting an intent that nothing resolves fails, as the store
		// link does here, and the app shows its not-supported toast instead.
		shadowOf(app).checkActivities(true);
		machine.performClick();
		Phone.settle();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.install_dictionary), text(prompt, vn.zenberel.extra.R.id.dialog_title));
		assertEquals(a.getString(R.string.install_perso_dictionary), text(prompt, vn.zenberel.extra.R.id.dialog_content));
		prompt.findViewById(vn.zenberel.extra.R.id.dialog_positive).performClick();
		assertEquals(a.getString(R.string.dont_support_this_function), ListenScreenTest.toast());
		// With checks off, the store intent is recorded, so the second prompt's positive button
		// yields the market link.
		shadowOf(app).checkActivities(false);
		machine.performClick();
		Phone.settle();
		ShadowDialog.getLatestDialog().findViewById(vn.zenberel.extra.R.id.dialog_positive).performClick();
		assertEquals("market://details?id=" + DICTIONARY, started(a).getDataString());
	}

	/** X02: listening without a network prompts to open the Wi-Fi settings. */
	@Test
	public void noWifiPromptOpensTheWifiSettings() {
		Application app = Phone.setUp();
		ListenActivity a = lesson(2);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// Clearing only the active network is enough for the listen button to prompt, as asserted
		// below.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.btnListen_ListenActivity).performClick();
		Phone.settle();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.wifi), text(prompt, vn.zenberel.extra.R.id.dialog_title));
		assertEquals(a.getString(R.string.not_connected_to_listen), text(prompt, vn.zenberel.extra.R.id.dialog_content));
		prompt.findViewById(vn.zenberel.extra.R.id.dialog_positive).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started(a).getAction());
		// The positive button also closes the prompt.
		assertFalse(prompt.isShowing());
	}

	/** Lessons (online), then the lesson in this row; rows past the first page after scrolling. */
	static ListenActivity lesson(int row) {
		LessionActivity list = LessonListTest.openList(true);
		// Rows from 20 on lie past the first page; selecting row 19 scrolls to the end of that
		// page, and settle lets the next page load.
		if (row >= 20) {
			list.getListView().setSelection(19);
			Phone.settle();
		}
		return LessonListTest.open(list, row);
	}

	/** Opens a lesson, chooses "translate the sentence" for a tap and taps these words. */
	static ListenActivity tapSentence(int row, String words) {
		ListenActivity a = lesson(row);
		ListenScreenTest.menu(a, R.string.choice_setting);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		ListenScreenTest.tap((TextView) a.findViewById(R.id.txtContent_ListenActivity), words);
		return a;
	}

	static Intent started(Activity a) {
		// Removes and returns the next started intent, or null when none is queued, so each call
		// consumes one start.
		return shadowOf(a.getApplication()).getNextStartedActivity();
	}

	/** A dialog's text as read, without the non-breaking spaces around it. */
	static String text(Dialog d, int id) {
		// Non-breaking spaces become plain spaces before trim, because trim only drops characters
		// up to U+0020.
		return ((TextView) d.findViewById(id)).getText().toString().replace('\u00a0', ' ').trim();
	}
}
