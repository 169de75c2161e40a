/*
 * Shows the logged-in user's message list and loads it page by page from MsgServer as the list is
 * scrolled to its end. getMsgGroup fetches on a background thread and appends on the UI thread,
 * using the current list size as the next offset. onScroll, loadingMore and mPrevTotalItemCount
 * decide when another page is asked for. Tapping a row or its avatar finds the other party of that
 * message and hands it to MsgTabsMain, which either switches to that user's chat tab or opens a
 * new one. The inner adapter renders rows and plays a row's audio attachment through one shared
 * LbMediaPlayer.
 */
package vn.zenberel.extra.discuss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import vn.zenberel.extra.R;
import vn.zenberel.extra.audio.LbMediaPlayer;
import vn.zenberel.extra.imgloader.ImgLoaderInit;
import vn.zenberel.extra.obj.ObjMsg;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.extra.server.MsgServer;

public final class MsgGroupFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private Activity mActivity;
	private ListView lsvMsgGroup;
	private ProgressBar prbProgress;
	/**
	 * Backing list shared with the adapter; it is changed only on the UI thread, after each
	 * background load.
	 */
	private ArrayList<ObjMsg> arrMsgGroup = new ArrayList<ObjMsg>();

	private ListMsgGroupAdapter msgAdapter = null;
	/**
	 * Offset sent with the next load request; it is set to the list size after each load.
	 */
	private int start = 0;

	/**
	 * True while a request is in flight, so scroll events don't start a second one.
	 */
	private boolean loadingMore = false;
	/**
	 * Total row count at the last scroll-triggered load; it starts at -10 so it never matches a
	 * real count on the first check.
	 */
	private int mPrevTotalItemCount = -10;

	/**
	 * Builds the fragment with its title stored under the "title" argument key.
	 */
	public static Fragment newInstance(String title) {
		MsgGroupFragment mFragment = new MsgGroupFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		mFragment.setArguments(args);
		return mFragment;
	}

	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tab_msg_group, null);
		mActivity = getActivity();

		prbProgress = (ProgressBar) root.findViewById(R.id.prbProgress_MsgGroupActivity);
		lsvMsgGroup = (ListView) root.findViewById(R.id.lsvMsgGroup_MsgGroupActivity);
		msgAdapter = new ListMsgGroupAdapter(this.mActivity, arrMsgGroup);
		lsvMsgGroup.setAdapter(msgAdapter);
		
		prbProgress.setVisibility(ProgressBar.VISIBLE);
		lsvMsgGroup.setOnItemClickListener(this);
		// Resets paging so a recreated view starts from the first page instead of appending to old
		// rows.
		start = 0;
		arrMsgGroup.clear();
		getMsgGroup();
		return root;
	}

	private void getMsgGroup() {
		// Set before the thread starts so onScroll cannot queue a second request in the meantime.
		loadingMore = true;
		lsvMsgGroup.setOnScrollListener(this);
		new Thread(new Runnable() {
			public final void run() {
				final ArrayList<ObjMsg> loaded = new ArrayList<ObjMsg>();
				// Fills loaded from the server, starting at offset start, on the background thread
				// so the network call stays off the main thread.
				MsgServer.selectMsgGroupBySender(loaded, Public.appContent, Public.myUser, start);
				mActivity.runOnUiThread(new Runnable() {
					public final void run() {
						// Appending here on the UI thread keeps the adapter's list from changing
						// while the ListView reads it. Example: with 20 rows loaded and 15
						// returned, start becomes 35 for the next page.
						arrMsgGroup.addAll(loaded);
						start = arrMsgGroup.size();
						loadingMore = false;
						prbProgress.setVisibility(ProgressBar.GONE);
						msgAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private void openChat(int position) {
		ObjMsg msg = arrMsgGroup.get(position);
		long user_id = 0;
		// Without a logged-in user the other party cannot be told apart, so nothing opens.
		if (Public.myUser == null) {
			return;
		}
		// Picks whoever is not the current user: with my id 5, a message sent by 5 to 9 opens a
		// chat with 9, and so does one from 9 to 5.
		if (msg.getSend_user_id() == Public.myUser.getId()) {
			user_id = msg.getReceive_user_id();
		} else {
			user_id = msg.getSend_user_id();
		}
		final long id = user_id;
		// The user is looked up off the main thread
		new Thread(new Runnable() {
			public final void run() {
				final ObjUser objUser = AccountServer.selectUser(id);
				mActivity.runOnUiThread(new Runnable() {
					public final void run() {
						// A null result is ignored. An existing tab for this user is reused;
						// otherwise a new chat tab is added and shown.
						if (objUser != null) {
							int posUser = DiscussUtil.checkUser(MsgTabsMain.arrArg, objUser);
							if (posUser >= 0) {
								MsgTabsMain.selectItem(posUser);
							} else {
								MsgTabsMain.newChat(objUser);
							}
						}
					}
				});
			}
		}).start();
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only clicks from the message list open a chat.
		if (parent == lsvMsgGroup) {
			openChat(position);
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible. Example: first 12, visible 8 and total 20 asks for
		// the next page. If that page adds nothing, the total stays 20 and matches
		// mPrevTotalItemCount, so no further request is made.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore) {
			if (totalItemCount == mPrevTotalItemCount) {
				return;
			}
			mPrevTotalItemCount = totalItemCount;
			loadingMore = true;
			getMsgGroup();
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Renders rows from the same list the fragment pages into, reusing row views through a
	 * ViewHolder tag. index and lbMediaPlayer are shared by all rows, so only one attachment plays
	 * at a time.
	 */
	public final class ListMsgGroupAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private ViewHolder mViewHolder;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private int index = -1;
		private LbMediaPlayer lbMediaPlayer;
		private Activity mActivity;
		private ArrayList<ObjMsg> arrMsg;

		public ListMsgGroupAdapter(Activity activity, ArrayList<ObjMsg> arrMsg) {
			mActivity = activity;
			this.arrMsg = arrMsg;
			mInflater = LayoutInflater.from(mActivity);

			// Initialises the global ImageLoader with default settings before any row asks it for
			// an avatar.
			imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
			options = ImgLoaderInit.initOption();
		}

		public final int getCount() {
			// Counts the fragment's arrMsgGroup, which is the same list passed in as arrMsg.
			return arrMsgGroup != null ? arrMsgGroup.size() : 0;
		}

		public final Object getItem(int position) {
			// Returns the position, not the message; callers take the message from the list by
			// that position.
			return position;
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated and its child views are cached in a ViewHolder; a
			// recycled view reuses the cached holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lsvmsg_group_rowitem, null);
				mViewHolder = new ViewHolder();
				mViewHolder.tvwUserName = (TextView) convertView.findViewById(R.id.tvwUserName_LsvMsgGroupRowItem);
				mViewHolder.tvwContent = (TextView) convertView.findViewById(R.id.tvwContent_LsvMsgGroupRowItem);
				mViewHolder.tvwExtraInfo = (TextView) convertView.findViewById(R.id.tvwExtraInfo_LsvMsgGroupRowItem);
				mViewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvata_LsvMsgGroupRowItem);
				mViewHolder.tgbAudio = (ToggleButton) convertView.findViewById(R.id.tgbAudio_LsvMsgGroupRowItem);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// the avatar's id holds the row position, read back by its click listener
			mViewHolder.imgAvatar.setId(position);
			ObjMsg objMsg = arrMsg.get(position);
			mViewHolder.tvwUserName.setText(objMsg.getUsername());
			mViewHolder.tvwContent.setText(Html.fromHtml(objMsg.getContent()));
			mViewHolder.tvwExtraInfo.setText(objMsg.getDate());
			final String attachment = objMsg.getAttachment();

			// Rows whose attachment string is longer than 10 characters get the audio toggle; a
			// shorter or null attachment hides it.
			if (attachment != null && attachment.length() > 10) {
				mViewHolder.tgbAudio.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.tgbAudio.setVisibility(View.GONE);
			}

			// Recycled toggles keep the old row's checked state, so it is reset here. Only the row
			// at index is checked, and only while its player is still playing.
			if (lbMediaPlayer != null && index != -1) {
				if (position == index && lbMediaPlayer.isPlaying()) {
					mViewHolder.tgbAudio.setChecked(true);
				} else {
					mViewHolder.tgbAudio.setChecked(false);
				}
			}
			mViewHolder.tgbAudio.setOnClickListener(new View.OnClickListener() {

				public final void onClick(View v) {

					// Remembers this row so later getView calls can show which toggle is playing.
					index = position;
					Log.e("chao em", attachment);
					final ToggleButton tgbAudio = (ToggleButton) v;
					// Unchecking stops playback. Checking stops any player already running before
					// a fresh one plays this attachment, and that player's completion unchecks the
					// toggle.
					if (!tgbAudio.isChecked()) {
						if (lbMediaPlayer != null) {
							lbMediaPlayer.stop();
						}
					} else {
						if (lbMediaPlayer != null) {
							lbMediaPlayer.stop();
						}
						lbMediaPlayer = new LbMediaPlayer(mActivity, new LbMediaPlayer.ReadyListener() {
							public final void onCompletion() {
								tgbAudio.setChecked(false);
							}
						});
						lbMediaPlayer.play(attachment);
					}
				}
			});

			String avatar_url = "http://avatars.example/users/" + objMsg.getAvatar();
			// Fades the avatar in once its bitmap has loaded.
			imageLoader.displayImage(avatar_url, mViewHolder.imgAvatar, options, new SimpleImageLoadingListener() {
				@Override
				public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
					mViewHolder.imgAvatar.setAnimation(anim);
					anim.start();
				}
			});

			mViewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					// Reads back the position that getView stored in the avatar's id.
					openChat(v.getId());
				}
			});
			return convertView;
		}

		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		final class ViewHolder {
			TextView tvwUserName;
			TextView tvwContent;
			TextView tvwExtraInfo;
			ImageView imgAvatar;
			ToggleButton tgbAudio;
		}
	}
}
