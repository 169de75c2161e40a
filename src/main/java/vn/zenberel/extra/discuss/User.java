/*
 * Shows the users returned by AccountServer in a grid, fetching them page by page on a background
 * thread and merging them into a shared list on the UI thread. The list, its adapter and the
 * paging offset start are static, so the static broadcast receiver can insert or remove single
 * users in the same list the grid shows and keep the offset in step. onCreateView resets the list
 * and starts the first load. Scrolling to the bottom or tapping refresh loads more, and
 * loadingMore keeps loads from overlapping.
 */
package vn.zenberel.extra.discuss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import vn.zenberel.extra.R;
import vn.zenberel.extra.account.AccountUtil;
import vn.zenberel.extra.adapter.ListUserAdapter;
import vn.zenberel.extra.dialog.DIalogCheckWifi;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.mqtt.PushService;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AccountServer;

public class User extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	@SuppressWarnings("unused")
	private static final String tag = User.class.getCanonicalName();

	/**
	 * Static so the static receiver can notify the grid; it is replaced each time onCreateView
	 * runs.
	 */
	private static ListUserAdapter adapter;
	private GridView grdUser;
	private Button btnRefresh;
	private ProgressBar progressBar;
	private Activity mActivity;

	/**
	 * Offset of the next page to request; it counts every user fetched or pushed in, including the
	 * user later removed as Public.myUser.
	 */
	private static int start = 0;

	private boolean loadingMore = false;
	/**
	 * Total item count at the last scroll-triggered load; starting at -10 makes sure the first
	 * real total differs from it.
	 */
	private int mPrevTotalItemCount = -10;

	public static ArrayList<ObjUser> arrUser = new ArrayList<>();

	@SuppressWarnings("deprecation")
	public static Fragment newInstance(String title) {
		Fragment mFragment = new User();
		Bundle args = new Bundle();
		args.putString("title", title);
		mFragment.setArguments(args);
		return mFragment;
	}


	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_users, null);

		mActivity = getActivity();		
		grdUser = (GridView) v.findViewById(R.id.grdUser_TabUsers);
		btnRefresh = (Button) v.findViewById(R.id.btnRefesh_User);
		progressBar = (ProgressBar) v.findViewById(R.id.prbProgressBar_User);

		grdUser.setOnItemClickListener(this);
		progressBar.setVisibility(View.VISIBLE);
		
		btnRefresh.setOnClickListener(this);

		// Only the app's own broadcasts may reach the receiver
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			mActivity.registerReceiver(receiveMsg, new IntentFilter("vn.zenberel.discuss.user"), Context.RECEIVER_NOT_EXPORTED);
		else
			mActivity.registerReceiver(receiveMsg, new IntentFilter("vn.zenberel.discuss.user"), PushService.PERMISSION, null);

		adapter = new ListUserAdapter(mActivity, arrUser);
		grdUser.setAdapter(adapter);
		
		// Clears state left in the static fields by an earlier view, so paging starts again at
		// offset zero.
		start = 0;
		arrUser.clear();
		progressBar.setVisibility(View.VISIBLE);
		grdUser.setVisibility(View.GONE);
		loadUsers();

		return v;
	}



	/**
	 * Unregisters the receiver registered in onCreateView, using the activity stored there.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(receiveMsg);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Callers check loadingMore first; it stays true until the UI-thread step finishes, which also
	 * blocks refresh and scroll loads.
	 */
	private void loadUsers() {
		loadingMore = true;
		grdUser.setOnScrollListener(this);

		new Thread (new Runnable() {

			@Override
			public void run() {
				// Keep requesting pages until a request adds no more users;
				// the list the grid shows takes them on the UI thread
				final ArrayList<ObjUser> loaded = new ArrayList<ObjUser>();
				// The loop stops once a call leaves loaded unchanged: with start 0, a call adding
				// 20 users moves from to 20, and a next call adding none leaves from at 20, equal
				// to startCount.
				int startCount = -1, from = start;
				while (startCount < from) {
					startCount = from;
					AccountServer.getUserLoginApp(loaded, Public.appContent, from);
					from = start + loaded.size();
				}

				mActivity.runOnUiThread(new Runnable() {

					public void run() {
						arrUser.addAll(loaded);
						// Advances the offset before the own user is removed, so the next request
						// skips past everything the server returned.
						start += loaded.size();
						loadingMore = false;
						progressBar.setVisibility(View.GONE);
						grdUser.setVisibility(View.VISIBLE);
						AccountUtil.removeUser(arrUser, Public.myUser);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	public void onClick(View v) {
		// Ignored while a load runs, so the list is not cleared under an unfinished fetch.
		if (v == this.btnRefresh && !loadingMore) {
			if (!Internet.connectedWifi(mActivity)) {
				new DIalogCheckWifi(getActivity()).show();
			} else {
				start = 0;
				arrUser.clear();
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.VISIBLE);
				loadUsers();
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		if (parent == grdUser) {
			ObjUser objUser = arrUser.get(position);
			// A non-negative index means a chat with this user already exists in
			// DiscussTabsMain.arrArg, so that tab is selected instead of opening another.
			int posUser = DiscussUtil.checkUser(DiscussTabsMain.arrArg, objUser);
			if (posUser >= 0) {
				DiscussTabsMain.selectItem(posUser);
			} else {
				DiscussTabsMain.newChat(objUser);
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (view == grdUser) {
			// True only when the last item of the grid is visible.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (loadingMore == false ) {
					// Loads once per distinct total: if a load adds nothing, the total stays the
					// same and reaching the bottom again does not repeat it.
					if (mPrevTotalItemCount != totalItemCount) {
						mPrevTotalItemCount = totalItemCount;
						loadUsers();						
					}
				}

			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Builds a user from the message extra; status 2 inserts it, status 3 removes it, and any
	 * other status, including the default 0, changes nothing.
	 */
	public static BroadcastReceiver receiveMsg = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String message = intent.getStringExtra("message");
			int status = intent.getIntExtra("status", 0);
			ObjUser objUser = new AccountServer().convertToUser(message);

			if (objUser != null) {
				if (status == 2) {
					AccountUtil.removeUser(arrUser, Public.myUser);
					// Look for the user in the list by id
					int posUser = -1;
					if (arrUser != null) {
						int size = arrUser.size();
						// Matches by id only, so a user already listed is not added a second time.
						long userId = objUser.getId();
						for (int i = 0; i < size; i++) {
							if (arrUser.get(i).getId() == userId) {
								posUser = i;
								break;
							}
						}
					}
					if (posUser < 0) {
						arrUser.add(0, objUser);
						// Counts the inserted user in the offset so the next page request does not
						// return it again.
						start++;
						adapter.notifyDataSetChanged();						
					}
				} else if (status == 3) {
					AccountUtil.removeUser(arrUser, objUser);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
}
