/*
 * Builds small alert dialogs for one activity. There are two single-choice pickers that save the
 * chosen index to preferences, and a prompt to install an external dictionary app from the store.
 * There is also a word list that translates the picked word through that app, or shows the install
 * prompt when the app is absent. The two pickers share the dialog field, which their listeners
 * read at click time to close the picker.
 */
package vn.zenberel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import vn.bradadex.application24.R;
import vn.zenberel.dictionary.Dictionary;
import vn.zenberel.english.ListenUtil;
import vn.zenberel.extra.app.LbApp;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.dialog.ConfirmDialog;
import vn.zenberel.obj.ObjLession;

public class DialogUtil {

	private static final String tag = DialogUtil.class.getName();
	private Activity mActivity;

	public DialogUtil(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Assigned just before show in each picker. Because listeners read it when clicked, showing a
	 * second picker from the same instance makes the first one's tap close the second instead.
	 */
	AlertDialog dialog = null;

	public final void showDialog_SelectSetting() {
		String[] items = mActivity.getResources().getStringArray(
				R.array.select_choice);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mActivity.getString(R.string.select_setting));
		SharePref sharePref = new SharePref(mActivity);
		// The saved index preselects a list item; 0 selects the first item when nothing has been
		// saved yet.
		int key = sharePref.getInt("select_position", 0);
		builder.setSingleChoiceItems(items, key,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int item) {
						// The choice is saved on tap, so the dialog needs no separate confirm
						// button.
						new SharePref(mActivity).set("select_position", item);
						if (dialog != null) {
							dialog.cancel();
						}
					}
				});

		dialog = builder.create();
		dialog.show();
	}

	public final void showDialogInstallDictionary(int messageId) {
		ConfirmDialog dialog = new ConfirmDialog(mActivity,
				new ConfirmDialog.ReadyListener() {
					@Override
					public void onOk() {
						try {
							// The market: scheme asks a store app to open the listing. If no
							// activity handles it, startActivity throws and the toast appears
							// instead.
							Intent goToMarket = new Intent(Intent.ACTION_VIEW)
									.setData(Uri
											.parse("market://details?id=vn.bradadex.application15"));
							mActivity.startActivity(goToMarket);
						} catch (Exception e) {
							CustomToast.showRandom(mActivity,
									R.string.dont_support_this_function);
						}
					}
				}, R.string.install_dictionary, messageId,
				R.drawable.ico_persodic, R.string.install, true);
		dialog.show();
	}

	public final void showDialogListWord(final String[] items, final String cat_name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mActivity.getString(R.string.perso_dictionary));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The install check runs on each tap, so installing the app while this list is
				// open takes effect on the next pick.
				boolean result = (new LbApp(mActivity))
						.isInstalled("vn.bradadex.application15");
				if (!result) {
					DialogUtil dialogUtil = new DialogUtil(mActivity);
					dialogUtil.showDialogInstallDictionary(R.string.install_perso_dictionary);
				} else {
					(new Dictionary(mActivity)).translateIntergrated(
							items[item], cat_name);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public final void showDialog_ChoiceShowTranslate(final TextView tvwContent,
			final ProgressBar pb, final ObjLession mLession) {
		String[] items = mActivity.getResources().getStringArray(
				R.array.show_content_array);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mActivity.getString(R.string.show_content_title));
		SharePref sharePref = new SharePref(mActivity);
		int key = sharePref.getInt("show_translate_position", 0);
		builder.setSingleChoiceItems(items, key,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int item) {
						// The index is stored first, and then ListenUtil.showContent redraws
						// tvwContent for that choice before the picker closes.
						new SharePref(mActivity).set("show_translate_position", item);
						ListenUtil.showContent(mActivity, item, tvwContent,
								pb, mLession);
						if (dialog != null) {
							dialog.cancel();
						}
					}
				});

		dialog = builder.create();
		dialog.show();
	}
}
