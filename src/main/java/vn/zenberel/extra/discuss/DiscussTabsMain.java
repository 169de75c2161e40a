/*
 * Runs a tabbed discussion screen in which a ViewPager and a SwipeyTabs strip share one adapter
 * that reads pages and titles from the static list arrArg. The list starts with a discussion tab
 * and a user tab, and each new conversation partner adds one Chat tab. Broadcasts on
 * "vn.zenberel.discuss.main" are parsed into discussion messages. The sender is matched by id
 * against the open tabs, and the message is either forwarded to that chat or a tab is opened for
 * it first. The static members let the receiver add and select tabs, so onFillData relies on
 * onCreate having set mViewPager, mTabs and pageAdapter.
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
import android.support.v4.view.ViewPager;
import android.util.Log;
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

public class DiscussTabsMain extends FragmentActivity implements
		View.OnClickListener {
	public static final String tag = DiscussTabsMain.class.getCanonicalName();
	public static ViewPager mViewPager;
	/**
	 * Position i in this list is page i and tab i for both views. The adapter, the receiver and
	 * DiscussUtil.checkUser all read it. onCreate clears it, so a recreated activity starts with
	 * only its two fixed tabs.
	 */
	public static List<ObjArg> arrArg = new ArrayList<ObjArg>();
	public static SwipeyTabsPagerAdapter pageAdapter;
	public static SwipeyTabs mTabs;
	
	ViewFlipperEffectsManager flipperEffectsManager;
	private ViewFlipper vfMain;
	private Button btnUserInfo;
	private Button btnLogin, btnBack;
	private QuickAction quickAction;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	int ID_UPDATE = 1;
	int ID_FRIENDS = 2;
	int ID_LOGOUT = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussmain);
		arrArg.clear();
		Fragment fragmentDiscuss = Discuss.newInstance(getString(R.string.discuss));
		// Fixed tabs carry a null user, so checkUser skips them when it looks for an open chat.
		ObjArg argDiscuss = new ObjArg(null, fragmentDiscuss, getString(R.string.discuss),
				"vn.zenberel.discuss");
		arrArg.add(argDiscuss);
		
		Fragment fragmentUser = User.newInstance(getString(R.string.user));
		ObjArg argUser = new ObjArg(null, fragmentUser, getString(R.string.user),
				"vn.zenberel.discuss.user");
		arrArg.add(argUser);
		
		try {
			mViewPager = (ViewPager) findViewById(R.id.vwpViewPager_DiscussTabsMain);
			mTabs = (SwipeyTabs) findViewById(R.id.swtTitleTabs_DiscussTabsMain);

			vfMain = (ViewFlipper) findViewById(R.id.vfMain_DiscussTabsMain);
			flipperEffectsManager = new ViewFlipperEffectsManager(this, vfMain);
			
			btnBack = (Button) findViewById(R.id.btnBack_DiscussTabsMain);
			btnUserInfo = (Button) findViewById(R.id.btnUserInfo_DiscussTabsMain);
			btnLogin = (Button) findViewById(R.id.btnLogin_DiscussTabsMain);
	
			btnBack.setOnClickListener(this);
			btnUserInfo.setOnClickListener(this);
			btnLogin.setOnClickListener(this);
	
			// Only the app's own broadcasts may reach the receiver
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				registerReceiver(receiveMsgChat, new IntentFilter("vn.zenberel.discuss.main"), Context.RECEIVER_NOT_EXPORTED);
			else
				registerReceiver(receiveMsgChat, new IntentFilter("vn.zenberel.discuss.main"), PushService.PERMISSION, null);
			// Keeps one page on each side of the current page alive.
			mViewPager.setOffscreenPageLimit(1);
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
		
		// Also called from onResume, so a login finished in LoginActivity updates the header when
		// the user returns.
		onload();
		
		Device device = new Device(this);
		String deviceId = device.getDeviceId();
		// The device id is written with commit, which writes synchronously, before
		// PushService.actionStart is called.
		SharedPreferences prefs = getSharedPreferences("PushService", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("deviceID", deviceId);
		editor.commit();
		
		PushService.actionStart(this);

		// The adapter must exist before onFillData binds it. The page listener is attached after
		// binding so that swipes move the tab strip.
		pageAdapter = new SwipeyTabsPagerAdapter(this, getSupportFragmentManager());
		onFillData(0);
		mViewPager.setOnPageChangeListener(mTabs);
	}

	@Override
	protected void onResume() {
		// Refreshes the header before super.onResume.
		onload();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// instanceStateSaved stays false unless onSaveInstanceState ran, for example when the back
		// key calls finish(); in that case the image loader is stopped.
		if (!instanceStateSaved) {
			imageLoader.stop();
		}
		super.onDestroy();
		// Stops the push service and unregisters the receiver that onCreate registered.
		PushService.actionStop(this);
		unregisterReceiver(receiveMsgChat);
	}

	/**
	 * With a logged-in user, shows the username and flips vfMain to child 1. With no user, leaves
	 * the flipper unchanged. Any exception is only printed.
	 */
	private void onload() {
		try {
			if (Public.myUser != null) {
				btnUserInfo.setText(Public.myUser.getUsername());
				flipperEffectsManager.nextView(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnUserInfo) {
			// The menu is built on the first tap and reused for every later tap.
			if (quickAction == null) {
				quickAction = new QuickAction(this);
				ActionItem actItem1 = new ActionItem(ID_UPDATE,
						R.string.update, R.drawable.ico_update);
				ActionItem actItem2 = new ActionItem(ID_FRIENDS,
						R.string.friends, R.drawable.ico_friends);
				ActionItem actItem3 = new ActionItem(ID_LOGOUT,
						R.string.logout, R.drawable.ico_logoutaction);

				quickAction.addActionItem(actItem1);
				quickAction.addActionItem(actItem2);
				quickAction.addActionItem(actItem3);

				quickAction
						.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
							@Override
							public void onItemClick(int actionId) {
								if (actionId == ID_UPDATE) {
									Intent i = new Intent(DiscussTabsMain.this,
											UpdateActivity.class);
									startActivity(i);
								} else if (actionId == ID_FRIENDS) {
									CustomToast.showRandom(DiscussTabsMain.this,
											R.string.comingsoon);
								} else if (actionId == ID_LOGOUT) {
									// Logout flips back to child 0 and clears the global user, so
									// onload keeps the logged-out view until someone logs in
									// again.
									flipperEffectsManager.nextView(0);
									Public.myUser = null;
								}
							}
						});
			}
			quickAction.show(v);
		} else if (v == btnLogin) {
			Intent i = new Intent(this,
					LoginActivity.class);
			startActivity(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back always finishes the activity and reports the key as handled. Other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * Reassigning the adapter rebuilds every page and tab from arrArg. Both views then select the
	 * same index, which keeps them in step.
	 */
	public static void onFillData(int defaultItem) {
		mViewPager.setAdapter(pageAdapter);
		mTabs.setAdapter(pageAdapter);
		
		mViewPager.setCurrentItem(defaultItem);
		mTabs.setCurrentItem(defaultItem);
	}

	/**
	 * Moves the pager and the tab strip together without rebinding.
	 */
	public static void selectItem(int index) {
		mViewPager.setCurrentItem(index);
		mTabs.setCurrentItem(index);
	}
	
	public static void newChat(ObjUser objUser){
		// The index is taken before the add, so it is the new tab's position. With Discuss and
		// User open (size 2), the chat lands at 2 and onFillData(2) shows it.
		int index = arrArg.size();
		Fragment fObj = new Chat(objUser, Chat.FLAG_DISCUSS);
		ObjArg objArg = new ObjArg(objUser, fObj,
				objUser.getUsername(), "vn.zenberel.chat."+objUser.getUsername());
		arrArg.add(objArg);
		onFillData(index);
	}
	
	/**
	 * The tab is appended and shown before the message is broadcast to that chat's action.
	 */
	public static void newChat(ObjUser objUser, String msg, Context context){
		int index = arrArg.size();
		Fragment fObj = new Chat(objUser, Chat.FLAG_DISCUSS);
		ObjArg objArg = new ObjArg(objUser, fObj,
				objUser.getUsername(), "vn.zenberel.chat."+objUser.getUsername());
		arrArg.add(objArg);
		onFillData(index);
		chat(objUser, msg, context);
	}
	
	/**
	 * The action is "vn.zenberel.chat." plus the username, the same string the chat tab is created
	 * with. setPackage limits delivery to this app.
	 */
	public static void chat(ObjUser objUser, String msg, Context context){
		Intent intent = new Intent("vn.zenberel.chat."+objUser.getUsername());
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", msg);
		context.sendBroadcast(intent);
	}
	
	/**
	 * A message that convertDiscuss cannot parse (null) is ignored. The sender is looked up by id
	 * in User.arrUser; if absent, a new ObjUser is built from the message's id, username and
	 * device id. In both branches checkUser finds an open chat for that id: found means the raw
	 * message is forwarded, otherwise a new tab is opened with it.
	 */
	public static BroadcastReceiver receiveMsgChat = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("message");
			DiscussServer server = new DiscussServer(PushService.MQTT_CLIENT_ID);
			ObjDiscuss objMsg = server.convertDiscuss(msg);
			DiscussUtil discussUtil = new DiscussUtil();
			
			if (objMsg != null) {
				AccountUtil userUtil = new AccountUtil();
				ObjUser objUser = userUtil.getUser(User.arrUser, objMsg.getUserId());
				if(objUser == null){
					objUser = new ObjUser();
					objUser.setId(objMsg.getUserId());
					objUser.setUsername(objMsg.getUsername());
					objUser.setDeviceId(objMsg.getDeviceId());
					
					int indexUser = discussUtil.checkUser(arrArg, objUser);
					if(indexUser>=0){
						chat(objUser, msg, context);
					}
					else{
						newChat(objUser, msg, context);
					}
				}
				else {
					int indexUser = discussUtil.checkUser(arrArg, objUser);
					if(indexUser>=0){
						chat(objUser, msg, context);
					}
					else{
						newChat(objUser, msg, context);
					}
				}
			}
		}
	};

	final class SwipeyTabsPagerAdapter extends FragmentStatePagerAdapter
			implements SwipeyTabsAdapter {
		private Context mContext;

		public SwipeyTabsPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			mContext = context;
		}

		@Override
		public Fragment getItem(int position) {
			return arrArg.get(position).getFragment();
		}

		@Override
		public int getCount() {
			return arrArg.size();
		}

		/**
		 * Returning POSITION_NONE for every object makes the pager treat all pages as removed
		 * whenever the data changes. Pages are then rebuilt from arrArg rather than kept at stale
		 * positions.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Each label is inflated from discuss_indicator and shows the title at that position. A
		 * tap selects that page, and the strip follows through its page-change listener.
		 */
		@Override
		public TextView getTab(final int position, SwipeyTabs root) {
			TextView item = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.discuss_indicator, root, false);
			item.setText(arrArg.get(position).getTitle());
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			return item;
		}
	}

	/**
	 * Set only by onSaveInstanceState and read in onDestroy.
	 */
	private boolean instanceStateSaved;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the image loader running in onDestroy when state was saved
		instanceStateSaved = true;
	}
}
