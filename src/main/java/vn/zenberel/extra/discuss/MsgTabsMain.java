/*
 * Hosts the discussion screen: a ViewPager of tabs, with the message list first and one chat tab
 * per user, plus a header that flips between login and user controls. The tab list arrArg and the
 * pager, tab strip and adapter are static, so MsgGroupFragment and the broadcast receiver can add
 * or switch tabs through newChat and selectItem. Those calls work only after onCreate has set
 * these fields. Incoming pushes arrive as "vn.zenberel.discuss.main" broadcasts and are parsed
 * into a sender. Each is then re-broadcast under that user's chat action, opening a tab for the
 * sender first if none exists. onCreate also stores the device id and starts PushService, which
 * onDestroy stops.
 */
package vn.zenberel.extra.discuss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import vn.zenberel.extra.R;
import vn.zenberel.extra.account.AccountUtil;
import vn.zenberel.extra.account.LoginActivity;
import vn.zenberel.extra.account.UpdateActivity;
import vn.zenberel.extra.account.ViewFlipperEffectsManager;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.device.Device;
import vn.zenberel.extra.mqtt.PushService;
import vn.zenberel.extra.obj.ObjDiscuss;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.quickaction.ActionItem;
import vn.zenberel.extra.quickaction.QuickAction;
import vn.zenberel.extra.server.DiscussServer;

public class MsgTabsMain extends FragmentActivity implements View.OnClickListener {

	public static final String tag = MsgTabsMain.class.getCanonicalName();
	public static SwipeyTabsPagerAdapter adapter;
	public static ViewPager mViewPager;
	public static SwipeyTabs mTabs;
	private static ViewFlipper vfMain;
	private Button btnBack;
	private static Button btnUserInfo;
	private Button btnLogin;

	private boolean instanceStateSaved;
	private QuickAction quickAction;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Ordered tab list: index 0 is the message list and later entries are chat tabs. A tab's
	 * position in the pager equals its index here.
	 */
	public static List<ObjArg> arrArg = new ArrayList<ObjArg>();

	static ViewFlipperEffectsManager flipperEffectsManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgmain);
		// Cleared first because the list is static and would otherwise keep tabs from an earlier
		// instance.
		arrArg.clear();
		Fragment fragment = MsgGroupFragment.newInstance(getString(R.string.message));
		// The message list tab has no user, so its user is null.
		ObjArg arg = new ObjArg(null, fragment, getString(R.string.message), "vn.zenberel.msggroupfragment");
		arrArg.add(arg);

		flipperEffectsManager = new ViewFlipperEffectsManager(this, vfMain);
		mViewPager = (ViewPager) this.findViewById(R.id.viewpager_MsgMain);
		mTabs = (SwipeyTabs) findViewById(R.id.swipeytabs_MsgMain);
		vfMain = (ViewFlipper) findViewById(R.id.vfMain_MsgMain);
		btnBack = (Button) findViewById(R.id.btnBack_MsgMain);
		btnUserInfo = (Button) findViewById(R.id.btnUserInfo_MsgMain);
		btnLogin = (Button) findViewById(R.id.btnLogin_MsgMain);
		btnBack.setOnClickListener(this);
		btnUserInfo.setOnClickListener(this);
		btnLogin.setOnClickListener(this);

		// Only the app's own broadcasts may reach the receiver
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiveMsgChat, new IntentFilter("vn.zenberel.discuss.main"), Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiveMsgChat, new IntentFilter("vn.zenberel.discuss.main"), PushService.PERMISSION, null);

		mViewPager.setOffscreenPageLimit(0);
		// Built after vfMain is looked up, so onload flips the header flipper found in this
		// layout.
		flipperEffectsManager = new ViewFlipperEffectsManager(this, vfMain);
		onload();

		// Saves the device id in the "PushService" preferences, then starts the push service.
		String deviceID = new Device(this).getDeviceId();
		SharedPreferences logSharedPref = this.getSharedPreferences("PushService", MODE_PRIVATE);
		SharedPreferences.Editor edit = logSharedPref.edit();
		edit.putString("deviceID", deviceID);
		edit.commit();
		PushService.actionStart(this);
		
		// The adapter must exist before onFillData attaches it to the pager and the tab strip.
		adapter = new SwipeyTabsPagerAdapter(this, getSupportFragmentManager());
		onFillData(0);
		// The tab strip follows page swipes.
		mViewPager.setOnPageChangeListener(mTabs);
	}

	@Override
	protected void onResume() {
		// Checked again on each resume, so returning from LoginActivity shows the logged-in
		// header.
		onload();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The image loader is stopped only if onSaveInstanceState has not run.
		if (!instanceStateSaved) {
			imageLoader.stop();
		}
		super.onDestroy();
		// Stops the push service and drops the receiver registered in onCreate.
		PushService.actionStop(this);
		unregisterReceiver(receiveMsgChat);
	}

	private static void onload() {
		// Child 0 is the login header and child 1 the user header. The switch happens once, when a
		// user is logged in and the login header still shows.
		if (Public.myUser != null && vfMain.getDisplayedChild() == 0) {
			btnUserInfo.setText(Public.myUser.getUsername());
			flipperEffectsManager.nextView(1);
		}
	}

	/**
	 * Action ids that tell the quick action items apart in the click callback.
	 */
	int ID_UPDATE = 1;
	int ID_FRIENDS = 2;
	int ID_LOGOUT = 3;

	public void onClick(View view) {
		if (view == btnBack) {
			finish();
		} else if (view == btnUserInfo) {
			// The quick action menu is built on the first tap and reused after that.
			if (quickAction == null) {
				quickAction = new QuickAction(this);
				ActionItem update = new ActionItem(ID_UPDATE, R.string.update, R.drawable.ico_update);
				ActionItem friends = new ActionItem(ID_FRIENDS, R.string.friends, R.drawable.ico_friends);
				ActionItem logout = new ActionItem(ID_LOGOUT, R.string.logout, R.drawable.ico_logoutaction);

				quickAction.addActionItem(update);
				quickAction.addActionItem(friends);
				quickAction.addActionItem(logout);

				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public final void onItemClick(int actionId) {
						if (actionId == ID_UPDATE) {
							Intent updateIntent = new Intent(MsgTabsMain.this, UpdateActivity.class);
							startActivity(updateIntent);
						} else if (actionId == ID_FRIENDS) {
							CustomToast.showRandom(MsgTabsMain.this, R.string.comingsoon);
						} else if (actionId == ID_LOGOUT) {
							// Logout returns the header to its login view, clears the session user
							// and closes the screen.
							flipperEffectsManager.nextView(0);
							Public.myUser = null;
							finish();
						}
					}
				});
			}
			quickAction.show(view);
		} else if (view == btnLogin) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Setting the adapter again makes the pager and tabs rebuild from arrArg, so a newly added tab
	 * shows. Both then move to position.
	 */
	public static void onFillData(int position) {
		mViewPager.setAdapter(adapter);
		mTabs.setAdapter(adapter);
		mViewPager.setCurrentItem(position);
		mTabs.setCurrentItem(position);
	}

	public static void selectItem(int position) {
		mViewPager.setCurrentItem(position);
		mTabs.setCurrentItem(position);
	}

	public static void newChat(ObjUser yUser) {
		// The size before adding is the new tab's index: with two tabs open, the new chat lands at
		// index 2 and is shown.
		int num = arrArg.size();
		Fragment fragment = new Chat(yUser, Chat.FLAG_CHAT);
		ObjArg arg = new ObjArg(yUser, fragment, yUser.getUsername(), "vn.zenberel.chat." + yUser.getUsername());
		arrArg.add(arg);
		onFillData(num);
	}

	/**
	 * Opens a chat tab for user, then re-broadcasts message to that tab's action.
	 */
	public static void newChat(ObjUser user, String message, Context context) {
		int num = arrArg.size();
		Fragment fragment = new Chat(user, Chat.FLAG_CHAT);
		ObjArg arg = new ObjArg(user, fragment, user.getUsername(), "vn.zenberel.chat." + user.getUsername());
		arrArg.add(arg);
		onFillData(num);
		chat(user, message, context);
	}

	/**
	 * Handles each pushed message. If convertDiscuss returns null, the message is dropped.
	 * Otherwise the sender is taken from User.arrUser or built from the message fields, and the
	 * message goes to the existing chat tab or a new one.
	 */
	public static BroadcastReceiver receiveMsgChat = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			ObjDiscuss objMsg = DiscussServer.convertDiscuss(message);
			if (objMsg != null) {
				ObjUser user = AccountUtil.getUser(User.arrUser, objMsg.getUserId());
				if (user == null) {
					user = new ObjUser();
					user.setId(objMsg.getUserId());
					user.setUsername(objMsg.getUsername());
					user.setDeviceId(objMsg.getDeviceId());
					// A tab already open for this user means the message only needs forwarding.
					boolean isChating = DiscussUtil.checkUser(arrArg, user) >= 0;
					if (isChating) {
						chat(user, message, context);
					} else {
						newChat(user, message, context);
					}
				} else {
					boolean isChating = DiscussUtil.checkUser(arrArg, user) >= 0;
					if (isChating) {
						chat(user, message, context);
					} else {
						newChat(user, message, context);
					}
				}
			}
		}
	};

	/**
	 * The action name is "vn.zenberel.chat." plus the username, the same name each chat tab's
	 * ObjArg is given. setPackage limits delivery to this app.
	 */
	public static void chat(ObjUser user, String message, Context context) {
		String broacastName = "vn.zenberel.chat." + user.getUsername();
		Intent publish = new Intent(broacastName);
		publish.setPackage(context.getPackageName());
		publish.putExtra("message", message);
		context.sendBroadcast(publish);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Marks that state was saved, so onDestroy leaves the image loader running.
		instanceStateSaved = true;
	}

	/**
	 * Serves arrArg to both the pager and the tab strip.
	 */
	final class SwipeyTabsPagerAdapter extends FragmentStatePagerAdapter implements SwipeyTabsAdapter {
		private Context mContext;

		public SwipeyTabsPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			mContext = context;
		}

		@Override
		public final Fragment getItem(int position) {
			return MsgTabsMain.arrArg.get(position).getFragment();
		}

		@Override
		public final int getCount() {
			return MsgTabsMain.arrArg.size();
		}

		@Override
		public final int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page whenever it refreshes, so
			// pages follow arrArg as tabs are added.
			return PagerAdapter.POSITION_NONE;
		}

		public final TextView getTab(final int position, SwipeyTabs root) {
			// Each tab label shows its ObjArg title and jumps the pager to its page when tapped.
			TextView v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.discuss_indicator, root, false);
			v.setText(MsgTabsMain.arrArg.get(position).getTitle());
			v.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			return v;
		}
	}
}
