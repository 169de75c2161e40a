/*
 * A chat screen for one conversation with the user in yUser. When the view is created it registers
 * a broadcast receiver for that user's chat action and loads earlier messages on a worker thread.
 * The messages are shown through the inner ListChatAdapter, which reads the same arrMsg list the
 * fragment changes, and that list is only changed on the UI thread. Typed text, or content
 * returned from FullContentActivity, goes out through sendMsg. Incoming broadcasts are parsed and
 * inserted at the top, and btnClose removes this chat's tab from DiscussTabsMain or MsgTabsMain
 * depending on flag.
 */
package vn.zenberel.extra.discuss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import vn.zenberel.extra.R;
import vn.zenberel.extra.audio.LbMediaPlayer;
import vn.zenberel.extra.customview.Convest;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.imgloader.ImgLoaderInit;
import vn.zenberel.extra.mqtt.PushService;
import vn.zenberel.extra.obj.ObjMsg;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.MsgServer;
import vn.zenberel.extra.timer.LbCalendar;

/**
 * The constructor takes arguments, which lint's ValidFragment check reports; this annotation
 * silences that check.
 */
@SuppressLint("ValidFragment")
public class Chat extends Fragment implements View.OnClickListener {
	/**
	 * FLAG_CHAT and FLAG_DISCUSS are the values of flag that onClick checks to pick which tab
	 * container btnClose edits; any other value makes btnClose do nothing.
	 */
	public static int FLAG_CHAT = 1;
	public static int FLAG_DISCUSS = 2;

	/**
	 * The adapter holds this same list instance, because onCreateView reassigns it just before
	 * building the adapter, so every add here is what the ListView shows.
	 */
	ArrayList<ObjMsg> arrMsg = new ArrayList<>();
	ListView lsvConversion;
	Activity mActivity;
	ListChatAdapter msgAdapter;
	ObjUser yUser;
	private ObjMsg objMsg;

	private Button btnSend, btnFullContent, btnClose;
	private EditText edtContent;

	private ProgressBar prbSendMess;
	private TextView tvwName;
	ProgressBar prbLoadMess;
	ImageView imgAvata;
	private boolean instanceStateSaved;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * This is passed to selectMsg as its last argument and stays 0 in this class.
	 */
	int start = 0;
	private int flag = 0;

	/**
	 * Stores the chat partner and the tab-container flag, and attaches an empty Bundle as the
	 * fragment arguments.
	 */
	public Chat(ObjUser slectedUser, int pFlag) {
		yUser = slectedUser;
		Bundle args = new Bundle();
		setArguments(args);
		this.flag = pFlag;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// This needs mActivity, which only onCreateView sets, and it unregisters the receiver that
		// onCreateView registered.
		mActivity.unregisterReceiver(receiveMsg);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = this.getActivity();
		ViewGroup viewroot = (ViewGroup) inflater.inflate(R.layout.fragment_chat, null);

		// The image loader is set up with the default configuration every time the view is
		// created, before any displayImage call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
		ImgLoaderInit loaderInit = new ImgLoaderInit();
		options = loaderInit.initOption();

		btnSend = (Button) viewroot.findViewById(R.id.btnSend_Chat);
		btnFullContent = (Button) viewroot.findViewById(R.id.btnFullContent_Chat);
		edtContent = (EditText) viewroot.findViewById(R.id.edtContent_Chat);
		lsvConversion = (ListView) viewroot.findViewById(R.id.lsvConversion_Chat);
		prbLoadMess = (ProgressBar) viewroot.findViewById(R.id.prbProgressBar_Chat);
		btnClose = (Button) viewroot.findViewById(R.id.btnClose_Chat);
		prbSendMess = (ProgressBar) viewroot.findViewById(R.id.prbSendMess_Chat);
		tvwName = (TextView) viewroot.findViewById(R.id.tvwName_Chat);
		imgAvata = (ImageView) viewroot.findViewById(R.id.imgAvata_Chat);

		btnSend.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnFullContent.setOnClickListener(this);
		// Only the app's own broadcasts may reach the receiver
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			mActivity.registerReceiver(receiveMsg, new IntentFilter("vn.zenberel.chat." + yUser.getUsername()), Context.RECEIVER_NOT_EXPORTED);
		else
			mActivity.registerReceiver(receiveMsg, new IntentFilter("vn.zenberel.chat." + yUser.getUsername()), PushService.PERMISSION, null);
		// A fresh list on each view creation keeps a recreated view from showing the earlier
		// messages twice.
		arrMsg = new ArrayList<ObjMsg>();
		msgAdapter = new ListChatAdapter(mActivity, arrMsg);
		lsvConversion.setAdapter(msgAdapter);
		String avatar = "http://chat.example/users/" + yUser.getAvatar();

		tvwName.setText(yUser.getUsername());
		// The fade-in animation runs only when the avatar finishes loading.
		imageLoader.displayImage(avatar, imgAvata, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Animation anim = AnimationUtils.loadAnimation(
								mActivity, R.anim.fade_in);
						imgAvata.setAnimation(anim);
						anim.start();
					}
				});
		// The list stays hidden behind the progress bar until the worker thread posts the loaded
		// messages back.
		prbLoadMess.setVisibility(View.VISIBLE);
		lsvConversion.setVisibility(View.GONE);
		// The network calls run off the main thread and fill the local list loaded; it is added to
		// arrMsg only inside runOnUiThread, so the adapter never sees the list change off the main
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final MsgServer msg = new MsgServer();
				final ArrayList<ObjMsg> loaded = new ArrayList<ObjMsg>();
				msg.selectMsg(loaded, Public.appContent, Public.myUser, yUser,
						start);
				msg.updateMsgStatus(loaded, Public.myUser);
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						arrMsg.addAll(loaded);
						prbLoadMess.setVisibility(View.GONE);
						lsvConversion.setVisibility(View.VISIBLE);
						msgAdapter.notifyDataSetChanged();
					}
				});

			}
		}).start();

		return viewroot;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			String mess = edtContent.getText().toString();
			// An empty field only shows a toast; a single space has length 1 and is sent.
			if (mess.length() == 0) {
				CustomToast.show(mActivity, R.string.mes1char,
						CustomToast.LEFTBOTTOM);
			} else {
				objMsg = new ObjMsg();
				objMsg.setContent(mess);
				sendMsg(objMsg);
			}
		} else if (v == btnClose) {
			// checkUser gives the index of this user's tab, or a negative value if none is found.
			// The tab view, the pager page and the arrArg entry at that index are removed together
			// so the three stay in step. For example, closing tab 2 calls onFillData(1), and
			// closing tab 0 calls onFillData(-1).
			if (flag == FLAG_DISCUSS) {
				DiscussUtil util = new DiscussUtil();
				int tab = util.checkUser(DiscussTabsMain.arrArg, yUser);
				if (tab >= 0) {
					DiscussTabsMain.mTabs.removeViewAt(tab);
					DiscussTabsMain.mViewPager.removeViewAt(tab);
					DiscussTabsMain.arrArg.remove(tab);
					DiscussTabsMain.onFillData(tab - 1);
				}
			} else if (flag == FLAG_CHAT) {
				DiscussUtil util = new DiscussUtil();
				int tab = util.checkUser(MsgTabsMain.arrArg, yUser);
				if (tab >= 0) {
					MsgTabsMain.mTabs.removeViewAt(tab);
					MsgTabsMain.mViewPager.removeViewAt(tab);
					MsgTabsMain.arrArg.remove(tab);
					MsgTabsMain.onFillData(tab - 1);
				}
			}
		} else if (v == btnFullContent) {
			Intent itSend = new Intent(mActivity, FullContentActivity.class);
			itSend.putExtra("content", edtContent.getText().toString());
			// Request code 123 is the one onActivityResult checks for.
			startActivityForResult(itSend, 123);
		}

	}

	/**
	 * Hides the keyboard, shows the send spinner and stamps the current time on the main thread,
	 * then sends on a worker thread. On success the message goes to index 0 and the input is
	 * cleared; on failure a toast appears and the typed text stays. The spinner is hidden in both
	 * cases.
	 */
	private void sendMsg(final ObjMsg objMsg) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);

		prbSendMess.setVisibility(View.VISIBLE);
		LbCalendar lbCalendar = new LbCalendar(mActivity);
		objMsg.setDate(lbCalendar.getCurrentTime());
		new Thread(new Runnable() {
			@Override
			public void run() {
				MsgServer msgServer = new MsgServer(PushService.MQTT_CLIENT_ID);
				final boolean sent = msgServer.sendMsg(objMsg, Public.myUser, yUser, Public.appContent);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (sent) {
							arrMsg.add(0, objMsg);
							msgAdapter.notifyDataSetChanged();
							edtContent.setText("");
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

	/**
	 * onReceive runs on the main thread, so it can change arrMsg and notify the adapter directly.
	 * A payload that convertMsg turns into null is ignored, and any non-empty attachment starts
	 * playing as soon as it arrives.
	 */
	public BroadcastReceiver receiveMsg = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String messg = intent.getStringExtra("message");
			MsgServer msgServer = new MsgServer(PushService.MQTT_CLIENT_ID);
			ObjMsg message = msgServer.convertMsg(messg);
			if (message != null) {
				arrMsg.add(0, message);
				msgAdapter.notifyDataSetChanged();
				if (message.getAttachment() != null && message.getAttachment().length() > 0) {
					LbMediaPlayer player = new LbMediaPlayer(mActivity);
					player.play(message.getAttachment());
				}
			}
		}

	};

	public BroadcastReceiver receiveMsg1 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	};

	/**
	 * Builds one row per message, reusing row views through ViewHolder. lbMediaPlayer is the
	 * single player shared by all rows, and index is the position of the row whose toggle was last
	 * tapped.
	 */
	public final class ListChatAdapter extends BaseAdapter {
		private Activity mActivity;
		private ArrayList<ObjMsg> arrMsg;
		private ViewHolder mViewHolder;
		private LayoutInflater mInflater = null;
		private LbMediaPlayer lbMediaPlayer;
		private int index = -1;

		public ListChatAdapter(Activity mActivity, ArrayList<ObjMsg> arrMsg) {
			this.arrMsg = arrMsg;
			this.mActivity = mActivity;
			mInflater = LayoutInflater.from(this.mActivity.getBaseContext());
		}

		@Override
		public int getCount() {
			// A null list is shown as zero rows.
			return arrMsg != null ? arrMsg.size() : 0;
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
			final String attachment;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lsv_chat_rowitem, null);
				mViewHolder = new ViewHolder();
				mViewHolder.lnlRoot = (LinearLayout) convertView.findViewById(R.id.lnlRootChatRowItem);
				mViewHolder.tvwContent = (TextView) convertView.findViewById(R.id.tvwContent_ChatRowItem);
				mViewHolder.tvwDate = (TextView) convertView.findViewById(R.id.tvwDate_ChatRowItem);
				mViewHolder.tgbAudio = (ToggleButton) convertView.findViewById(R.id.tgbAudio_ChatRowItem);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final ObjMsg con = arrMsg.get(position);
			mViewHolder.tvwContent.setText(con.getContent());
			mViewHolder.tvwDate.setText(con.getDate());

			attachment = con.getAttachment();
			// The audio toggle appears only for attachments longer than 10 characters, so a
			// 5-character attachment plays on arrival but gets no toggle.
			if (attachment != null && attachment.length() > 10) {
				mViewHolder.tgbAudio.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.tgbAudio.setVisibility(View.GONE);
			}
			// Once a row has been tapped and a player exists, only that row is shown as checked,
			// and only while it is playing, so a reused view does not carry another row's check.
			// Before any tap, a reused view keeps the checked state it had.
			if (lbMediaPlayer != null && index != -1) {
				if (position == index && lbMediaPlayer.isPlaying()) {
					mViewHolder.tgbAudio.setChecked(true);
				} else {
					mViewHolder.tgbAudio.setChecked(false);
				}
			}
			// The listener is set again on every bind so that it uses this row's position and
			// attachment, not those of the row the view last showed.
			mViewHolder.tgbAudio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					index = position;
					final ToggleButton tgbAudio = (ToggleButton) v;

					// Unchecking stops playback. Checking stops any earlier player before creating
					// a new one, so at most one attachment plays at a time, and when playback
					// completes the toggle unchecks itself.
					if (!tgbAudio.isChecked()) {
						if (lbMediaPlayer != null) {
							lbMediaPlayer.stop();
						}
					} else {
						if (lbMediaPlayer != null) {
							lbMediaPlayer.stop();
						}
						lbMediaPlayer = new LbMediaPlayer(mActivity, new LbMediaPlayer.ReadyListener() {
							@Override
							public void onCompletion() {
								tgbAudio.setChecked(false);
							}
						});
						lbMediaPlayer.play(attachment);
					}
				}
			});

			int margin = Convest.getDP(mActivity, 50);
			// With no logged-in user myID stays 0, so messages with sender id 0 are drawn as the
			// user's own.
			long myID = 0;
			if (Public.myUser != null) {
				myID = Public.myUser.getId();
			}
			// The user's own messages use panelmess, are aligned to the left and keep a right
			// margin; the partner's messages use panelmess2, are aligned to the right and keep a
			// left margin of the same size.
			if (con.getSend_user_id() == myID) {
				mViewHolder.lnlRoot.setBackgroundResource(R.drawable.panelmess);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(0, 0, margin, 0);
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mViewHolder.lnlRoot.setLayoutParams(param);
			} else {
				mViewHolder.lnlRoot.setBackgroundResource(R.drawable.panelmess2);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(margin, 0, 0, 0);
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mViewHolder.lnlRoot.setLayoutParams(param);
			}

			return convertView;
		}

		final class ViewHolder {
			LinearLayout lnlRoot;
			TextView tvwContent;
			TextView tvwDate;
			ToggleButton tgbAudio;
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Only this flag is set.
		instanceStateSaved = true;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 123 is handled. Both content and attachment come from
		// the returned intent and go through the same sendMsg path as typed text.
		if (resultCode == Activity.RESULT_OK && requestCode == 123) {
			objMsg = new ObjMsg();
			String content = data.getStringExtra("content");
			String attachment = data.getStringExtra("attachment");
			objMsg.setContent(content);
			objMsg.setAttachment(attachment);
			sendMsg(objMsg);
		}
	}
}
