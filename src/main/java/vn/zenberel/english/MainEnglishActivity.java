/*
 * Main menu screen built on MainCommon. After the base startup it binds every button to a single
 * onClick switch, changes two labels for specific package names, and runs the storage check. Login
 * state lives in the shared Public.myUser, and checkLogin mirrors it in the ViewFlipper; it is
 * called on resume, after any child activity returns, and after the background auto-login
 * finishes. When shared content exists, pressing back logs out on the server from a worker thread
 * and clears both shared fields.
 */
package vn.zenberel.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import vn.bradadex.application24.R;
import vn.zenberel.controler.IdiomsControl;
import vn.zenberel.dictionary.Dictionary;
import vn.zenberel.extra.account.AccountUtil;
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
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.obj.Common;
import vn.zenberel.utils.DialogOnOffline;

public class MainEnglishActivity extends MainCommon implements OnClickListener, AnimationListener {
	/**
	 * Child 0 holds the login controls and child 1 the logged-in user controls.
	 */
	private ViewFlipper vfUser;
	private Button btnBaiHoc, btnVocalbulary, btnMoreApps, btnLogin, btnUserUpdate, btnUserInfo, btnLogout, 
	btnShare, btnTutorial, btnAbout;
	private TextView tvwLession, tvwWord;
	/**
	 * Two separately loaded copies of the same animation, so onAnimationEnd can tell them apart by
	 * identity. VIEWUP runs on the buy button, and VIEWUP2 runs on two other buttons afterwards.
	 */
	private Animation VIEWUP, VIEWUP2;
	private ProgressBar prbMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs first, so its startup work happens before the layout is set; the
		// views the base methods use exist only after the lookups below.
		super.onCreate(savedInstanceState);
		setContentView(vn.zenberel.extra.R.layout.main);

		this.btnBaiHoc = (Button) findViewById(R.id.btnBaiHoc_Main);
		this.btnVocalbulary = (Button) findViewById(R.id.btnVocalbulary_Main);
		this.btnBuy = (Button) findViewById(R.id.btnBuy_Main);
		this.btnDiscuss = (Button) findViewById(R.id.btnDiscuss_Main);
		this.btnMoreApps = (Button) findViewById(R.id.btnMoreApps_Main);
		this.btnLogin = (Button) findViewById(R.id.btnLogin_Main);
		this.btnUserUpdate = (Button) findViewById(R.id.btnUserUpdate_Main);
		this.btnUserInfo = (Button) findViewById(R.id.btnUserInfo_Main);
		this.btnLogout = (Button) findViewById(R.id.btnLogout_main);
		this.tvwLession = (TextView) findViewById(R.id.tvwLession_Main);
		this.tvwWord = (TextView) findViewById(R.id.tvwWords_Main);
		this.btnOnOffline = (Button) findViewById(R.id.btnOnOffline_Main);
		this.btnTutorial = (Button) findViewById(R.id.btnTutorial_Main);
		this.btnAbout = (Button) findViewById(R.id.btnAbout_Main);
		this.btnShare = (Button) findViewById(R.id.btnShare_Main);
		this.btnMsg = (Button) findViewById(R.id.btnMsg_Main);
		this.tvwMsg = (TextView) findViewById(R.id.tvwMsg_Main);
		this.prbMsg = (ProgressBar) findViewById(R.id.prbMsg_Main);
		vfUser = (ViewFlipper) findViewById(R.id.vfUser_Main);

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
		this.btnMsg.setOnClickListener(this);
		this.tvwMsg.setOnClickListener(this);

		// ------------Animation-----------------//
		VIEWUP = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.btnmainbuyup);

		VIEWUP2 = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.btnmainbuyup);

		VIEWUP.setAnimationListener(this);
		VIEWUP2.setAnimationListener(this);
		// Only VIEWUP is started here; onAnimationEnd starts VIEWUP2 when it finishes.
		btnBuy.startAnimation(VIEWUP);

		// ----------------- config for different app packages
		if (Common.PACKAGE_NAME.matches("vn.bradadex.application1")
				|| Common.PACKAGE_NAME.matches("vn.bradadex.application21")) {
			this.tvwLession.setText(getString(R.string.songs));
		} else if (Common.PACKAGE_NAME.matches("vn.bradadex.application11")) {
			this.tvwLession.setText(getString(R.string.posts));
			this.tvwWord.setText(getString(R.string.yousaid));
		}

		new IdiomsControl(this);
		// Runs after btnOnOffline is assigned above, since checkUseable sets its visibility.
		this.checkUseable();
		
		if (Public.appContent!=null) {//!=null -> apps online
			new Thread(new Runnable() {
				public final void run() {
					// BEGIN - dang nhap
					AccountUtil acc = new AccountUtil(MainEnglishActivity.this);
					ObjUser user_lastlogin = acc.getUserInSharePref();// last user saved in shared preferences
					AccountServer accountServer = new AccountServer();
					ObjUser serverUser = accountServer.login(user_lastlogin, Public.appContent); // log in to get the user
					// The server result is kept only if nobody is logged in yet, so a login
					// completed meanwhile is not overwritten. The kept user then takes the saved
					// password.
					if (Public.myUser==null && serverUser!=null) {
						serverUser.setPassword(user_lastlogin.getPassword());
						Public.myUser = serverUser;
					}
					runOnUiThread(new Runnable() {
						public final void run() {
							// checkLogin refreshes the view first, then checkMessages runs, which
							// does nothing unless Public.myUser was set.
							checkLogin();
							checkMessages();
						}
					});
					// ------------END---------------------------//
				}
			}).start();
		}
	}//end onCreate
	
	
	@Override
	protected void onResume() {
		// Refreshes the login view and replays the new-message animation every time the screen
		// comes back.
		checkLogin();
		newMesEffect();
		super.onResume();
	}
	
	/**
	 * Shows the user info view if a user is logged in, otherwise the login view.
	 */
	final void checkLogin() {
		// Reads the shared user once, so both branches see the same value.
		final ObjUser user = Public.myUser;
		if (user != null) {
			vfUser.setDisplayedChild(1);
			this.btnUserInfo.setVisibility(View.VISIBLE);
			this.btnUserInfo.setText(user.getUsername());
		} else {
			vfUser.setDisplayedChild(0);
			this.btnUserInfo.setText("");
			this.btnUserInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBaiHoc_Main:
			// Lessons open unless there is neither an offline database nor a connection; in that
			// case only a toast is shown.
			if (new LessionUtil(this,Common.DATABASE_NAME).getDatabaseOffline()==null && !Internet.isConnectedInternet(this)) {
				CustomToast.showRandom(this, R.string.dont_connect_internet);
				break;
			}
			Intent myIntent = new Intent(this, LessionActivity.class);
			startActivityForResult(myIntent, 1);
			break;
		case R.id.btnLogout_main:
			// Clears only the local user and flips to the login view. Unlike the back key, no
			// server logout is sent here.
			Public.myUser = null;
			vfUser.setDisplayedChild(0);
			break;
		case R.id.btnLogin_Main:
			Intent myIntent2 = new Intent(this, LoginActivity.class);
			startActivity(myIntent2);
			break;
		case R.id.btnVocalbulary_Main:
			// For this one package, the vocabulary button shows a toast instead of opening the
			// dictionary.
			if (Common.PACKAGE_NAME.matches("vn.bradadex.application11")) {
				CustomToast.showRandom(this,getString(R.string.developing));
			} else {
				Dictionary dict = new Dictionary(this);
				dict.openVocalbularyDictionary(Common.CAT_VALUE, R.string.vocabulary_dictionary);
			}
			break;
		case R.id.btnTutorial_Main:
			Intent myIntent3 = new Intent();
			myIntent3.setClass(this, UserGuideActivity.class);
			startActivity(myIntent3);
			break;
		// Both the user-info button and the update button open the same UpdateActivity.
		case R.id.btnUserInfo_Main:// xem lai thong tin User
		case R.id.btnUserUpdate_Main:
			Intent myIntent4 = new Intent(this, UpdateActivity.class);
			startActivityForResult(myIntent4, 1);
			break;
		case R.id.btnMoreApps_Main:
			LbApp lbApp = new LbApp(this);
			lbApp.searchPersoApp();
			break;
		case R.id.btnDiscuss_Main:
			if (Internet.isConnectedInternet(this)) {
				startDiscuss();
			} else {
				CustomToast.showRandom(this,vn.zenberel.extra.R.string.not_connected_network);
			}
			break;
		case R.id.btnShare_Main:
			LbApp lbA=new LbApp(this);
			lbA.shareApp(getBaseContext().getPackageName());
			break;
		case R.id.btnOnOffline_Main:
			// Reuses the dialog that checkUseable may already have created; if none exists, it is
			// built here with no message argument.
			if (dialogOnOffline == null) {
				dialogOnOffline = new DialogOnOffline(this);
			}
			if (!dialogOnOffline.isShowing()) {
				dialogOnOffline.show();
			}
			break;
		case R.id.btnBuy_Main:
			Intent myIntent5 = new Intent(this, PaymentAppActivity.class);
			startActivityForResult(myIntent5, 1);
			break;
		case R.id.btnAbout_Main:
			if (dialogAbout == null) {
				dialogAbout = new DialogAbout(this);
			}
			if (!dialogAbout.isShowing()) {
				dialogAbout.show();
			}
			break;
		case R.id.btnMsg_Main:
		case R.id.tvwMsg_Main:
			// The progress bar is shown while a worker thread starts the message tabs, and hidden
			// again on the UI thread.
			prbMsg.setVisibility(View.VISIBLE);
			
			new Thread(new Runnable() {
				 public final void run() {
					synchronized (this) {
						Intent myIntent = new Intent(getBaseContext(), MsgTabsMain.class);
						startActivityForResult(myIntent, 1);
						runOnUiThread(new Runnable() {
							public final void run() {
								prbMsg.setVisibility(View.GONE);
							}
						});
					}
				}
			}).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result refreshes the login view, whatever the request code.
		checkLogin();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle Key Back
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Logout runs only when shared content exists, and the worker thread then clears both
			// shared fields. super still handles the key at once, so the back press does not wait
			// for the server call.
			if (Public.appContent!=null) {
				new Thread(new Runnable() {
					public final void run() {
						AccountServer server = new AccountServer();
						server.logout(Public.myUser, Public.appContent);
						Public.myUser = null;
						Public.appContent = null;
					}
				}).start();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// VIEWUP2 also reports its end here, but only the end of VIEWUP triggers anything, so the
		// chain stops after one step.
		if (animation == VIEWUP) {
			this.btnOnOffline.startAnimation(VIEWUP2);
			this.btnTutorial.startAnimation(VIEWUP2);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
