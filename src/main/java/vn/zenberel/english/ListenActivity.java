/*
 * Plays a lesson's audio through a bound MediaPlayerService and adds study tools around it.
 * onCreate picks song_id from the launching intent. A background thread then starts and binds the
 * service, waits on the activity's monitor until onServiceConnected stores MPService, and matches
 * the controls to the service's current song on the UI thread. The listen toggle loads media on a
 * worker thread, then starts or pauses it on the UI thread. ProgressUpdater keeps the seek bars,
 * time labels and repeat loop current, while touch, long-click, voice input and a quick-action
 * menu feed the translate, dictionary and lesson actions.
 */
package vn.zenberel.english;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import vn.bradadex.application24.R;
import vn.zenberel.api.API;
import vn.zenberel.dictionary.Dictionary;
import vn.zenberel.extra.advertiser.AdAirpush;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.dialog.DIalogCheckWifi;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.obj.ObjPoint;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.quickaction.ActionItem;
import vn.zenberel.extra.quickaction.QuickAction;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.file.Sdcard;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.service.MediaPlayerService;
import vn.zenberel.utils.DialogUtil;
import vn.zenberel.utils.SharePref;
import vn.zenberel.utils.Utils;

public class ListenActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	ToggleButton btnListen, tbRepeatRefresh;
	Button btnTimed;
	private Button btnACtion, btnVoice, btnRepeatStart, btnRepeatEnd;
	/**
	 * Static, so each onCreate overwrites it and the latest view is the shared one; it is handed
	 * to ListenUtil and DialogUtil together with tvwContent.
	 */
	static ProgressBar progressBar;
	private static ProgressBar prbPlayWait;
	private ToggleButton tbSearch, btnFromMedia, tbOpenBigMedia;
	private Button btnTranslate;
	private Button btnStop;
	static TextView tvwContent;
	private EditText edtWords;
	TextView tvwTimeTitle, tvwTimeBigPanel;
	private TextView tvwTimeArlam;
	private LinearLayout llTrans,lnlAds,lltBigmedia;
	/**
	 * Holds the touch-down and touch-up points of the last gesture on tvwContent; onTouch refills
	 * it and ListenUtil.selectAction receives it.
	 */
	private ArrayList<ObjPoint> arrToaDo = new ArrayList<ObjPoint>();

	public EventSearchButton evtSearchButton;

	public static ObjLession mLession;
	/**
	 * Id of the lesson on this screen; it is compared with MPService.getIdSong() to tell whether
	 * the service's player already holds this lesson.
	 */
	int song_id = 1;

	//-----------------------------------service mediaplayer
	MediaPlayerService MPService;
	MediaPlayer mediaPlayer;
	SeekBar skbOnTitle , skbOnBigPanel;
	final Handler handler = new Handler();
	/**
	 * Static, so it outlives this activity instance: it keeps the last id received through the
	 * "id" extra and is reused when the activity starts with no extras.
	 */
	private static int	FM_MEDIA_ID;
	/**
	 * Binding callback that publishes the service under the activity's monitor and wakes the
	 * thread waiting in onCreate.
	 */
	ServiceConnection	MPServiceConnection	= new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName name, final IBinder binder) {
			final MediaPlayerService.LocalBinder b = (MediaPlayerService.LocalBinder) binder;
			// The assignment and notifyAll use the same lock that the waiting thread holds around
			// its null check, so the wake-up cannot fall between that check and wait().
			synchronized (ListenActivity.this) {
				MPService = b.getService();
				ListenActivity.this.notifyAll();
			}

		}
		@Override
		public final void onServiceDisconnected(final ComponentName name) {
		}
	};
	//------------------------------------------end-----

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen);

		Intent data = getIntent();
		Bundle b = data.getExtras();

		String action = data.getAction();

		// Example: a launch with extra id=12 sets song_id and FM_MEDIA_ID to 12, and a later
		// launch with no extras reuses 12. A launch with the notification action takes the SONGID
		// extra and leaves FM_MEDIA_ID unchanged.
		if (b==null) {
			song_id = FM_MEDIA_ID;
		}else{
			if (action != null && action.equals(MediaPlayerService.ACTION_OPEN_FORM_NOTIFY)) {
				song_id = b.getInt(MediaPlayerService.SONGID);
			}else{
				song_id = b.getInt("id");
				FM_MEDIA_ID=song_id;
			}
		}

		btnACtion 			= (Button) 			findViewById(R.id.btnAction_ListenActivity);
		btnTimed 			= (Button) 			findViewById(R.id.btnTimed_ListenActivity);
		progressBar 		= (ProgressBar) 	findViewById(R.id.progressBar_ListenActivity);
		prbPlayWait 		= (ProgressBar) 	findViewById(R.id.prbPlayWait_ListenActivity);
		btnTranslate 		= (Button) 			findViewById(R.id.btnTranslate_ListenActivity);
		btnVoice 			= (Button) 			findViewById(R.id.ibtVoice_ListenActivity);
		tbSearch 			= (ToggleButton) 	findViewById(R.id.tbSearch_ListenActivity);
		edtWords 			= (EditText) 		findViewById(R.id.edtWords_ListenActivity);
		btnListen 			= (ToggleButton) 	findViewById(R.id.btnListen_ListenActivity);
		btnStop 			= (Button) 			findViewById(R.id.btnStop_ListenActivity);
		tvwContent 			= (TextView) 		findViewById(R.id.txtContent_ListenActivity);
		tvwTimeTitle 		= (TextView) 		findViewById(R.id.tvwTime_ListenActivity);
		tvwTimeArlam		= (TextView) 		findViewById(R.id.tvwTimeAralm_ListenActivity);
		llTrans 			= (LinearLayout) 	findViewById(R.id.llTranslate_ListenActivity);
		lnlAds 				= (LinearLayout) 	findViewById(R.id.lnlAds_ListenActivity);
		btnFromMedia		= (ToggleButton)	findViewById(R.id.tbMediaFrom_ListenActivity);
		tbOpenBigMedia		= (ToggleButton)	findViewById(R.id.tbOpenBigMedia_ListenActivity);
		skbOnTitle			= (SeekBar) 		findViewById(R.id.skbMediaPlayer_ListenActivity);
		skbOnBigPanel		= (SeekBar)			findViewById(R.id.skbRepeat_ListenActivity);

		btnRepeatStart	= (Button)			findViewById(R.id.btnRepeatStart_ListenActivity);
		btnRepeatEnd	= (Button)			findViewById(R.id.btnRepeatEnd_ListenActivity);
		tbRepeatRefresh	= (ToggleButton)	findViewById(R.id.tbRepeatRefresh_ListenActivity);
		tvwTimeBigPanel = (TextView) 		findViewById(R.id.tvwRepeatTime_ListenActivity);
		lltBigmedia		= (LinearLayout)	findViewById(R.id.lltBigMedia_ListenActivity);

		// Seeking stays blocked until a player is attached; the service-sync and listen paths
		// enable both bars.
		skbOnTitle.setEnabled(false);
		skbOnBigPanel.setEnabled(false);
		tvwContent.setMovementMethod(new ScrollingMovementMethod());
		tbOpenBigMedia.setOnClickListener(this);
		btnRepeatStart.setOnClickListener(this);
		btnRepeatEnd.setOnClickListener(this);
		tbRepeatRefresh.setOnClickListener(this);
		tbSearch.setOnClickListener(this);
		btnListen.setOnClickListener(this);
		btnTimed.setOnClickListener(this);
		btnACtion.setOnClickListener(this);
		btnTranslate.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		tvwContent.setOnClickListener(this);
		tvwContent.setOnTouchListener(this);
		tvwContent.setOnLongClickListener(this);
		btnVoice.setOnClickListener(this);
		// Progress runs from 0 to 99 as a percentage of the duration; barChangeListener turns it
		// back into milliseconds.
		skbOnTitle.setMax(99);
		skbOnTitle.setOnSeekBarChangeListener(barChangeListener);
		skbOnBigPanel.setMax(99);
		skbOnBigPanel.setOnSeekBarChangeListener(barChangeListener);

		
		//---------------------------------Begin:--SERVER----------------
		Thread thSv = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (ListenActivity.this) {
					
					startService(new Intent(ListenActivity.this, MediaPlayerService.class));
					bindService(new Intent(ListenActivity.this, MediaPlayerService.class),
							MPServiceConnection, Context.BIND_AUTO_CREATE);
					// The binding delivers the service later, on the UI thread; the UI step waits for it.
					while (MPService == null)
						try { ListenActivity.this.wait(); } catch (InterruptedException e) { return; }
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Once the service is known, the branch is chosen first by the intent
							// action, then by whether the service already holds song_id.
							if (MPService == null )
								return;
							mediaPlayer = MPService.getMplayer();
							if (mediaPlayer == null)
								return;
							
							Intent data = getIntent();
							String action = data.getAction();
							
							// "stopPlayer" launch: adopt the service's current song and pause it,
							// leaving the controls disabled.
							if (action != null && action.equals("stopPlayer")) {
								song_id= MPService.getIdSong();
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.pause();
								}
							} 
							
							else if (action != null && action.equals(MediaPlayerService.ACTION_OPEN_FORM_NOTIFY)) {
								// Reopened from the notification: follow whatever the service
								// holds, attach buffering updates, start the progress loop and set
								// the toggle to the real play state.
								song_id= MPService.getIdSong();
								
								btnTimed.setEnabled(true);
								skbOnTitle.setEnabled(true);
								skbOnBigPanel.setEnabled(true);
								
								mediaPlayer.setOnBufferingUpdateListener(ListenActivity.this);
								// Called directly, so the first refresh runs now on the UI thread;
								// ProgressUpdater then reposts itself through handler while the
								// player is playing.
								new ProgressUpdater(ListenActivity.this).run();
								
								btnListen.setEnabled(true);
								if (mediaPlayer.isPlaying()) {
									btnListen.setChecked(true);
								} else {
									btnListen.setChecked(false);
								}
							}

							else if (MPService.getIdSong() == song_id) {
								// The service already holds this lesson, so playback starts at
								// once without a reload through putMedia.
								btnTimed.setEnabled(true);
								skbOnTitle.setEnabled(true);
								skbOnBigPanel.setEnabled(true);
								
								btnListen.setChecked(true);
								MPService.start();
								
								mediaPlayer.setOnBufferingUpdateListener(ListenActivity.this);
								new ProgressUpdater(ListenActivity.this).run();
								
								btnListen.setEnabled(true);			
							}
						}
					});
				}
			}
		});
		thSv.start();
		//---------------------------------end-------------------
		evtSearchButton = new EventSearchButton(getBaseContext(), llTrans, tbSearch,btnTranslate, btnVoice, edtWords);
		
		// The toggle is unchecked first so that eventOnBtnSearch sees the unchecked state at
		// startup.
		tbSearch.setChecked(false);
		evtSearchButton.eventOnBtnSearch();

		// xóa vị trí để luôn hiện mới link content
		new SharePref(this).set("show_translate_position", 0);

		// lấy content của bài.
		ListenUtil.getContent(this, song_id, tvwContent, progressBar);

		//đăng nhập vào server.
		new Thread(){
			@Override
			public void run() {
				if(Public.myUser != null && Public.appContent != null){
					AccountServer server = new AccountServer();
					server.login(Public.myUser, Public.appContent);
				}
			}
		}.start();

		//-----------------------Begin---popup-newfeeds----------------------		
		quickAction = new QuickAction(this);

		ActionItem		itemActionDownloadAudio  = new ActionItem(1, R.string.download_audio,	vn.zenberel.extra.R.drawable.ico_downloadmusic);
		ActionItem		itemActionVocabulary	 = new ActionItem(2, R.string.vocalbulary,		vn.zenberel.extra.R.drawable.ico_tumoi_qa);
		ActionItem		itemActionVideo  		 = new ActionItem(3, R.string.video,					vn.zenberel.extra.R.drawable.ico_video);
		ActionItem		itemActionChoice		 = new ActionItem(4, R.string.choice_setting,		vn.zenberel.extra.R.drawable.ico_choice);
		ActionItem		itemActionShowTranslate	 = new ActionItem(5, R.string.show_content_title,	vn.zenberel.extra.R.drawable.ico_displaytrans);
		ActionItem		itemActionFavorite		 = new ActionItem(6, R.string.favorite,				vn.zenberel.extra.R.drawable.ico_favo);
		ActionItem		itemActionDiscuss		 = new ActionItem(7, R.string.discuss,				vn.zenberel.extra.R.drawable.ico_discuss);

		// Item ids 1 to 7 are the actionId values handled in onItemClick below.
		quickAction.addActionItem(itemActionDownloadAudio);
		quickAction.addActionItem(itemActionVocabulary);
		quickAction.addActionItem(itemActionChoice);
		// The show-translate item is left out for a package name matching this pattern. The video
		// item appears only when ListenUtil.hasVideo returns true.
		if(!getPackageName().matches("vn.bradadex.application5")){
			quickAction.addActionItem(itemActionShowTranslate);	
		}
		quickAction.addActionItem(itemActionFavorite);
		quickAction.addActionItem(itemActionDiscuss);
		if(ListenUtil.hasVideo(this)){
			quickAction.addActionItem(itemActionVideo);
		}

		// Set listener for action item clicked
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(int actionId) {	
				if (actionId == 1) { //-------------------download audio
					ListenUtil.startDownloadAudio(ListenActivity.this, mLession);
				} 

				else if (actionId == 2) { //----------------vocabulary
					Dictionary dic = new Dictionary(ListenActivity.this);
					// The dictionary category is Common.CAT_VALUE, then the separator ";;;", then
					// the lesson title.
					String setCat = Common.CAT_VALUE + ";;;" + mLession.getTitle();

					dic.openVocalbularyDictionary(setCat, R.string.vocabulary_dictionary);
				}

				else if (actionId == 3) { //--------------------video
					ListenUtil.startDownloadVideo(ListenActivity.this, mLession);
				}

				else if (actionId == 4) { //---------------------choice
					new DialogUtil(ListenActivity.this).showDialog_SelectSetting();
				}

				else if (actionId == 5) { //---------------------show translate
					new DialogUtil(ListenActivity.this).showDialog_ChoiceShowTranslate(tvwContent,progressBar , mLession);
				}

				else if (actionId == 6) { //------------------favorite
					// Toggles membership: when Utils.removeArrInt returns false, the id is
					// inserted at index 0. In both cases the whole list is then saved under
					// "favorite".
					int idNewfivorite =mLession.getId();
					if (!Utils.removeArrInt(LessionActivity.arrFavoriteId, idNewfivorite)){
						LessionActivity.arrFavoriteId.add(0,idNewfivorite);
					}
					new SharePref(ListenActivity.this).setArrInt(LessionActivity.arrFavoriteId, "favorite");
				}

				else if (actionId == 7) { //------------------discuss
					ListenUtil.startDiscuss(ListenActivity.this, mLession);
				}
			}
		});
		//-----------------------------end------------------------------------
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnRepeatStart_ListenActivity:
			if (mediaPlayer == null) 
				return;

			// Position in milliseconds, e.g. 83000 ms shows as 01:23. ProgressUpdater jumps back
			// here once playback passes repeatEnd while tbRepeatRefresh is checked.
			repeatStart = mediaPlayer.getCurrentPosition();
			String timestart = new SimpleDateFormat("mm:ss").format(new Date(repeatStart));
			btnRepeatStart.setText(timestart);
			btnRepeatStart.setTextColor(getResources().getColor(R.color.bluenhat4));
			break;

		case R.id.btnRepeatEnd_ListenActivity:
			if (mediaPlayer == null) 
				return;

			// A repeatEnd of 0, its starting value, keeps the repeat loop off.
			repeatEnd = mediaPlayer.getCurrentPosition();
			String timeend = new SimpleDateFormat("mm:ss").format(new Date(repeatEnd));
			btnRepeatEnd.setText(timeend);
			btnRepeatEnd.setTextColor(getResources().getColor(R.color.bluenhat4));
			break;
		case R.id.btnListen_ListenActivity:
			// Until the service is connected there is no player to load or toggle.
			if (MPService == null)
				break;
			//-------begint -change icon and STATE buton------------------------------
			if(MPService.getIdSong()!=song_id){
				btnListen.setChecked(false);	
				btnListen.setEnabled(false);
				prbPlayWait.setVisibility(View.VISIBLE);
			}else{
				btnListen.setChecked(true);
			}

			//------------- begin check network------------------------------------
			if (!LessionActivity.arrDownloadId_Audio.contains(song_id)) {
				if (!Internet.isConnectedInternet(this)) {
					new DIalogCheckWifi(this, (byte) 0).show();
					btnListen.setEnabled(true);
					prbPlayWait.setVisibility(View.GONE);
					break;
				}
			}

			//-------------- end-----------------------------------------------------

			Thread thMPlayer = new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (this) {

						//-------begin  ---stop and load audio
						if (MPService.getMplayer()!=null) {
							if (MPService.getIdSong()!=song_id ) {
								MPService.stop();
								MPService.setMplayer();
								mediaPlayer = null;
								//-----removeNotification
								MediaPlayerService.removeNotification(ListenActivity.this);
							}
						}
						// ------------------- end

						if (mediaPlayer == null) {
							String URL = null;
							// prefer the downloaded copy on the sdcard when it exists
							if (LessionActivity.arrDownloadId_Audio.contains(mLession.getId())) {
								// The local path joins the audio folder, "/audio", the lesson id
								// and the extension taken from the audio URL. If that file is
								// missing, the remote URL is used instead, and isLoadMPFrom_SDCard
								// records which source was chosen.
								String filePath = Sdcard.getPath(Common.AUDIO_FOLDER) + "/audio" +mLession.getId() + Sdcard.getExtension(mLession.getAudio_Url());

								if(Sdcard.isExistingFile(filePath)){
									isLoadMPFrom_SDCard =true;
									URL=filePath;
								}
							}
							if (URL==null) {
								isLoadMPFrom_SDCard =false;
								URL=mLession.getAudio_Url();
							}
							// The id is recorded even when loading fails, so the next press finds
							// the same song and goes straight to putMedia again without the
							// stop-and-reset step.
							loadSuccess = MPService.putMedia(URL);
							MPService.setIdSong(song_id);
							if (loadSuccess) {
								mediaPlayer = MPService.getMplayer();
								mediaPlayer.setOnBufferingUpdateListener(ListenActivity.this);
							} else {
								mediaPlayer = null;
							}
						} else {
							// The player is already loaded for this lesson, so the press only
							// toggles between play and pause.
							loadSuccess = true;
						}

						// Views may only be changed on the UI thread, so the load result is
						// applied there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//--------------set progresss for seekbar------------------------
								if (mediaPlayer != null && loadSuccess) {

									btnTimed.setEnabled(true);
									skbOnTitle.setEnabled(true);
									skbOnBigPanel.setEnabled(true);
									try {
										if (!mediaPlayer.isPlaying()) {
											// add notification
											MediaPlayerService.addNotification(ListenActivity.this,mLession.getTitle(),song_id);
											btnListen.setChecked(true);
											MPService.start();
											new ProgressUpdater(ListenActivity.this).run();
											
											// The ready listener is installed once per service. It
											// pauses on ringing and off-hook, and on idle it
											// resumes with a new progress loop.
											if (MPService.getReadyListener() == null) {
												MPService.setReadyListener(new MediaPlayerService.ReadyListener() {
													@Override
													public void onRinging() {
														MPService.pause();
													}

													@Override
													public void onIdle() {
														MPService.start();
														new ProgressUpdater(ListenActivity.this).run();
													}

													@Override
													public void onHook() {
														MPService.pause();
													}
												});
											}
										} else {
											MPService.pause();
											btnListen.setChecked(false);
										}
									} catch (IllegalStateException e) { 
										mediaPlayer = null;
										MPService.setMplayer();
									}

								} else {
									// Load failed: leave the toggle off and show "not load" in the
									// title time.
									btnListen.setChecked(false);
									tvwTimeTitle.setText("not load");
								}

								//------------end-------------
								btnListen.setEnabled(true);
								prbPlayWait.setVisibility(View.GONE);

								// btnFromMedia is revealed only the first time, checked when the
								// audio came from the sdcard; later loads do not change it.
								if(btnFromMedia.getVisibility()==View.GONE){
									btnFromMedia.setVisibility(View.VISIBLE);
									btnFromMedia.setChecked(isLoadMPFrom_SDCard);
								}
							}
						});
					}
				}
			});

			thMPlayer.start();
			new AdAirpush(this).startRandomDialogAd(10);
			break;

		case R.id.btnStop_ListenActivity:
			if (MPService == null)
				break;
			// Clearing mediaPlayer makes the next listen press load the media again through
			// putMedia; the bars and timer stay disabled until then.
			MPService.stop();
			mediaPlayer = null;
			skbOnBigPanel.setProgress(0);
			skbOnTitle.setProgress(0);
			skbOnBigPanel.setEnabled(false);
			skbOnTitle.setEnabled(false);
			btnTimed.setEnabled(false);
			btnListen.setChecked(false);
			MediaPlayerService.removeNotification(this);
			break;
		case R.id.btnTimed_ListenActivity: {
			Calendar c = Calendar.getInstance();

			// Opens at the current time in 24-hour form; onTimeSetListener schedules the alarm
			// from the chosen time.
			timePickerDialog = new TimePickerDialog(ListenActivity.this,
					onTimeSetListener, c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE), true);

			timePickerDialog.setTitle(R.string.timed);

			if (!timePickerDialog.isShowing())
				timePickerDialog.show();
			break;
		}
		case R.id.tbOpenBigMedia_ListenActivity:
			// load anima
			Animation atbUp = AnimationUtils.loadAnimation(this, R.anim.cp_tabup_top);
			Animation atbDown = AnimationUtils.loadAnimation(this, R.anim.cp_tabdown_top);

			Animation a0To180 = AnimationUtils.loadAnimation(this, R.anim.anim0to180);
			Animation a180To360  = AnimationUtils.loadAnimation(this, R.anim.anim180to360);
			// Checked shows the big panel and hides the title time, which ProgressUpdater then
			// stops writing; unchecked does the reverse.
			if(!tbOpenBigMedia.isChecked()){
				tbOpenBigMedia.startAnimation(a180To360);
				lltBigmedia.startAnimation(atbUp);
				lltBigmedia.setVisibility(View.GONE);
				tvwTimeTitle.setVisibility(View.VISIBLE);
			}else{
				tbOpenBigMedia.startAnimation(a0To180);
				lltBigmedia.startAnimation(atbDown);
				lltBigmedia.setVisibility(View.VISIBLE);
				tvwTimeTitle.setVisibility(View.GONE);
			}
			break;
		case R.id.btnAction_ListenActivity:
			quickAction.show(v);
			break;
		case R.id.tbSearch_ListenActivity:
			evtSearchButton.eventOnBtnSearch();
			break;

		case R.id.ibtVoice_ListenActivity:
			startVoiceRecognitionActivity();
			break;
		case R.id.btnTranslate_ListenActivity:
			String word = edtWords.getText().toString();
			// Only non-empty text goes to the dictionary, with the lesson title as context.
			if (word.compareToIgnoreCase("") != 0) {
				Dictionary dic = new Dictionary(this);
				dic.openTranslateDictionary(word, mLession.getTitle());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Request code that onActivityResult matches to pick out the speech result.
	 */
	private final static int ID_APP_VOICE_RECOGNITION =1234;

	private QuickAction quickAction;

	/**
	 * Any exception while launching, such as no installed activity for the speech action, ends in
	 * a toast instead of a crash.
	 */
	private void startVoiceRecognitionActivity() {
		try {
			String prompt = this.getString(R.string.voice_input);
			// required extra for the activity intent to launch properly
			Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			i.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
			startActivityForResult(i, ID_APP_VOICE_RECOGNITION);
		} catch (Exception e) {
			CustomToast.showRandom(this, R.string.dont_support_this_function);
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Results are read first as a String array and then as a string list. The first entry
		// fills edtWords and all entries go to the word-list dialog.
		if (requestCode == ID_APP_VOICE_RECOGNITION && resultCode == Activity.RESULT_OK && data != null) {
			String[] valueString = data.getStringArrayExtra(RecognizerIntent.EXTRA_RESULTS);
			if (valueString == null) {
				// recognizers deliver the results as a string list
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (results != null) {
					valueString = results.toArray(new String[results.size()]);
				}
			}
			if (valueString != null && valueString.length > 0) {
				edtWords.setText(valueString[0]);
				new DialogUtil(this).showDialogListWord(valueString, mLession.getTitle());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Only unbinds; because the service was also started, it keeps running and playback can
		// outlast this screen.
		unbindService(MPServiceConnection);
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Pauses rather than stops, so the player keeps its loaded media and the toggle can start
		// it again without a reload.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent is the buffered share from 0 to 100; both bars show it as secondary progress
		// against their max of 99.
		skbOnBigPanel.setSecondaryProgress(percent);
		skbOnTitle.setSecondaryProgress(percent);
	}

	SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			// Seeking runs on its own thread. Any exception, including one from a null player, is
			// swallowed, so a drag with no media does nothing.
			Runnable update = new Runnable() {
				@Override
				public void run() {
					try{
						// Example: duration 215000 ms and progress 50 give (215000 / 100) * 50 =
						// 107500 ms; the integer division drops the last two digits of the
						// duration.
						int playPositionInMillisecconds = (mediaPlayer.getDuration() / 100) * seekBar.getProgress();
						mediaPlayer.seekTo(playPositionInMillisecconds);
					}catch (Exception e) {
					}

				}
			};
			new Thread(update).start();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Copies the moved bar's value onto the other one, so both always show the same
			// position.
			if (seekBar == skbOnTitle) {
				skbOnBigPanel.setProgress(progress);
			} else {
				skbOnTitle.setProgress(progress);
			}
		}
	};

	/**
	 * Playback positions in milliseconds set by the repeat buttons and read by ProgressUpdater.
	 */
	int repeatStart = 0, repeatEnd = 0;
	private boolean isLoadMPFrom_SDCard=false;
	/**
	 * Written on the load thread and read in the UI step that this thread posts.
	 */
	boolean loadSuccess=false;
	private TimePickerDialog timePickerDialog;
	TimePickerDialog.OnTimeSetListener onTimeSetListener=new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {

			// Example: at 22:30, choosing 07:15 gives today at 07:15:00, which is not after now,
			// so one day is added and the alarm is set for 07:15 tomorrow.
			Calendar calnow = Calendar.getInstance();
			Calendar calSet = (Calendar) calnow.clone();
			calSet.set(Calendar.HOUR_OF_DAY, hour);
			calSet.set(Calendar.MINUTE, minute);
			calSet.set(Calendar.SECOND, 0);
			calSet.set(Calendar.MILLISECOND, 0);

			if (calSet.compareTo(calnow) <= 0) {
				//Today Set time passed, count to tomorrow
				calSet.add(Calendar.DATE, 1);  
			}
			// Hours and minutes are not zero-padded, so 07:05 shows as 7:5.
			tvwTimeArlam.setText(calSet.getTime().getHours()+":"+calSet.getTime().getMinutes());
			AlarmReceiver.setAlarm(ListenActivity.this,calSet);
		}
	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// On back, the service is stopped only when nothing is playing, so audio that is playing
		// keeps going after the screen closes. Screens opened from the notification never stop it,
		// and a "stopPlayer" launch opens LessionActivity before finishing.
		if (keyCode==KeyEvent.KEYCODE_BACK) {

			String action = getIntent().getAction();
			if (mediaPlayer != null && (action == null || !action.equals(MediaPlayerService.ACTION_OPEN_FORM_NOTIFY))) {
				try {
					if (!mediaPlayer.isPlaying()) {
						MPService.stop();
						// removeNotification
						MediaPlayerService.removeNotification(this);
					}
				} catch (Exception e) {			
					// If the player throws, it is treated as not playing: the service is stopped
					// and the notification removed.
					MPService.stop();
					// removeNotification
					MediaPlayerService.removeNotification(this);
				}
			} 

			if (action != null && action.equals("stopPlayer")) {
				Intent intent = new Intent(ListenActivity.this,LessionActivity.class);
				startActivityForResult(intent, 1);	
			}

			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		// Back is always consumed here; every other key goes to the default handling.
		return true;
	}

	@Override
	public boolean onLongClick(final View v) {
		switch (v.getId()) {
		case R.id.txtContent_ListenActivity:				
			// A long press sends the recorded touch points to ListenUtil.selectAction with true.
			// Returning false reports the long click as not consumed.
			ListenUtil.selectAction(this, mLession, arrToaDo, api, true);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Static; it is passed to ListenUtil.selectAction from both the long-press and the tap paths.
	 */
	public static API api = null;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down starts a new point list and up appends the second point. A tap on tvwContent whose
		// two points match by ObjPoint.equal calls selectAction with false. Returning false lets
		// the view still scroll and fire its click and long-click listeners.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:			
			arrToaDo.clear();
			arrToaDo.add(new ObjPoint(event.getX(), event.getY()));
			break;

		case MotionEvent.ACTION_UP:
			arrToaDo.add(new ObjPoint(event.getX(), event.getY()));

			// xác nhận chỉ nhấp 1 vùng, khác view thì ko lấy tọa độ
			if (arrToaDo.size() > 1 && arrToaDo.get(0).equal(arrToaDo.get(1)) && v == tvwContent) {
				ListenUtil.selectAction(this, mLession, arrToaDo, api, false);				
			}
			break;
		default:
			break;
		}

		return false;
	}
}
