/*
 * Runs the home screen that opens the cooking and food lessons. onCreate binds the layout's
 * buttons to this activity as click listener, fills the two lesson labels and starts a chained
 * button animation. onClick sends each button to a screen, dialog, share or payment action.
 * onResume and onActivityResult both call checkLogin, so the user panel always follows the global
 * Public.myUser. The lesson buttons pass their choice to LessionActivity only through static table
 * names on Time and Time1.
 */
package vn.zenberel.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import vn.zenberel.controler.IdiomsControl;
import vn.zenberel.extra.R;
import vn.zenberel.extra.account.LoginActivity;
import vn.zenberel.extra.account.UpdateActivity;
import vn.zenberel.extra.app.LbApp;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.dialog.DialogAbout;
import vn.zenberel.extra.discuss.MsgTabsMain;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.payment.PaymentAppActivity;
import vn.zenberel.timer.Time;
import vn.zenberel.timer.Time1;
import vn.zenberel.utils.DialogOnOffline;

public class MainNauAnActivity extends MainCommon implements
		android.view.View.OnClickListener, Animation.AnimationListener {
	private static final String tag = MainNauAnActivity.class.getName();
	private Button btnBaiHoc;
	private Button btnVocalbulary;
	private Button btnMoreApps;
	private Button btnLogin;
	private Button btnLogout;
	private Button btnUserInfo;
	private Button btnUserUpdate;
	private Button btnTutorial;
	private Button btnAbout;
	private Button btnShare;
	private TextView tvwLession;
	private TextView tvwWords;
	private ViewFlipper vfUser;
	private ProgressBar prbMsg;

	// Animation for view
	private Animation VIEWUP, VIEWUP2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		btnBaiHoc = (Button) findViewById(vn.bradadex.application24.R.id.btnBaiHoc_Main);
		btnVocalbulary = (Button) findViewById(vn.bradadex.application24.R.id.btnVocalbulary_Main);
		// btnBuy, btnDiscuss, btnOnOffline, btnMsg, tvwMsg, dialogAbout and dialogOnOffline are
		// not declared in this class, so they are inherited from MainCommon and shared with its
		// code.
		btnBuy = (Button) findViewById(vn.bradadex.application24.R.id.btnBuy_Main);
		btnDiscuss = (Button) findViewById(vn.bradadex.application24.R.id.btnDiscuss_Main);
		btnMoreApps = (Button) findViewById(vn.bradadex.application24.R.id.btnMoreApps_Main);
		btnLogin = (Button) findViewById(vn.bradadex.application24.R.id.btnLogin_Main);
		btnUserUpdate = (Button) findViewById(vn.bradadex.application24.R.id.btnUserUpdate_Main);
		btnUserInfo = (Button) findViewById(vn.bradadex.application24.R.id.btnUserInfo_Main);
		btnLogout = (Button) findViewById(vn.bradadex.application24.R.id.btnLogout_main);
		tvwLession = (TextView) findViewById(vn.bradadex.application24.R.id.tvwLession_Main);
		tvwWords = (TextView) findViewById(vn.bradadex.application24.R.id.tvwWords_Main);
		btnOnOffline = (Button) findViewById(vn.bradadex.application24.R.id.btnOnOffline_Main);
		btnTutorial = (Button) findViewById(vn.bradadex.application24.R.id.btnTutorial_Main);
		btnAbout = (Button) findViewById(vn.bradadex.application24.R.id.btnAbout_Main);
		btnShare = (Button) findViewById(vn.bradadex.application24.R.id.btnShare_Main);

		btnMsg = (Button) findViewById(vn.bradadex.application24.R.id.btnMsg_Main);
		tvwMsg = (TextView) findViewById(vn.bradadex.application24.R.id.tvwMsg_Main);
		prbMsg = (ProgressBar) findViewById(vn.bradadex.application24.R.id.prbMsg_Main);
		vfUser = (ViewFlipper) findViewById(vn.bradadex.application24.R.id.vfUser_Main);

		btnShare.setOnClickListener(this);
		btnUserUpdate.setOnClickListener(this);
		btnOnOffline.setOnClickListener(this);
		btnTutorial.setOnClickListener(this);
		btnUserInfo.setOnClickListener(this);
		btnDiscuss.setOnClickListener(this);
		btnBaiHoc.setOnClickListener(this);
		btnVocalbulary.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		btnMoreApps.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		btnMsg.setOnClickListener(this);
		// The message label and the message button share one case in onClick, so tapping either
		// one opens the message screen.
		tvwMsg.setOnClickListener(this);

		// Animation for view
		VIEWUP = AnimationUtils.loadAnimation(getBaseContext(),
				vn.bradadex.application24.R.anim.btnmainbuyup);
		// Two separate instances are loaded from the same resource so that onAnimationEnd can tell
		// by identity which one finished; one shared instance would make the chain restart itself.
		VIEWUP2 = AnimationUtils.loadAnimation(getBaseContext(),
				vn.bradadex.application24.R.anim.btnmainbuyup);
		VIEWUP.setAnimationListener(this);
		VIEWUP2.setAnimationListener(this);
		// Only the buy button animates here; the online/offline and tutorial buttons start when
		// this animation ends.
		btnBuy.startAnimation(VIEWUP);

		tvwLession.setText(getString(vn.bradadex.application24.R.string.nauanhuongdan));
		tvwWords.setText(getString(vn.bradadex.application24.R.string.thucpham));
		new IdiomsControl(this);
		checkUseable();
	}

	@Override
	protected void onResume() {
		// checkLogin also runs here because LoginActivity is started without a result, so
		// onActivityResult never fires after a login; the panel is refreshed when this screen
		// returns to the front.
		checkLogin();
		newMesEffect();
		super.onResume();
	}

	/**
	 * Child 1 of vfUser is the logged-in view and child 0 the logged-out one; the info button
	 * shows the username only while a user is set, and is removed from layout with GONE otherwise.
	 */
	private void checkLogin() {
		ObjUser u = Public.myUser;
		if (u != null) {
			vfUser.setDisplayedChild(1);
			btnUserInfo.setVisibility(Button.VISIBLE);
			btnUserInfo.setText(u.getUsername());
		} else {
			vfUser.setDisplayedChild(0);
			btnUserInfo.setText("");
			btnUserInfo.setVisibility(Button.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case vn.bradadex.application24.R.id.btnLogin_Main:
			Intent myIntent = new Intent(MainNauAnActivity.this,
					LoginActivity.class);
			startActivity(myIntent);
			break;
		case vn.bradadex.application24.R.id.btnAbout_Main:
			if (dialogAbout == null) {
				dialogAbout = new DialogAbout(this);
			}
			if (!dialogAbout.isShowing()) {
				dialogAbout.show();
			}
			break;
		case vn.bradadex.application24.R.id.btnMsg_Main:
		case vn.bradadex.application24.R.id.tvwMsg_Main:
			// The spinner is shown on the UI thread first, then the worker thread starts
			// MsgTabsMain and posts back to the UI thread to hide it, because views may only be
			// touched there.
			prbMsg.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (this) {
						// get private message
						Intent intent = new Intent(getBaseContext(),
								MsgTabsMain.class);
						startActivityForResult(intent, 1);
						// stop progressbar
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								prbMsg.setVisibility(View.GONE);
							}
						});
					}
				}
			}).start();
			break;
		case vn.bradadex.application24.R.id.btnUserInfo_Main:
		case vn.bradadex.application24.R.id.btnUserUpdate_Main:
			// change user
			Intent intent = new Intent(this, UpdateActivity.class);
			startActivityForResult(intent, 1);
			break;
		case vn.bradadex.application24.R.id.btnLogout_main:
			// Clearing the global user logs out for every screen that reads Public.myUser; only
			// the flipper is reset here, and the next checkLogin brings the info button in line.
			Public.myUser = null;
			vfUser.setDisplayedChild(0);
			break;
		case vn.bradadex.application24.R.id.btnBaiHoc_Main:
			// Both Time1 and Time hold static table names, so each lesson button sets all four
			// before LessionActivity starts; the last button pressed decides which tables any
			// later reader sees, for example cooking and category_cooking here, food and
			// category_food below.
			Time1.TABLE_CATEGORY = "category_cooking";
			Time.TABLE_CATEGORY = "category_cooking";
			Time1.TABLE_LESSION = "cooking";
			Time.TABLE_LESSION = "cooking";
			Intent intentLession = new Intent(this, LessionActivity.class);
			startActivity(intentLession);
			break;
		case vn.bradadex.application24.R.id.btnVocalbulary_Main:
			Time1.TABLE_CATEGORY = "category_food";
			Time.TABLE_CATEGORY = "category_food";
			Time1.TABLE_LESSION = "food";
			Time.TABLE_LESSION = "food";
			Intent intentLession1 = new Intent(this, LessionActivity.class);
			startActivity(intentLession1);
			break;
		case vn.bradadex.application24.R.id.btnDiscuss_Main:
			// Discussion opens only with a network connection; otherwise a toast shows the
			// not-connected message and nothing else happens.
			if (Internet.isConnectedInternet(this)) {
				startDiscuss();
			} else {
				CustomToast.showRandom(this, R.string.not_connected_network);
			}
			break;
		case vn.bradadex.application24.R.id.btnMoreApps_Main:
			LbApp lbApp = new LbApp(this);
			lbApp.searchPersoApp();
			break;
		case vn.bradadex.application24.R.id.btnShare_Main:
			LbApp lbApp1 = new LbApp(this);
			lbApp1.shareApp(getBaseContext().getPackageName());
			break;
		case vn.bradadex.application24.R.id.btnOnOffline_Main:
			// The dialog is created once and reused, and isShowing stops a second tap from showing
			// it twice; the about dialog above follows the same pattern.
			if (dialogOnOffline == null) {
				dialogOnOffline = new DialogOnOffline(this);
			}
			if (!dialogOnOffline.isShowing()) {
				dialogOnOffline.show();
			}
			break;
		case vn.bradadex.application24.R.id.btnBuy_Main:
			Intent buyIntent = new Intent(this, PaymentAppActivity.class);
			startActivityForResult(buyIntent, 1);
			break;
		case vn.bradadex.application24.R.id.btnTutorial_Main:
			Intent guide = new Intent();
			guide.setClass(this, UserGuideActivity.class);
			startActivity(guide);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		checkLogin();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// When the buy animation ends, VIEWUP2 runs on two buttons at once; its own end matches
		// neither check, so the chain stops there.
		if (animation == VIEWUP) {
			btnOnOffline.startAnimation(VIEWUP2);
			btnTutorial.startAnimation(VIEWUP2);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
