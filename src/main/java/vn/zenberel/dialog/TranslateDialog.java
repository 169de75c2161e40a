/*
 * Shows a lesson sentence and its translation in a dialog. Tapping a word in either text opens a
 * dictionary: the first tap launches the dictionary app, and later taps call
 * Dictionary.translateIntergrated. When no usable translation is given, the user picks source and
 * target languages and requests a machine translation. That request is fetched over HTTP on a
 * worker thread, and the result is posted back to the UI. The chosen language positions are saved
 * and become the preselected ones the next time the dialog is built.
 */
package vn.zenberel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;

import vn.bradadex.application24.R;
import vn.zenberel.api.API;
import vn.zenberel.dictionary.Dictionary;
import vn.zenberel.extra.app.LbApp;
import vn.zenberel.extra.customview.PopupSpinnerView;
import vn.zenberel.extra.http.LbHttp;
import vn.zenberel.extra.obj.ObjPoint;
import vn.zenberel.extra.sharepref.LbSharePref;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.utils.DialogUtil;
import vn.zenberel.utils.SharePref;

public class TranslateDialog {
	private static final String tag = TranslateDialog.class.getName();
	private Activity mActivity;
	private Dialog dialog;
	private TextView tvwTranslation;
	private TextView tvwContent;
	private Button btnClose;
	private Button btnMachineTranslate;
	private LinearLayout lnlLanguage;
	private ObjLession mLession;
	private String mSentence;
	private String mTranslate;
	private API apiTranslate;
	private API apiSentence;
	/**
	 * Holds the ACTION_DOWN and ACTION_UP points of the current touch, which are compared to
	 * detect a tap.
	 */
	private ArrayList<ObjPoint> arrToaDo = new ArrayList<ObjPoint>();
	/**
	 * These views are static, so building a new dialog replaces the references held for any
	 * earlier one.
	 */
	private static PopupSpinnerView psvDicsFrom;
	private static PopupSpinnerView psvDicsTo;
	private static ListView lsvDicsFrom;
	private static ListView lsvDicsTo;
	private int posFrom = 0;
	private int posTo = 0;
	/**
	 * Parallel lists: the display name at index i belongs to the language key at index i, and
	 * spinner positions index both.
	 */
	ArrayList<String> arrDicName = new ArrayList<String>();
	ArrayList<String> arrDicKey = new ArrayList<String>();

	public TranslateDialog(Activity activity, ObjLession lession, String sentence, String translate) {
		apiSentence = null;
		apiTranslate = null;
		mActivity = activity;
		dialog = new Dialog(mActivity, R.style.DialogTheme);
		dialog.setContentView(R.layout.translate_dialog);
		mLession = lession;
		mSentence = sentence;
		mTranslate = translate;

		// view
		tvwContent = (TextView) dialog.findViewById(R.id.tvwContent_TranslateDialog);
		tvwTranslation = (TextView) dialog.findViewById(R.id.tvwTrans_TranslateDialog);
		btnMachineTranslate = (Button) dialog.findViewById(R.id.btnMachine_TranslateDialog);
		btnClose = (Button) dialog.findViewById(R.id.btnClose_TranslateDialog);
		// These must be found before setSpinerDictionaries runs, because it fills them.
		psvDicsFrom = (PopupSpinnerView) dialog.findViewById(R.id.psvListDicsFrom_TranslateDialog);
		psvDicsTo = (PopupSpinnerView) dialog.findViewById(R.id.psvListDicsTo_TranslateDialog);
		lnlLanguage = (LinearLayout) dialog.findViewById(R.id.lnlLanguage_TranslateDialog);

		tvwContent.setMovementMethod(new ScrollingMovementMethod());
		tvwTranslation.setMovementMethod(new ScrollingMovementMethod());

		// list dic
		setSpinerDictionaries();

		// event
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvwContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// One listener serves both text views and picks the API for the view that was touched.
		View.OnTouchListener evtTouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				API api = null;
				if (view == tvwContent) {
					api = apiSentence;
				} else if (view == tvwTranslation) {
					api = apiTranslate;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Clearing on DOWN keeps only the points of this gesture, so index 0 is the
					// DOWN point.
					arrToaDo.clear();
					arrToaDo.add(new ObjPoint(event.getX(), event.getY()));
					break;
				case MotionEvent.ACTION_UP: {
					arrToaDo.add(new ObjPoint(event.getX(), event.getY()));
					try {
						// The size check covers an UP with no recorded DOWN. Only a touch released
						// where it started counts as a tap.
						if (arrToaDo.size() >= 2 && arrToaDo.get(0).equal(arrToaDo.get(1))) {
							ArrayList<String> arrWord = api.getWordAtToaDo((int) arrToaDo.get(0).getX(), (int) arrToaDo.get(0)
									.getY());
							if (arrWord != null) {
								SharePref pref =new SharePref(mActivity);
								// On the first tap the dictionary app is launched and the flag is
								// stored, so every later tap goes to translateIntergrated instead.
								if(!pref.getBoolean("rundictionary")){
									LbApp lbApp = new LbApp(mActivity);
									lbApp.launchApp("vn.bradadex.application15");
									pref.set("rundictionary", true);
								}else{
									Dictionary dic = new Dictionary(mActivity);
									dic.translateIntergrated(arrWord,mLession.getTitle());
								}
							}
						}
					} catch (Exception ex) {
						Log.e(tag, ex.toString());
					}

				}

				}
				// Returning false leaves the event unconsumed, so scrolling and click handling on
				// the view still work.
				return false;
			}
		};

		tvwContent.setOnTouchListener(evtTouch);
		tvwTranslation.setOnTouchListener(evtTouch);
		btnMachineTranslate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The HTTP request runs off the UI thread, and every view change is sent back with
				// runOnUiThread or post.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							LbApp lbapp = new LbApp(mActivity);
							if (!lbapp.isInstalled("vn.bradadex.application15")) {
								mActivity.runOnUiThread(new Runnable() {
									public void run() {
										new DialogUtil(mActivity).showDialogInstallDictionary(R.string.install_perso_dictionary);
									}
								});
							} else {
								tvwTranslation.post(new Runnable() {

									@Override
									public void run() {
										tvwTranslation
												.setText(mActivity.getString(R.string.translating) + "...");
									}
								});
								// The positions are saved here and read again in
								// setSpinerDictionaries, so the next dialog preselects the same
								// pair.
								int indexFrom = psvDicsFrom.getSelectedPosition();
								int indexTo = psvDicsTo.getSelectedPosition();
								LbSharePref lbShare = new LbSharePref(mActivity);
								lbShare.set("share_pos_from", indexFrom);
								lbShare.set("share_pos_to", indexTo);
								// The language parameter joins the two selected keys with an
								// underscore: keys A and B give "A_B".
								String lang = arrDicKey.get(indexFrom) + "_" + arrDicKey.get(indexTo);
								// Quotes are stripped and periods become commas before the
								// sentence is URL-encoded.
								mTranslate = LbHttp.httpGET_UTF8("http://translate.example/dictionary/machine_translate.php?word="
										+ URLEncoder.encode(mSentence.replace("'", "").replace("\"", "").replace(".", ",")) + "&lang=" + lang);
								tvwTranslation.post(new Runnable() {

									@Override
									public void run() {
										Spanned sp = Html.fromHtml("&nbsp;" + mTranslate + "&nbsp; ");
										tvwTranslation.setText(sp);
										// A new API is built for tvwTranslation, because the text
										// it holds has just been replaced.
										apiTranslate = new API(mActivity, tvwTranslation);
									}
								});

							}
						} catch (Exception ex) {
							Log.e(tag, ex.toString());
						}
					}
				});
				thread.start();

			}
		});
		// A given translation of 5 or more characters counts as usable, so the machine-translate
		// button and the language pickers are hidden.
		if (translate != null && translate.length() >= 5) {
			btnMachineTranslate.setVisibility(View.GONE);
			lnlLanguage.setVisibility(View.GONE);
		} else {
			btnMachineTranslate.setVisibility(View.VISIBLE);
			lnlLanguage.setVisibility(View.VISIBLE);
		}
		// set text
		Spanned sp = Html.fromHtml("&nbsp;" + sentence + "&nbsp; ");
		tvwContent.setText(sp);
		sp = Html.fromHtml("&nbsp;" + (translate == null ? "" : translate) + "&nbsp; ");
		tvwTranslation.setText(sp);
		// Created only after the texts are set, so word lookups work on the shown content.
		apiSentence = new API(mActivity, tvwContent);
		apiTranslate = new API(mActivity, tvwTranslation);
	}

	public final void show() {
		// Calling show() displays the dialog that the constructor built.
		if (dialog != null) {
			dialog.show();
		}

	}

	private void setSpinerDictionaries() {
		String[] machine_dictionaries = mActivity.getResources().getStringArray(R.array.machine_dictionary);
		if (machine_dictionaries != null) {

			int len = machine_dictionaries.length;
			// The array alternates name and key. The bound len - 1 drops a trailing unpaired
			// entry: with 5 items, (0,1) and (2,3) are used and item 4 is ignored.
			for (int i = 0; i < len - 1; i += 2) {
				arrDicName.add(machine_dictionaries[i]);
				arrDicKey.add(machine_dictionaries[i + 1]);
			}
		}
		posFrom = new LbSharePref(mActivity).getInt("share_pos_from", -1);
		posTo = new LbSharePref(mActivity).getInt("share_pos_to", -1);
		// No saved position means the target is 1 and the source depends on the app group. In any
		// other group posFrom stays -1 and is reset to 0 below.
		if (posFrom == -1) {
			posTo = 1;
			if (Common.APP_GROUP == Common.APP_GROUP_ENGLISH_VIETNAMESE) {
				posFrom = 0;
			} else if (Common.APP_GROUP == Common.APP_GROUP_CHINESE_VIETNAMESE) {
				posFrom = 2;
			}
		}
		// Negative saved or default values are clamped to the first entry before they are used as
		// positions.
		if (posFrom < 0)
			posFrom = 0;
		if (posTo < 0)
			posTo = 0;
		// Both pickers share the same name list, so a position means the same language in each.
		psvDicsFrom.setItems(arrDicName);
		lsvDicsFrom = psvDicsFrom.getLv();
		psvDicsFrom.setSelectedPosition(posFrom);
		psvDicsTo.setItems(arrDicName);
		lsvDicsTo = psvDicsTo.getLv();
		psvDicsTo.setSelectedPosition(posTo);
	}
}
