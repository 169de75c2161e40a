/*
 * Plays one lesson's audio through a bound MediaPlayerService and drives the listen screen around
 * it. onCreate takes the song id from the launching intent, loads the lesson row and wires the
 * views. A background thread then starts and binds the service, waits on the activity's monitor
 * until onServiceConnected stores it, and syncs the controls with whatever the service already
 * holds. The listen button loads audio on a worker thread, choosing a downloaded SD-card file over
 * the lesson URL, then toggles play and pause on the UI thread. While audio plays, updateProgress
 * reschedules itself every second to refresh the seek bar and time label and to enforce the repeat
 * loop.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import vn.bradadex.application24.R;
import vn.zenberel.api.API;
import vn.zenberel.extra.advertiser.AdAirpush;
import vn.zenberel.extra.dialog.DIalogCheckWifi;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.quickaction.ActionItem;
import vn.zenberel.extra.quickaction.QuickAction;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.file.Sdcard;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.service.MediaPlayerService;
import vn.zenberel.utils.SharePref;
import vn.zenberel.utils.Utils;

public class ChinaActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener {
	
	/**
	 * Stays null until onServiceConnected assigns it under the activity's monitor, so click
	 * handlers that need the service return early while it is null.
	 */
	MediaPlayerService MPService;
	/**
	 * This screen's handle on the service's player; null means nothing is loaded here. It is
	 * cleared on stop, on a failed load, on an IllegalStateException, and when another song is
	 * swapped out.
	 */
	MediaPlayer mediaPlayer;
	public static API api = null;
	ToggleButton btnListen;
	private Button btnStop, btnACtion, btnBack;
	Button btnTimed;
	private ImageView imgAnim;
	TextView tvwTimeTitle;
	private static ProgressBar prbPlayWait;
	private LinearLayout  lnlAds;
	private TextView tvwTimeArlam,tvwNameLession;
	private TimePickerDialog timePickerDialog;
	private Button btnRepeatStart, btnRepeatEnd;
	private QuickAction quickAction;
	
	/**
	 * Looked up in onCreate for song_id and null when no row matches; the quick actions and the
	 * audio loader both read it.
	 */
	public static ObjLession mLession;
		
	SeekBar skbOnBigPanel;
	ToggleButton tbRepeatRefresh;
	
	int song_id = 1;
	/**
	 * Static, so it outlives the activity: a normal launch with extras stores its id here, and a
	 * later launch without extras reopens that same lesson.
	 */
	private static int FM_MEDIA_ID;

	/**
	 * Created when the activity is constructed on the main thread, so the progress updates it
	 * posts run on the UI thread.
	 */
	final Handler handler = new Handler();

	/**
	 * The connection callback runs on the main thread; notifyAll wakes the thread in onCreate that
	 * waits for MPService. A disconnect leaves the old reference in place.
	 */
	ServiceConnection MPServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (ChinaActivity.this) {
				MPService = ((MediaPlayerService.LocalBinder) service).getService();
				ChinaActivity.this.notifyAll();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_china);
		final Intent iFromLesson = getIntent();
		final Bundle extraIntent = iFromLesson.getExtras();
		final String action = iFromLesson.getAction();
		// Three launch cases: no extras reuses FM_MEDIA_ID, a notification launch takes the id
		// under SONGID, and any other launch reads "id" and remembers it statically.
		if (extraIntent == null)
			song_id = FM_MEDIA_ID;
		else {
			if (action != null && action.equals(MediaPlayerService.ACTION_OPEN_FORM_NOTIFY))
				song_id = extraIntent.getInt(MediaPlayerService.SONGID);
			else {
				song_id = extraIntent.getInt("id");
				FM_MEDIA_ID = song_id;
			}
		}

		btnACtion = (Button) findViewById(R.id.btnAction_ListenChina);
		btnTimed = (Button) findViewById(R.id.btnTimed_ListenChina);
		prbPlayWait = (ProgressBar) findViewById(R.id.prbPlayWait_ListenChina);
		btnListen = (ToggleButton) findViewById(R.id.btnListen_ListenChina);
		btnStop = (Button) findViewById(R.id.btnStop_ListenChina);
		btnBack = (Button) findViewById(R.id.btnBack_ListenChina);
		tvwTimeTitle = (TextView) findViewById(R.id.tvwTime_ListenChina);
		tvwTimeArlam = (TextView) findViewById(R.id.tvwTimeAralm_ListenChina);
		lnlAds = (LinearLayout) findViewById(R.id.lnlAds_ListenChina);
		tvwNameLession=(TextView)findViewById(R.id.tvwName_ListenChina);
		mLession = new LessionUtil(this, Common.DATABASE_NAME).selectLession(song_id);
		if (mLession != null)
			tvwNameLession.setText(mLession.getTitle());
		skbOnBigPanel = (SeekBar)findViewById(R.id.skbRepeat_ListenChina);
		btnRepeatStart = (Button)findViewById(R.id.btnRepeatStart_ListenChina);
		btnRepeatEnd = (Button)findViewById(R.id.btnRepeatEnd_ListenChina);
		tbRepeatRefresh = (ToggleButton)findViewById(R.id.tbRepeatRefresh_ListenChina);
		imgAnim = (ImageView)findViewById(R.id.imgMuiscAnim_ListenChina);
		
		// Kept disabled until a player is ready; the connection sync and the load path enable it
		// again.
		skbOnBigPanel.setEnabled(false);

		btnRepeatStart.setOnClickListener(this);
		btnRepeatEnd.setOnClickListener(this);
		tbRepeatRefresh.setOnClickListener(this);
		btnListen.setOnClickListener(this);
		btnTimed.setOnClickListener(this);
		btnACtion.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		//=================================================
		
		skbOnBigPanel.setMax(99);

		// Max is 99 while updateProgress writes pos*100, so a finished track's 100 is clamped to
		// 99. Seeking maps progress back to milliseconds in onStopTrackingTouch.
		skbOnBigPanel.setOnSeekBarChangeListener(barChangeListener);
		
		Animation anim=AnimationUtils.loadAnimation(this, R.anim.scale_music);
		imgAnim.startAnimation(anim);
		//======================================================
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The activity's monitor is held while binding, and wait() releases it, so
				// onServiceConnected can take the same lock and notify.
				synchronized (ChinaActivity.this) {
					startService(new Intent(ChinaActivity.this, MediaPlayerService.class));
					bindService(new Intent(ChinaActivity.this, MediaPlayerService.class), MPServiceConnection,
							Context.BIND_AUTO_CREATE);
					// MPService is assigned only in onServiceConnected, later and on the UI thread, so
					// the UI step waits for it.
					while (MPService == null)
						try { ChinaActivity.this.wait(); } catch (InterruptedException e) { return; }
					// The sync has three branches. "stopPlayer" adopts the service's song id and
					// pauses. A notification launch adopts the id and mirrors the playing state on
					// the toggle. Otherwise playback resumes only if the service already holds
					// this song; a different song waits for the listen button.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (MPService != null) {
								mediaPlayer = MPService.getMplayer();
								if (mediaPlayer != null) {
									final String action = getIntent().getAction();
									if (action != null && action.equals("stopPlayer")) {
										song_id = MPService.getIdSong();
										if (mediaPlayer.isPlaying())
											mediaPlayer.pause();
									} else if(action != null && action.equals(MediaPlayerService.ACTION_OPEN_FORM_NOTIFY)) {
										song_id = MPService.getIdSong();
										btnTimed.setEnabled(true);
										skbOnBigPanel.setEnabled(true);
										mediaPlayer.setOnBufferingUpdateListener(ChinaActivity.this);
										updateProgress();
										btnListen.setEnabled(true);
										if (mediaPlayer.isPlaying())
											btnListen.setChecked(true);
										else
											btnListen.setChecked(false);
									} else {
										if (MPService.getIdSong() == song_id) {
											btnTimed.setEnabled(true);
											skbOnBigPanel.setEnabled(true);
											btnListen.setChecked(true);
											MPService.start();
											mediaPlayer.setOnBufferingUpdateListener(ChinaActivity.this);
											updateProgress();
											btnListen.setEnabled(true);
										}
									}
								}	
							} 
						}
					});
				}
			}
		}).start();
		
		// Logs in on a background thread when both Public.myUser and Public.appContent are set;
		// the result of login is not used here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Public.myUser != null && Public.appContent != null) {
					AccountServer mAccountServer = new AccountServer();  
					mAccountServer.login(Public.myUser, Public.appContent);
				}
			}
		}).start();
		
		quickAction = new QuickAction(this);

		// Action ids 1 and 2 are the values onItemClick switches on below.
		ActionItem downloadMusicAction = new ActionItem(1, R.string.download_audio,
				vn.zenberel.extra.R.drawable.ico_downloadmusic);
		ActionItem favoriteAction = new ActionItem(2, R.string.favorite, vn.zenberel.extra.R.drawable.ico_favo);

		quickAction.addActionItem(downloadMusicAction);
		quickAction.addActionItem(favoriteAction);

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(int actionId) {
				if (actionId == 1) {
					ListenUtil.startDownloadAudio(ChinaActivity.this, mLession);
				} else if (actionId == 2) {
					int favoriteId = mLession.getId();
					// When removeArrInt returns false, the id is inserted at index 0. In both
					// cases the whole list is then saved under the "favorite" key.
					if (!Utils.removeArrInt(LessionActivity.arrFavoriteId, favoriteId)) {
						LessionActivity.arrFavoriteId.add(0, favoriteId);
						
					}
					new SharePref(ChinaActivity.this).setArrInt(LessionActivity.arrFavoriteId, "favorite");
				}
			}
		});
		}
	
		/**
		 * Each call refreshes the seek bar and the "current/total" label. It posts the next call
		 * one second later only while the player is playing, so after a pause the loop ends and
		 * must be restarted by calling this method again. Any exception is swallowed.
		 */
		private void updateProgress() {
			try {
				if (mediaPlayer == null)
					return;
				int totalDuration = mediaPlayer.getDuration();
				int currentDuration = mediaPlayer.getCurrentPosition();
	
				// Float division gives, for example, 30000/120000 = 0.25, which becomes progress
				// 25. With a zero duration the ratio is NaN and casts to 0.
				float pos = (float) currentDuration / totalDuration;
				skbOnBigPanel.setProgress((int) (pos * 100));
	
				//============================================
				SimpleDateFormat displaySdf = new SimpleDateFormat("mm:ss"); 
				// Millisecond counts are formatted as dates in UTC, so they read as elapsed time:
				// 83500 ms shows "01:23". Only minutes and seconds are shown, so times past an
				// hour wrap.
				displaySdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date curDateTime = new Date(currentDuration);
				String currentDurationText = displaySdf.format(curDateTime);
	
				Date totalDateTime = new Date(totalDuration);
				String totalDurationText = displaySdf.format(totalDateTime);
	
				tvwTimeTitle.setText(currentDurationText + "/" + totalDurationText);
				if (mediaPlayer.isPlaying()) {
					Runnable nextUpdate = new Runnable() {
						public void run() {
							updateProgress();
						}
					};
					handler.postDelayed(nextUpdate, 1000);
				}
				// The A-B loop runs only when an end point is marked and the repeat toggle is
				// checked. With repeatStart 10000 and repeatEnd 25000, a tick at 25400 seeks back
				// to 10000. Because it is checked once per tick, playback can run up to about a
				// second past the end point.
				if (repeatEnd != 0 && tbRepeatRefresh.isChecked()) {
					if(repeatEnd < mediaPlayer.getCurrentPosition())
						mediaPlayer.seekTo(repeatStart);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Repeat points are player positions in milliseconds; repeatEnd 0 means no loop is set.
		 */
		int repeatStart = 0, repeatEnd = 0;
		SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {
	
			public void onStopTrackingTouch(final SeekBar seekBar) {
				new Thread(new Runnable() {
					public void run() {
						try {
							int duration = mediaPlayer.getDuration();
							// Integer division comes first: with a duration of 185000 and progress
							// 40, this is 1850*40 = 74000 ms. Up to 99 ms of the duration is
							// dropped by the division.
							int playPositionInMillisecconds = (duration / 100) * seekBar.getProgress();
							mediaPlayer.seekTo(playPositionInMillisecconds);
						} catch (Exception e) {
						}
					}
				}).start();
			}
	
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
	
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		};

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack_ListenChina:
				finish();
				break;
			case R.id.btnAction_ListenChina:
				quickAction.show(v);
				break;
			case R.id.btnListen_ListenChina:
				// Until the service is connected there is no player to load or toggle.
				if (MPService == null)
					break;
				// If the service holds another song, the toggle is unchecked and disabled and the
				// spinner is shown until the worker thread finishes loading.
				if(MPService.getIdSong() != song_id) {
					btnListen.setChecked(false);
					btnListen.setEnabled(false);
					prbPlayWait.setVisibility(View.VISIBLE);
				} else
					btnListen.setChecked(true);

				// The offline dialog appears only when nothing is loaded and the audio is not
				// downloaded, so a loaded player or the SD-card copy can still play without a connection.
				if (!Internet.isConnectedInternet(ChinaActivity.this) && mediaPlayer == null
						&& !LessionActivity.arrDownloadId_Audio.contains(song_id)) {
					new DIalogCheckWifi(ChinaActivity.this, (byte) 0).show();
					btnListen.setEnabled(true);
					prbPlayWait.setVisibility(View.GONE);
				} else {
				// The worker thread first stops and releases a player that belongs to another song
				// and removes its notification. It then loads this lesson unless a player is
				// already held, and hands the result to the UI thread.
				new Thread(new Runnable() {
	
					@Override
					public void run() {
						synchronized (this) {
							if (MPService.getMplayer() != null && MPService.getIdSong() != song_id) {
								MPService.stop();
								MPService.setMplayer();
								mediaPlayer = null;
								MediaPlayerService.removeNotification(ChinaActivity.this);
							}
							String URL = null;
							// An existing player is reused without reloading, so loadSuccess is
							// simply set to true.
							if (mediaPlayer == null) {
								// prefer the downloaded copy on the SD card when it exists
								if (LessionActivity.arrDownloadId_Audio.contains(mLession.getId())) {
									Sdcard sdcard = new Sdcard();
									String dir = sdcard.getPath(Common.AUDIO_FOLDER);
									String extension = sdcard.getExtension(mLession.getAudio_Url());
									// The expected file is the audio folder plus "/audio", the
									// lesson id and the URL's extension; for id 12 and extension
									// ".mp3" that is ".../audio12.mp3". It is used only if the id
									// is listed as downloaded and the file exists.
									String audioSDpath = new StringBuilder().append(dir).append("/audio")
											.append(mLession.getId()).append(extension).toString();
									if (sdcard.isExistingFile(audioSDpath)) {
										isLoadMPFrom_SDCard = true;
										URL = audioSDpath;
									}
								}
								if (URL == null) {
									isLoadMPFrom_SDCard = false;
									URL = mLession.getAudio_Url();
								}
								// setIdSong runs even when putMedia fails, so the service records
								// this id whatever the outcome.
								loadSuccess = MPService.putMedia(URL);
								MPService.setIdSong(song_id);
								if (loadSuccess) {
									mediaPlayer = MPService.getMplayer();
									mediaPlayer.setOnBufferingUpdateListener(ChinaActivity.this);
								} else
									mediaPlayer = null;
							} else
								loadSuccess = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On success, a paused player gets a notification, starts, and
									// begins the progress loop. A playing player is paused
									// instead, which makes the button a play/pause toggle.
									if (mediaPlayer != null && loadSuccess) {
										btnTimed.setEnabled(true);
										skbOnBigPanel.setEnabled(true);
										try {
											if (!mediaPlayer.isPlaying()) {
												MediaPlayerService
														.addNotification(ChinaActivity.this, mLession.getTitle(), song_id);
												btnListen.setChecked(true);
												MPService.start();
												
												updateProgress();
												// The listener is installed only when the service
												// has none. It pauses on onRinging and onHook, and
												// restarts playback and the progress loop on onIdle.
												if(MPService.getReadyListener() == null) {
													MPService.setReadyListener(new MediaPlayerService.ReadyListener() {

														@Override
														public void onRinging() {
															MPService.pause();
														}

														@Override
														public void onHook() {
															MPService.pause();
														}

														@Override
														public void onIdle() {
															MPService.start();
															updateProgress();
														}
													});
												}
											} else {
												MPService.pause();
												btnListen.setChecked(false);
											}
										} catch (IllegalStateException e) {
											// A player in an illegal state is dropped both here
											// and in the service, so the next press loads it
											// again.
											mediaPlayer = null;
											MPService.setMplayer();
										}
	
									} else {
										btnListen.setChecked(false);
										tvwTimeTitle.setText("not load");
									}
									btnListen.setEnabled(true);
									prbPlayWait.setVisibility(View.GONE);
								}
							});
						}
						
					}
				}).start();
				}
				// nạp quảng cáo
				new AdAirpush(this).startRandomDialogAd(10);
				break;
			case R.id.btnTimed_ListenChina:
				// hẹn giờ
				Calendar currentTime = Calendar.getInstance();
				int hour = currentTime.get(Calendar.HOUR_OF_DAY);
				int minute = currentTime.get(Calendar.MINUTE);
				// The picker opens at the current hour and minute in 24-hour mode;
				// onTimeSetListener handles the choice.
				timePickerDialog = new TimePickerDialog(this, onTimeSetListener, hour, minute, true);
				timePickerDialog.setTitle(R.string.timed);
				if (!timePickerDialog.isShowing())
					timePickerDialog.show();
	
				break;
			case R.id.btnStop_ListenChina:
	
				if (MPService == null)
					break;
				// Stopping clears mediaPlayer, resets the seek bar and disables it and the timer
				// button. The repeat points keep their values.
				MPService.stop();
				mediaPlayer = null;
				skbOnBigPanel.setProgress(0);
				skbOnBigPanel.setEnabled(false);
				btnTimed.setEnabled(false);
				btnListen.setChecked(false);
				MediaPlayerService.removeNotification(this);
	
				break;
	
			case R.id.btnRepeatStart_ListenChina:
				// set thời gian lặp
	
				if (mediaPlayer != null) {
					// Marks the loop start at the current position and shows it on the button as
					// mm:ss.
					repeatStart = mediaPlayer.getCurrentPosition();
					SimpleDateFormat displaySdf = new SimpleDateFormat("mm:ss"); 
					displaySdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date curDateTime = new Date(repeatStart);
					String timestart = displaySdf.format(curDateTime);
					
					btnRepeatStart.setText(timestart);
					btnRepeatStart.setTextColor(getResources().getColor(R.color.bluenhat4));
				}
				break;
			case R.id.btnRepeatEnd_ListenChina:
				// set thời gian lặp
				if (mediaPlayer != null) {
					// Marks the loop end; once it is non-zero and the toggle is checked,
					// updateProgress enforces the loop.
					repeatEnd = mediaPlayer.getCurrentPosition();
					SimpleDateFormat displaySdf = new SimpleDateFormat("mm:ss"); 
					displaySdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date curDateTime = new Date(repeatEnd);
					String timeend = displaySdf.format(curDateTime);
	
					btnRepeatEnd.setText(timeend);
					btnRepeatEnd.setTextColor(getResources().getColor(R.color.bluenhat4));
				}
	
				break;
			default:
				break;
			}
	
		}

	@Override
	protected void onDestroy() {
		// Only unbinds. The service was also started with startService, so it is not stopped here.
		unbindService(MPServiceConnection);
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Pauses the player held by this screen rather than the MediaPlayer passed to the
		// callback.
		if(mediaPlayer != null) {
			mediaPlayer.pause();
		}	
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		 // The buffered percentage shows as the seek bar's secondary progress, so 100 is clamped
		 // to the max of 99.
		 skbOnBigPanel.setSecondaryProgress(percent);
	}

	/**
	 * Written by the worker thread before it posts to the UI thread, and read inside that posted
	 * runnable.
	 */
	boolean loadSuccess = false;
	private boolean isLoadMPFrom_SDCard = false;
	
 	/**
 	 * Seconds and milliseconds are zeroed, so choosing the current minute already lies in the past
 	 * and moves to tomorrow. At 14:30, choosing 09:15 sets the alarm for tomorrow at 09:15, shows
 	 * "9:15" and hands it to AlarmReceiver.
 	 */
 	TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			Calendar currentTime = Calendar.getInstance();
			Calendar intentTime = (Calendar) currentTime.clone();
			intentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			intentTime.set(Calendar.MINUTE, minute);
			intentTime.set(Calendar.SECOND, 0);
			intentTime.set(Calendar.MILLISECOND, 0);

			/*
			 * Figure out whether to set the alarm for today or tomorrow. If the
			 * intentTime has already passed today, then set it to tomorrow. (If
			 * the time equals exactly the current time, then set it for
			 * tomorrow.)
			 */
			if (intentTime.compareTo(currentTime) <= 0) {
				intentTime.add(Calendar.DATE, 1);
			}
			tvwTimeArlam.setText(intentTime.getTime().getHours() + ":" + intentTime.getTime().getMinutes());
			AlarmReceiver.setAlarm(ChinaActivity.this, intentTime);
  
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is fully handled here and returns true; any other key falls through to the
		// default handling.
		boolean checkActionBack = true;
		// Unless the activity was opened from the notification, a loaded but paused player is
		// stopped on back and its notification removed, while playing audio keeps running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String action = getIntent().getAction();
			if (mediaPlayer != null) {
				if (!MediaPlayerService.ACTION_OPEN_FORM_NOTIFY.equals(action)) {
					try {
						if (!mediaPlayer.isPlaying()) {
							MPService.stop();
							MediaPlayerService.removeNotification(this);
						}
					} catch (Exception e) {
						MPService.stop();
						MediaPlayerService.removeNotification(this);
					}
				}
			}
			// A "stopPlayer" launch opens LessionActivity before this screen finishes.
			if(action != null && action.equals("stopPlayer")) {
				Intent intent = new Intent(ChinaActivity.this, LessionActivity.class);
				startActivityForResult(intent, 1);
			}
			finish();
		} else {
			checkActionBack = super.onKeyDown(keyCode, event);
		}
		return checkActionBack;
	}

}
