/*
 * Sends words or a category to an external dictionary app by starting an explicit Intent. Each
 * entry point checks installed packages in a fixed order, and "vn.zenberel.dictionary" is checked
 * before "vn.bradadex.application15" wherever both are checked. If no package matches, it shows an
 * install dialog. The openTranslateDictionary overloads only launch the dictionary on their first
 * use for a package and remember that in SharePref; later calls go through translateIntergrated.
 * Quotes are removed from category names by processCategory, and translate requests join
 * Common.CAT_VALUE and the category with ";;;".
 */
package vn.zenberel.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import vn.bradadex.application24.R;
import vn.zenberel.extra.app.LbApp;
import vn.zenberel.extra.utils.LbString;
import vn.zenberel.obj.Common;
import vn.zenberel.utils.DialogUtil;
import vn.zenberel.utils.SharePref;

public final class Dictionary {
	/**
	 * The Activity used for the install checks, SharePref, dialogs, runOnUiThread and every
	 * startActivity call.
	 */
	private Activity mActivity;

	public Dictionary(Activity act) {
		this.mActivity = act;
	}

	/**
	 * Checks only for "vn.bradadex.application15". Common.LANGUAGE 1 or 3 sends an ASCII first word
	 * to plain translation and anything else to Chinese lookup, so the list needs at least one
	 * word. LANGUAGE 2 always uses Chinese lookup, and other values do nothing.
	 */
	public final void translateIntergrated(final ArrayList<String> arrWord,
			final String cat_name) {
		if (arrWord != null)
			mActivity.runOnUiThread(new Runnable() {
				public final void run() {
					// If cat_name is null, processCategory throws here, on the UI thread.
					String cat = processCategory(cat_name);
					// The install check runs when the Runnable executes, not when
					// translateIntergrated is called.
					if (new LbApp(mActivity)
							.isInstalled("vn.bradadex.application15")) {
						if (Common.LANGUAGE == 1) {
							if (LbString.isAscii(arrWord.get(0)))
								startTranslate(arrWord.get(0), cat);
							else {
								startFindWord_Chinese(arrWord);
							}
						} else if (Common.LANGUAGE == 2) {
							startFindWord_Chinese(arrWord);
						} else if (Common.LANGUAGE == 3) {
							if (LbString.isAscii(arrWord.get(0)))
								startTranslate(arrWord.get(0), cat);
							else {
								startFindWord_Chinese(arrWord);
							}
						}
					} else {
						new DialogUtil(mActivity)
								.showDialogInstallDictionary(R.string.trans_dictionary);
					}
				}
			});
	}

	/**
	 * Prefers "vn.zenberel.dictionary" over "vn.bradadex.application15". Both get the same extras;
	 * only package and class differ.
	 */
	public final void translateIntergrated(final String word,
			final String cat_name) {
		// runOnUiThread runs the Runnable at once when the caller is already on the UI thread;
		// otherwise it is queued.
		mActivity.runOnUiThread(new Runnable() {
			public final void run() {
				String cat = processCategory(cat_name);
				if (new LbApp(mActivity).isInstalled("vn.zenberel.dictionary")) {
					Intent intent = new Intent();
					intent.setClassName("vn.zenberel.dictionary",
							"vn.zenberel.dictionary.integrated.Translate");
					Bundle bundle = new Bundle();
					// Worked example: if CAT_VALUE is "Food" and cat_name is Mom's "menu", the
					// extra becomes Food;;;Moms menu.
					bundle.putString("cat_name", Common.CAT_VALUE + ";;;" + cat);
					bundle.putString("dic_name", Common.DIC_VALUE);
					bundle.putString("word", word);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				} else if (new LbApp(mActivity)
						.isInstalled("vn.bradadex.application15")) {
					Intent intent = new Intent();
					intent.setClassName("vn.bradadex.application15",
							"vn.bradadex.dictionary.integrated.Translate");
					Bundle bundle = new Bundle();
					bundle.putString("cat_name", Common.CAT_VALUE + ";;;" + cat);
					bundle.putString("dic_name", Common.DIC_VALUE);
					bundle.putString("word", word);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				} else {
					new DialogUtil(mActivity)
							.showDialogInstallDictionary(R.string.trans_dictionary);
				}
			}
		});
	}

	/**
	 * Runs on the calling thread, unlike the translate methods. The message resource is only used
	 * for the install dialog when neither package is present.
	 */
	public final void openVocalbularyDictionary(String cat_value, int message) {
		String cat = processCategory(cat_value);
		if (new LbApp(mActivity).isInstalled("vn.zenberel.dictionary")) {
			Intent intent = new Intent();
			intent.setClassName("vn.zenberel.dictionary",
					"vn.zenberel.dictionary.integrated.Vocabulary");
			Bundle bundle = new Bundle();
			// Unlike the translate extras, cat_name here carries only the cleaned category,
			// without the CAT_VALUE prefix, and "colotbgtitle" passes the app colour.
			bundle.putString("cat_name", cat);
			bundle.putString("dic_name", Common.DIC_VALUE);
			bundle.putInt("colotbgtitle", Common.APP_COLOR);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		} else if (new LbApp(mActivity)
				.isInstalled("vn.bradadex.application15")) {
			Intent intent = new Intent();
			intent.setClassName("vn.bradadex.application15",
					"vn.bradadex.dictionary.integrated.Vocabulary");
			Bundle bundle = new Bundle();
			bundle.putString("cat_name", cat);
			bundle.putString("dic_name", Common.DIC_VALUE);
			bundle.putInt("colotbgtitle", Common.APP_COLOR);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		} else {
			new DialogUtil(mActivity)
					.showDialogInstallDictionary(message);
		}
	}

	/**
	 * A null list does nothing. Each package has its own flag: "rundictionary_old" for
	 * vn.zenberel.dictionary and "rundictionary" for vn.bradadex.application15.
	 */
	public final void openTranslateDictionary(ArrayList<String> arrWord,
			String cat_name) {
		if (arrWord != null) {
			if (new LbApp(mActivity).isInstalled("vn.zenberel.dictionary")) {
				SharePref pref = new SharePref(mActivity);
				// On the first call the word is not translated: the app is only launched and the
				// flag is stored, so only later calls reach translateIntergrated.
				if (!pref.getBoolean("rundictionary_old")) {
					new LbApp(mActivity).launchApp("vn.zenberel.dictionary");
					pref.set("rundictionary_old", true);
				} else {
					// A new Dictionary on the same Activity behaves like calling this instance,
					// since mActivity is its only state.
					new Dictionary(mActivity).translateIntergrated(arrWord,
							cat_name);
				}
			} else if (new LbApp(mActivity)
					.isInstalled("vn.bradadex.application15")) {
				SharePref pref = new SharePref(mActivity);
				if (!pref.getBoolean("rundictionary")) {
					new LbApp(mActivity).launchApp("vn.bradadex.application15");
					pref.set("rundictionary", true);
				} else {
					new Dictionary(mActivity).translateIntergrated(arrWord,
							cat_name);
				}
			} else {
				new DialogUtil(mActivity)
						.showDialogInstallDictionary(R.string.trans_dictionary);
			}
		}
	}

	/**
	 * Same first-launch gating as the list overload; translateIntergrated(String) then checks both
	 * packages again in the same order.
	 */
	public final void openTranslateDictionary(String word, String cat_name) {
		if (new LbApp(mActivity).isInstalled("vn.zenberel.dictionary")) {
			SharePref pref = new SharePref(mActivity);
			if (!pref.getBoolean("rundictionary_old")) {
				new LbApp(mActivity).launchApp("vn.zenberel.dictionary");
				pref.set("rundictionary_old", true);
			} else {
				new Dictionary(mActivity).translateIntergrated(word, cat_name);
			}
		} else if (new LbApp(mActivity).isInstalled("vn.bradadex.application15")) {
			SharePref pref = new SharePref(mActivity);
			if (!pref.getBoolean("rundictionary")) {
				new LbApp(mActivity).launchApp("vn.bradadex.application15");
				pref.set("rundictionary", true);
			} else {
				new Dictionary(mActivity).translateIntergrated(word, cat_name);
			}
		} else {
			new DialogUtil(mActivity)
					.showDialogInstallDictionary(R.string.trans_dictionary);
		}
	}

	/**
	 * Removes every single and double quote, so a'b"c becomes abc. A null category throws
	 * NullPointerException.
	 */
	public static String processCategory(String category) {
		return category.replace("'", "").replace("\"", "");
	}

	/**
	 * Has no install check, so the caller must make sure "vn.bradadex.application15" exists.
	 */
	public final void startTranslate(String word, String cat) {
		Intent intent = new Intent();
		intent.setClassName("vn.bradadex.application15",
				"vn.bradadex.dictionary.integrated.Translate");
		Bundle bundle = new Bundle();
		bundle.putString("cat_name", Common.CAT_VALUE + ";;;" + cat);
		bundle.putString("dic_name", Common.DIC_VALUE);
		bundle.putString("word", word);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	/**
	 * Nothing is checked before the target is started: the list goes whole as a string ArrayList,
	 * and cat_name is CAT_VALUE alone with no category part.
	 */
	public final void startFindWord_Chinese(final ArrayList<String> arrWord) {
		if (arrWord != null)
			mActivity.runOnUiThread(new Runnable() {
				public final void run() {
					Intent intent = new Intent();
					intent.setClassName("vn.bradadex.application15",
							"vn.bradadex.dictionary.integrated.FindWordChinese");
					Bundle bundle = new Bundle();
					bundle.putString("cat_name", Common.CAT_VALUE);
					bundle.putString("dic_name", Common.DIC_VALUE);
					bundle.putStringArrayList("word", arrWord);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			});
	}
}
