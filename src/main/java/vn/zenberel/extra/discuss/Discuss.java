/*
 * Shows a paged list of discussion posts for the current app content, lets the signed-in user post
 * new ones or replies, and adds posts that arrive by broadcast at the top of the list.
 * onCreateView registers the receiver, creates the list and adapter, and starts
 * loadDiscussFirstTime. loadDiscuss fetches one page on a worker thread starting at offset start,
 * and onScroll asks for the next page when the last row is visible. sendDiscuss sends to the
 * server and then over MQTT, and puts the post at the top on success. arrDiscuss, adapter and
 * start are static and shared with the static receiver, which uses them only after onCreateView
 * has set them.
 */
package vn.zenberel.extra.discuss;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import vn.zenberel.extra.R;
import vn.zenberel.extra.account.AccountUtil;
import vn.zenberel.extra.account.LoginActivity;
import vn.zenberel.extra.audio.LbMediaPlayer;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.imgloader.ImgLoaderInit;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.mqtt.PushService;
import vn.zenberel.extra.obj.ObjDiscuss;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.extra.server.DiscussServer;

public class Discuss extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private final static String tag = Discuss.class.getCanonicalName();
	private Activity mActivity;
	/**
	 * Offset passed to selectDiscuss, so it must equal the number of rows already loaded; each
	 * post added at the top also raises it, so the next page skips rows that moved down.
	 */
	private static int start = 0;
	/**
	 * attachment stays "" unless the full-content activity returns one; sendDiscuss attaches it
	 * only when it is longer than 10 characters.
	 */
	private String content = "", attachment = "";
	/**
	 * loadingMore blocks overlapping page loads and Refresh until the UI thread has appended the
	 * last page; isReply makes sendDiscuss prepend contentReply to the new post.
	 */
	private boolean loadingMore = false, isReply = false;

	/**
	 * The "title" argument is stored, but nothing in this class reads it.
	 */
	public static Fragment newInstance(String title) {

		// create a new fragment instance
		Discuss mFragment = new Discuss();
		// add parameters to fragment
		Bundle args = new Bundle();
		args.putString("title", title);
		mFragment.setArguments(args);
		return mFragment;
	}

	// Component
	private Button btnSend, btnCancel, btnRefresh, btnFullContent;
	private EditText edtContent;
	private TextView tvwContentReply;
	private ListView lsvConversion;
	private ProgressBar progressBar;
	private ProgressBar prbSendMess;
	private ScrollView slvPanelReply;
	// List of discuss
	private static ArrayList<ObjDiscuss> arrDiscuss;
	// List Adapter
	@SuppressWarnings("static-access")
	private static ListDiscussAdapter adapter;

	// Receive message when you have new discuss
	public static BroadcastReceiver receiveMsg = new BroadcastReceiver() {
		// Turns the "message" extra into an ObjDiscuss and ignores it if conversion returns null.
		// The avatar comes from the cached User.arrUser when possible, otherwise from a server
		// lookup done later, so the row can appear first without an avatar.
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			DiscussServer mDiscussServer = new DiscussServer(
					PushService.MQTT_CLIENT_ID);
			final ObjDiscuss mObjDiscuss = mDiscussServer.convertDiscuss(message);
			if (mObjDiscuss != null) {
				final long user_id = mObjDiscuss.getUserId();
				AccountUtil mAccountUtil = new AccountUtil();
				ObjUser mUser = mAccountUtil.getUser(User.arrUser, user_id);
				// The Handler is created on the receiver's thread, the main thread for a receiver
				// registered without a handler, so the avatar update and the adapter refresh run
				// back on it.
				if (mUser == null) {
					// Looks the sender up off the main thread, then shows the avatar
					final Handler handler = new Handler();
					new Thread(new Runnable() {
						@Override
						public void run() {
							AccountServer accountServer = new AccountServer();
							final ObjUser found = accountServer.selectUser(user_id);
							if (found != null)
								handler.post(new Runnable() {
									@Override
									public void run() {
										mObjDiscuss.setAvatar(found.getAvatar());
										adapter.notifyDataSetChanged();
									}
								});
						}
					}).start();
				} else
					mObjDiscuss.setAvatar(mUser.getAvatar());
				// Adding at index 0 shifts every loaded row down by one, so start grows too; with
				// 20 rows loaded, the next page then starts at 21.
				arrDiscuss.add(0, mObjDiscuss);
				start++;
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		mActivity.unregisterReceiver(receiveMsg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout and keeps the activity and views that the worker-thread callbacks
		// and the adapter use later.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_discuss,
				null);
		mActivity = getActivity();
		btnSend = (Button) root.findViewById(R.id.btnSend_Discuss);
		btnCancel = (Button) root.findViewById(R.id.btnCancel_Discuss);
		btnRefresh = (Button) root.findViewById(R.id.btnRefesh_Discuss);
		edtContent = (EditText) root.findViewById(R.id.edtContent_Discuss);
		tvwContentReply = (TextView) root
				.findViewById(R.id.tvwContentReply_Discuss);
		lsvConversion = (ListView) root.findViewById(R.id.lsvConversion_Discuss);
		progressBar = (ProgressBar) root
				.findViewById(R.id.prbProgressBar_Discuss);
		prbSendMess = (ProgressBar) root.findViewById(R.id.prbSendMess_Discuss);
		slvPanelReply = (ScrollView) root
				.findViewById(R.id.slvPanelContetnReply_Discuss);
		btnFullContent = (Button) root.findViewById(R.id.btnFullContent_Discuss);
		// Set listener
		btnCancel.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnFullContent.setOnClickListener(this);
		// Регистрируем Ресейвер, only for the app's own broadcasts
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			mActivity.registerReceiver(receiveMsg,
					new IntentFilter("vn.zenberel.discuss"), Context.RECEIVER_NOT_EXPORTED);
		else
			mActivity.registerReceiver(receiveMsg,
					new IntentFilter("vn.zenberel.discuss"), PushService.PERMISSION, null);
		// Init list discuss
		arrDiscuss = new ArrayList<ObjDiscuss>();
		// Init adapter and set adapter for list
		adapter = new ListDiscussAdapter();
		// The adapter is attached before the first load, so notifyDataSetChanged from loadDiscuss
		// reaches this list.
		lsvConversion.setAdapter(adapter);
		loadDiscussFirstTime();
		return root;
	}

	/**
	 * Resets the offset to 0 and empties the list, then shows the spinner instead of the list
	 * until the first page is on screen.
	 */
	private void loadDiscussFirstTime() {
		start = 0;
		arrDiscuss.clear();
		progressBar.setVisibility(View.VISIBLE);
		lsvConversion.setVisibility(View.GONE);
		loadDiscuss();
	}

	/**
	 * Fetches into a local list on the worker thread, so arrDiscuss is changed only on the UI
	 * thread, where the page is appended. Example: 20 rows shown and 20 returned gives start = 40.
	 */
	private void loadDiscuss() {
		loadingMore = true;
		lsvConversion.setOnScrollListener(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				DiscussServer mDiscussServer = new DiscussServer();
				final ArrayList<ObjDiscuss> loaded = new ArrayList<ObjDiscuss>();
				mDiscussServer.selectDiscuss(loaded, Public.appContent,
						start);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						arrDiscuss.addAll(loaded);
						// Sets start from the list size rather than adding the page size, so rows
						// pushed during the load are counted too.
						start = arrDiscuss.size();
						loadingMore = false;
						progressBar.setVisibility(View.GONE);
						lsvConversion.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	// Ham khi click button
	@Override
	public void onClick(View v) {
		// btnSend needs a signed-in user; otherwise it opens login with DiscussTabsMain.tag.
		if (v == btnSend) {
			if (Public.myUser != null) {
				content = edtContent.getText().toString().trim();
				// The length is counted after trim, so "   hello   " counts as 5 characters and
				// only shows the toast.
				if (content.length() < 10)
					CustomToast.show(mActivity, R.string.mes10char,
							CustomToast.LEFTBOTTOM);
				else
					sendDiscuss(content, attachment);
			} else {
				AccountUtil mAccountUtil = new AccountUtil(mActivity);
				mAccountUtil.callLoginActivity(DiscussTabsMain.tag);
			}
		} else if (v == btnRefresh && !loadingMore) {
			// Ignored while loadingMore is true; needs a connection, then reloads from offset 0.
			if (Internet.isConnectedInternet(mActivity))
				loadDiscussFirstTime();
			else
				CustomToast.showRandom(mActivity, R.string.dont_connect_internet);
		} else if (v == btnCancel) {
			// Clearing isReply is enough to make the next send a plain post; contentReply is used
			// only while isReply is true.
			btnCancel.setVisibility(View.GONE);
			slvPanelReply.setVisibility(View.GONE);
			isReply = false;
		} else if (v == btnFullContent) {
			Intent mIntent = new Intent(mActivity, FullContentActivity.class);
			mIntent.putExtra("content", edtContent.getText().toString());
			// Request code 456 is the one onActivityResult matches.
			startActivityForResult(mIntent, 456);
		}
	}

	// Functtion when you have result from your activity
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request 456 sends. The returned content and attachment go straight
		// to sendDiscuss, without the 10-character check that btnSend applies.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 456) {
				content = data.getStringExtra("content");
				attachment = data.getStringExtra("attachment");
				sendDiscuss(content, attachment);
			}
		}
	}

	// Ham gui discuss
	private String contentReply;

	/**
	 * Disables btnSend and hides the keyboard before the worker starts, so a second tap cannot
	 * send twice; the UI-thread callback turns the button back on whether or not the send worked.
	 */
	private void sendDiscuss(final String content, final String attachment) {
		prbSendMess.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
		btnSend.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ObjDiscuss objDiscuss = new ObjDiscuss();
				// If discuss content is reply content then append discuss
				// content to reply string
				if (isReply) {
					// A reply is saved as contentReply, then "<br> ", the localized traloi word,
					// ": " and the new text; rows show it through Html.fromHtml, so the line break
					// appears.
					String traloi = getResources().getString(R.string.traloi);
					objDiscuss.setContent(contentReply + "<br> " + traloi
							+ ": " + content);
				} else
					objDiscuss.setContent(content);
				// The length check also drops the "" default sent from btnSend.
				if (attachment != null && attachment.length() > 10)
					objDiscuss.setAttachment(attachment);
				objDiscuss.setUsername(Public.myUser.getUsername());
				objDiscuss.setUserId(Public.myUser.getId());
				objDiscuss.setAvatar(Public.myUser.getAvatar());
				DiscussServer mDiscussServer = new DiscussServer();
				final boolean flag = mDiscussServer.sendDiscuss(objDiscuss,
						Public.myUser, Public.appContent);
				// The MQTT copy goes out only after the server has accepted the post.
				if (flag) {
					DiscussServer discussServer = new DiscussServer(
							PushService.MQTT_CLIENT_ID);
					discussServer.sendDiscussMqtt(objDiscuss, Public.myUser,
							User.arrUser, Public.appContent);
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnSend.setEnabled(true);
						if (flag) {
							edtContent.setText("");
							// On success the post is added at the top, start goes up by one as in
							// the receiver, and the reply state and panel are reset; on failure
							// the input text is kept.
							arrDiscuss.add(0, objDiscuss);
							start++;
							adapter.notifyDataSetChanged();
							contentReply = "";
							isReply = false;
							slvPanelReply.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
						} else {
							CustomToast.show(mActivity,
									getString(R.string.dont_send_discuss),
									CustomToast.LEFTBOTTOM);
						}
						prbSendMess.setVisibility(View.GONE);
					}
				});
			}
		}).start();
	}

	@Override
	public void onScroll(AbsListView widget, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Runs when the last row is visible and no load is running.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& !loadingMore) {
			// If a page came back empty, the total does not change, so this stops the same offset
			// from being fetched again on every scroll event.
			if (totalItemCount == mPrevTotalItemCount)
				return;
			mPrevTotalItemCount = totalItemCount;
			loadingMore = true;
			Log.e("vao scroll discuss", "vao scroll discuss");
			loadDiscuss();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Total item count at the last page request; -10 can never match a real count, so the first
	 * time the list reaches its end always loads.
	 */
	int mPrevTotalItemCount = -10;

	/**
	 * Draws arrDiscuss rows and handles each row's avatar, reply and audio buttons; getItem and
	 * getItemId simply return the position. One LbMediaPlayer serves all rows, and index is the
	 * position of the row whose toggle was last clicked.
	 */
	public final class ListDiscussAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private ViewHolder mViewHolder;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private LbMediaPlayer lbMediaPlayer;
		/**
		 * -1 means no toggle has been clicked yet, and while it is -1 getView leaves the checked
		 * state alone.
		 */
		private int index = -1;
		private DisplayImageOptions options;

		public ListDiscussAdapter() {
			mInflater = LayoutInflater.from(mActivity.getBaseContext());
			// Sets up the shared ImageLoader with its default configuration; the display options
			// come from ImgLoaderInit.
			imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
			ImgLoaderInit mImgLoaderInit = new ImgLoaderInit();
			options = mImgLoaderInit.initOption();
		}

		@Override
		public int getCount() {

			return arrDiscuss != null ? arrDiscuss.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Builds a new holder only for a new row; a recycled row gets its holder back from its
			// tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lsvdiscuss_rowitem,
						null);
				// Create holder and findview by Id
				mViewHolder = new ViewHolder();
				mViewHolder.tvwUserName = (TextView) convertView
						.findViewById(R.id.tvwUserName_LsvDiscussRowItem);
				mViewHolder.tvwContent = (TextView) convertView
						.findViewById(R.id.tvwContent_LsvDiscussRowItem);
				mViewHolder.tvwExtraInfo = (TextView) convertView
						.findViewById(R.id.tvwExtraInfo_LsvDiscussRowItem);
				mViewHolder.imgAvatar = (ImageView) convertView
						.findViewById(R.id.imgAvata_LsvDiscussRowItem);
				mViewHolder.btnReply = (Button) convertView
						.findViewById(R.id.btnReply_LsvDiscussRowItem);
				mViewHolder.tgbAudio = (ToggleButton) convertView
						.findViewById(R.id.tbAudio_LsvDiscussRowItem);
				// and bind holder to View
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final ObjDiscuss discuss = arrDiscuss.get(position);
			// set text to view
			mViewHolder.tvwUserName.setText(discuss.getUsername());
			// Content is read as HTML because replies contain markup.
			mViewHolder.tvwContent.setText(Html.fromHtml(discuss.getContent()));
			mViewHolder.tvwExtraInfo.setText(discuss.getDate());
			// if has audio then show toggle
			String attachment = discuss.getAttachment();
			if (attachment != null && attachment.length() > 0) {
				mViewHolder.tgbAudio.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.tgbAudio.setVisibility(View.GONE);
			}
			// The avatar URL is a fixed prefix followed by the avatar value.
			String avatar_url = "http://avatars.example/users/"
					+ discuss.getAvatar();
			imageLoader.displayImage(avatar_url, mViewHolder.imgAvatar,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							 Animation anim = AnimationUtils.loadAnimation
							 (mActivity, R.anim.fade_in);
							 mViewHolder.imgAvatar.setAnimation(anim);
							 anim.start();
						}
					});
			// Opens login when nobody is signed in and does nothing on the user's own avatar.
			// Otherwise it finds the user in the cache or from the server, then on the UI thread
			// selects that user's existing chat tab, or opens a new chat if the user was found.
			mViewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final DiscussUtil mDiscussUtil = new DiscussUtil();
					final long user_id = discuss.getUserId();
					if (Public.myUser == null) {
						Intent intent = new Intent(mActivity,
								LoginActivity.class);
						startActivity(intent);
					} else if (user_id != Public.myUser.getId()) {
						AccountUtil mAccountUtil = new AccountUtil();
						final ObjUser cached = mAccountUtil.getUser(User.arrUser,
								user_id);
						// A user not cached is looked up off the main thread
						new Thread(new Runnable() {
							@Override
							public void run() {
								final ObjUser objUser = cached != null ? cached
										: new AccountServer().selectUser(user_id);
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										int posUser = mDiscussUtil.checkUser(
												DiscussTabsMain.arrArg, objUser);
										if (posUser >= 0)
											DiscussTabsMain.selectItem(posUser);
										else if (objUser != null)
											DiscussTabsMain.newChat(objUser);
									}
								});
							}
						}).start();
					}
				}
			});
			mViewHolder.btnReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the quote that sendDiscuss later puts in front of the reply: the
					// sender's name in italics, the localized say word and the original content,
					// wrapped in &#34; quote entities, and shows it in the reply panel.
					isReply = true;
					String say = getResources().getString(R.string.say);
					contentReply = "&#34;<i>" + discuss.getUsername()
							+ "</i> " + say + ": "
							+ discuss.getContent() + "&#34;";
					tvwContentReply.setText(Html.fromHtml(contentReply));
					btnCancel.setVisibility(View.VISIBLE);
					slvPanelReply.setVisibility(View.VISIBLE);
				}
			});
			// If audio is playing then show toggle button of that row checked
			if (lbMediaPlayer != null && index != -1) {
				if (position == index && lbMediaPlayer.isPlaying()) {
					mViewHolder.tgbAudio.setChecked(true);
				} else {
					mViewHolder.tgbAudio.setChecked(false);
				}
			}
			mViewHolder.tgbAudio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any running clip is stopped before a new player is made, so only one plays
					// at a time.
					index = position;
					boolean isChecked = ((ToggleButton) v).isChecked();
					if (!isChecked) {
						if (lbMediaPlayer != null) {
							lbMediaPlayer.stop();
						}
					} else {
						if (lbMediaPlayer != null) {
							lbMediaPlayer.stop();
						}
						lbMediaPlayer = new LbMediaPlayer(mActivity,
								new LbMediaPlayer.ReadyListener() {
									@Override
									public void onCompletion() {
										// Child views are indexed from the first visible row
										View row = lsvConversion.getChildAt(index
												- lsvConversion.getFirstVisiblePosition());
										if (row != null) {
											((ToggleButton) row
													.findViewById(
															R.id.tbAudio_LsvDiscussRowItem))
													.setChecked(false);
										}
									}
								});
						lbMediaPlayer.play(discuss.getAttachment());
					}
				}
			});
			return convertView;
		}

		// Puting all component to viewholder
		final class ViewHolder {
			TextView tvwUserName;
			TextView tvwContent;
			TextView tvwExtraInfo;
			ImageView imgAvatar;
			Button btnReply;
			ToggleButton tgbAudio;
		}
	}

}
