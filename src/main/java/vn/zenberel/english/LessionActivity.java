/*
 * Shows a scrollable list of lessons read from a local database, filled a page at a time on worker
 * threads as the user scrolls to the end. Control panel toggles, a category popup and a title
 * search each reset the list the same way. They set the mode in flag, zero the offset in start,
 * clear arrLession and bump mListResets, then call loadMoreLessions. A load still running when the
 * list is reset throws its page away and reloads from the start. Favorite, history and downloaded
 * lists are id lists kept in SharePref, and tapping a lesson moves it to the front of the saved
 * history and opens a detail screen chosen by package name.
 */
package vn.zenberel.english;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import vn.bradadex.application24.R;
import vn.zenberel.adapter.LessionsAdapter;
import vn.zenberel.extra.advertiser.AdAirpush;
import vn.zenberel.extra.advertiser.AdMob;
import vn.zenberel.extra.controlpanel.ControlPanelManager;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.customview.PopupSpinnerView;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.timer.Time;
import vn.zenberel.utils.SharePref;
import vn.zenberel.utils.Utils;

/**
 * Acts as its own listener for the buttons, list scrolling and the category popup list; the
 * control panel reports clicks to the inner OnCPReadyListener instead.
 */
public class LessionActivity extends ListActivity implements View.OnClickListener, View.OnKeyListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private static final String tag = LessionActivity.class.getCanonicalName();
	/**
	 * Static and handed to the adapter, which shows whatever this list holds; loadMoreLessions
	 * adds rows to it only on the UI thread, followed by notifyDataSetChanged.
	 */
	public static ArrayList<ObjLession> arrLession;
	private LinearLayout llTrans, lnlAds;
	private ProgressBar progressBar;
	private TextView tvwMess;
	private Button btnBack, btnTranslate, btnVoice;
	private LessionsAdapter lessionAdapter;
	private EditText edtSearch;
	private ToggleButton tbSearch;
	private ControlPanelManager controlPanelManager;
	/**
	 * start is the next offset into the current source: a database row offset for flags 0 to 2, or
	 * an index into an id list for flags 3 to 6. flag picks the source: 0 all lessons, 1 title
	 * search, 2 category, 3 history, 4 favorites, 5 downloaded audio, 6 downloaded video.
	 */
	private int start = 0, flag = 0;
	/**
	 * True while a worker thread is running a query; it is tested and set under the activity's
	 * lock in loadMoreLessions.
	 */
	private boolean loadingMore = false;
	/**
	 * title holds the search text used by flag 1, and cat_name the category name used by flag 2.
	 */
	private String title = "", cat_name = "";
	/**
	 * Total item count that last triggered a scroll load; -10 can never equal a real count, so it
	 * means no scroll load has happened yet for the current list.
	 */
	private int mPrevTotalItemCount=-10;
	/** Counts the list's resets, so a page loaded for an earlier list is not added to this one. */
	private int mListResets = 0;
	/**
	 * Position of the last tapped row, used to read the tapped lesson's id and title.
	 */
	public static int mPosition;
	ArrayList<String> arrCategory;
	PopupSpinnerView psvCategory;
	ListView lvCategory;
	/**
	 * Stays true until the category thread finishes, which keeps onScroll from loading before the
	 * first load that the thread itself starts.
	 */
	boolean isRCategory = true;
	
	private ToggleButton tbAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lessions);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar_LesstionActivity);
		btnTranslate = (Button) findViewById(R.id.btnTranslate_LesstionActivity);
		edtSearch = (EditText) findViewById(R.id.edtSearch_LesstionActivity);
		btnVoice = (Button) findViewById(R.id.ibtVoice_LesstionActivity);
		llTrans = (LinearLayout) findViewById(R.id.llTranslate_LesstionActivity);
		tbSearch = (ToggleButton) findViewById(R.id.tbSearch_LesstionActivity);
		lnlAds = (LinearLayout) findViewById(R.id.lnlAds_LesstionActivity);
		tvwMess = (TextView) findViewById(R.id.tvwMess_LesstionActivity);
		btnBack = (Button) findViewById(R.id.btnBack_LesstionActivity);
		psvCategory=(PopupSpinnerView)findViewById(R.id.psvCategory_LessionsActivity);
		
		btnTranslate.setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		tbSearch.setOnClickListener(this);
		psvCategory.setOnItemClickListener(this);
		btnBack.setOnClickListener(this);
		
		isRCategory=true;
		// Created before the adapter, which is bound to this exact list instance.
		arrLession = new ArrayList<ObjLession>();
		arrCategory = new ArrayList<String>();
		
		arrFavoriteId = new ArrayList<Integer>();
		arrHistoryId = new ArrayList<Integer>();
		arrDownloadId_Audio=new ArrayList<Integer>();
		arrDownloaded_AudioFile=new ArrayList<String>();
		arrDownloadId_Video=new ArrayList<Integer>();
		arrDownloaded_VideoFile=new ArrayList<String>();
		
		
		lessionAdapter = new LessionsAdapter(this, arrLession);
		setListAdapter(lessionAdapter);
		
		// tbSearch is set unchecked before eventOnBtnSearch runs, which is the same call a click
		// on the search toggle makes.
		evtSearch = new EventSearchButton(getBaseContext(), llTrans, tbSearch, btnTranslate, btnVoice, edtSearch);
		tbSearch.setChecked(false);
		evtSearch.eventOnBtnSearch();
		arrFavoriteId.clear();
		arrHistoryId.clear();
		// load saved history, favorite and downloaded files
		SharePref pref = new SharePref(this);
		pref.getArrInt(arrHistoryId, "history");
		pref.getArrInt(arrFavoriteId, "favorite");
		pref.getArrString(arrDownloaded_AudioFile, "audio_downloaded");
		pref.getArrString(arrDownloaded_VideoFile, "video_downloaded");
		
		// Ids are derived from the saved file names, so these calls must come after the two
		// getArrString calls above.
		initArrInt_FromArrDownloadAudioFile();
		initArrInt_FromArrDownloadVideoFile();
		
		try {
			// The voice button is left enabled only when some activity can handle a speech
			// recognition intent; otherwise it is disabled here.
			getListView().setOnScrollListener(this);
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (activities.size() != 0) {
				btnVoice.setOnClickListener(this);
			} else {
				btnVoice.setEnabled(false);
			}
		} catch (Exception e) {
			Log.e(tag + ":init", e.toString());
		}
		
		// Load the category list from the database
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker so the database query stays off the UI thread; the popup and
				// the first lesson load are done back on the UI thread.
				arrCategory.clear();
				LessionUtil lessionUtil=new LessionUtil(LessionActivity.this, Common.DATABASE_NAME);
				lessionUtil.selectCategory(arrCategory);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// An "all" entry goes at index 0 unless exactly one category came back,
						// and onItemClick treats index 0 as "all": three categories give four
						// items, none gives just "all".
						if(arrCategory.size()>1||arrCategory.size()==0){
							arrCategory.add(0, getString(R.string.all));	
						
						}
						
						psvCategory.setItems(arrCategory);
						lvCategory=psvCategory.getLv();
						
						// Clearing isRCategory lets later scroll events load more pages; the first
						// page of all lessons is loaded here.
						isRCategory=false;
						loadMoreLessions();
					}
				});
				
			}
		}).start();
		
		new AdMob(this, lnlAds).showAds();
		
		// ControlPanel
		controlPanelManager = (ControlPanelManager) findViewById(R.id.lltControlPanel_LesstionActivity);
		controlPanelManager.init(new OnCPReadyListener());
		
		String pn = getPackageName();
		
		// "All" starts checked, matching flag 0, with which the first load runs.
		tbAll = controlPanelManager.addToggleButton(IDCP_All, R.drawable.cp_ico_home, R.string.all);
		tbAll.setChecked(true);
		
		controlPanelManager.effectOnclick(tbAll);
		controlPanelManager.addToggleButton(IDCP_FAVORIS, R.drawable.cp_ico_favoris, R.string.favorite);
		controlPanelManager.addToggleButton(IDCP_HISTORY, R.drawable.cp_ico_date, R.string.history);
		
		// Audio and video download toggles are added only for one app group and not for the listed
		// packages; a button that is not added never sends its id to OnCPReadyListener.
		if (Common.APP_GROUP == Common.APP_GROUP_ENGLISH_VIETNAMESE && !pn.equalsIgnoreCase("vn.bradadex.application7")) {
			
			controlPanelManager.addToggleButton(IDCP_AUDIO, R.drawable.cp_ico_music, R.string.downloaded_audio);
			
			// No downloaded video list for this package
			if(!pn.equalsIgnoreCase("vn.bradadex.application5")){
				controlPanelManager.addToggleButton(IDCP_VIDEO, R.drawable.cp_ico_video, R.string.downloaded_video);
			}
		}
		
		controlPanelManager.setup();
		
		// Animation for listIview Lesson
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.transcale_left);
		// Each row's animation starts 0.2 of the animation's duration after the previous row's.
		LayoutAnimationController controller = new LayoutAnimationController(animation, 0.2f);
		getListView().setLayoutAnimation(controller);
		
	}
	
	/**
	 * Ids given to addToggleButton and sent back as cpid to OnCPReadyListener.
	 */
	private final int IDCP_All=1;
	private final int IDCP_FAVORIS=2;
	private final int IDCP_HISTORY=3;
	private final int IDCP_AUDIO=4;
	private final int IDCP_VIDEO=5;
	/**
	 * A checked toggle reloads the list in its own mode; unchecking favorites, history, audio or
	 * video falls back to all lessons and checks the all toggle again, while unchecking all
	 * changes nothing.
	 */
	private final class OnCPReadyListener implements ControlPanelManager.CPReadyListener {
		@Override
		public void onButtonListener(int cpid, View view) {
			ToggleButton tbClick = (ToggleButton) view;
			// Every choice but unchecking "all" resets the list.
			if (tbClick.isChecked() || cpid != IDCP_All) { mPrevTotalItemCount = -10; mListResets++; }
			switch (cpid) {
				case IDCP_All:
					if (tbClick.isChecked()) {
						start = 0;
						flag = 0;
						arrLession.clear();
						progressBar.setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
						loadMoreLessions();
					}
					break;
				case IDCP_FAVORIS:
					if (tbClick.isChecked()) {
						start = 0;
						flag = 4;
						arrLession.clear();
						progressBar.setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
						loadMoreLessions();
					}else{
						start = 0;
						flag = 0;
						arrLession.clear();
						progressBar.setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
						loadMoreLessions();
						tbAll.setChecked(true);
						controlPanelManager.effectOnclick(tbAll);
					}
					break;
				case IDCP_HISTORY:
					if (tbClick.isChecked()) {
						start = 0;
						flag = 3;
						arrLession.clear();
						progressBar.setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
						loadMoreLessions();
					}else{
						start = 0;
						flag = 0;
						arrLession.clear();
						progressBar.setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
						loadMoreLessions();
						tbAll.setChecked(true);
						controlPanelManager.effectOnclick(tbAll);
					}
					break;
				case IDCP_AUDIO:
					if (tbClick.isChecked()) {
						start = 0;
						flag = 5;
						arrLession.clear();
						progressBar.setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
						loadMoreLessions();
					}else{
						start=0;
						flag=0;
						arrLession.clear();
						progressBar.setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
						loadMoreLessions();
						tbAll.setChecked(true);
						controlPanelManager.effectOnclick(tbAll);
					}
					break;
				case IDCP_VIDEO:
					if(tbClick.isChecked()){
						start=0;
						flag=6;
						arrLession.clear();
						progressBar.setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
						loadMoreLessions();
					}else{
						start=0;
						flag=0;
						arrLession.clear();
						progressBar.setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
						loadMoreLessions();
						tbAll.setChecked(true);
						controlPanelManager.effectOnclick(tbAll);
					}
					break;
				default:
					break;
				}
		}
	}
	
	private EventSearchButton evtSearch;
	
	//****************
	// Favorite, history and downloaded lessons
	//***************
	public static ArrayList<Integer> arrFavoriteId;
	private ArrayList<Integer> arrHistoryId;
	public static ArrayList<Integer> arrDownloadId_Audio;
	public static ArrayList<String> arrDownloaded_AudioFile;	
	public static ArrayList<Integer> arrDownloadId_Video;
	public static ArrayList<String> arrDownloaded_VideoFile;
	
	/**
	 * Rebuilds the audio ids from the downloaded file names: "audio12.mp3" splits at the dot into
	 * "audio12", loses "audio" and gives 12. A name whose part before the first dot is not "audio"
	 * and a number throws and is skipped.
	 */
	public static void initArrInt_FromArrDownloadAudioFile(){
		
		arrDownloadId_Audio.clear();
			for(int i=0;i<arrDownloaded_AudioFile.size();i++){
				try{
					String []splitAudio=arrDownloaded_AudioFile.get(i).split("\\.");
					
					if(splitAudio!=null&&splitAudio.length>0){
						String strAudio=splitAudio[0].replace("audio", "");
					arrDownloadId_Audio.add(Integer.valueOf(strAudio.trim()));
					}
					
				}catch(Exception exp){}
		}
		
}
	
	/**
	 * Same as the audio version: "video7.mp4" gives 7, and names that do not parse are skipped.
	 */
	public static void initArrInt_FromArrDownloadVideoFile(){
		arrDownloadId_Video.clear();
		for(int i=0;i<arrDownloaded_VideoFile.size();i++){
			try{
				String []splitVideo=arrDownloaded_VideoFile.get(i).split("\\.");
				if(splitVideo!=null&&splitVideo.length>0){
					String strVideo=splitVideo[0].replace("video", "");
					
					arrDownloadId_Video.add(Integer.valueOf(strVideo.trim()));
				}
				
			}catch(Exception exp){}
	}
}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tbSearch_LesstionActivity:
			evtSearch.eventOnBtnSearch();
			break;
		case R.id.btnTranslate_LesstionActivity:
			// The translate button runs a title search; the text is kept in title so later pages
			// use it, and the list is reset the same way the control panel does.
			title = edtSearch.getText().toString();
			mPrevTotalItemCount = -10; mListResets++;
			start = 0;
			flag = 1;
			arrLession.clear();
			progressBar.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
			loadMoreLessions();
			break;
		case R.id.ibtVoice_LesstionActivity:
			try {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_input));
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				CustomToast.showRandom(LessionActivity.this, R.string.dont_support_this_function);
			}
			break;
			
		case R.id.btnBack_LesstionActivity:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	
	/**
	 * Action set on the intent that opens a lesson's detail screen.
	 */
	public static String ACTIONCLICKLESSTION="actionclicklesstion";
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		if (parent == getListView()) {
			mPosition = position;
			int lession_id = arrLession.get(mPosition).getId();
			if (Public.appContent != null) {
				Public.appContent.setContent_id(lession_id);
			}
			
			// Removes any earlier entry so each id appears once, then puts it first; with 100
			// stored ids a new one makes 101, and the oldest, at index 100, is dropped.
			Utils.removeArrInt(arrHistoryId, lession_id);
			
			arrHistoryId.add(0, Integer.valueOf(lession_id));
			int lenHistory=arrHistoryId.size();
			if(lenHistory>100){
				arrHistoryId.remove(lenHistory-1);
			}			
			SharePref pref=new SharePref(this);
			// Saved on every tap, so the history survives the activity and is read back in
			// onCreate.
			pref.setArrInt(arrHistoryId, "history");
			
			Intent mIntent=new Intent();
			mIntent.setAction(ACTIONCLICKLESSTION);
			Bundle mBundle=new Bundle();
			// The detail screen gets the lesson id and title as extras.
			mBundle.putInt("id", arrLession.get(mPosition).getId());
			mBundle.putString("title", arrLession.get(mPosition).getTitle());
			mIntent.putExtras(mBundle);
			// ListenActivity is the default target, and the listed packages use other detail
			// screens; pn.matches takes a regex, in which each dot matches any character.
			mIntent.setClass(this, ListenActivity.class);
			
			String pn = getPackageName();
			if (pn.matches("vn.bradadex.application7") || pn.matches("vn.bradadex.application20") ) {
				mIntent.setClass(this, ContentActivityGrammar.class);
				
			}else if(pn.matches("vn.bradadex.application8")||pn.matches("vn.bradadex.application11")){
				mIntent.setClass(this, ContentActivityCooking.class);
				
			}
			startActivity(mIntent);
			
			//Show AirPush Dialog Ad
			new AdAirpush(this).startRandomDialogAd(12);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the voice request is handled; the first recognized phrase goes into the search box,
		// and the user still presses translate to search.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				edtSearch.setText(thingsYouSaid.get(0));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to normal handling.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at once; menu is passed to the control panel and marked as handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		
		case KeyEvent.KEYCODE_MENU:
			controlPanelManager.onMenuPress();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row is on screen when firstVisibleItem plus visibleItemCount equals
		// totalItemCount, for example 10 + 8 with 18 rows.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (arrLession != null) {
			// An empty list shows the progress bar in place of the list.
			if (arrLession.size() <= 0) {
				progressBar.setVisibility(View.VISIBLE);
				getListView().setVisibility(View.GONE);
			}
		}
		
		// A load starts only when the last row is on screen, none is running, and the total
		// differs from the one that triggered the last load; the -10 start value, set again when
		// the list is reset, lets the first call through.
		if ((lastInScreen == totalItemCount) && (!(loadingMore)) && (totalItemCount !=mPrevTotalItemCount)) {
			// With 18 rows, another load starts only once the total changes; if a page adds no
			// rows, the total stays at 18 and reaching the end again loads nothing.
			mPrevTotalItemCount=totalItemCount;
			// No load while categories are still loading; the category thread starts the first one
			// itself.
			if(!isRCategory)
			loadMoreLessions();
		}
		
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
	}
	
	public final void loadMoreLessions() {
		tvwMess.setText("");
		// Reset count at the time of the request; the UI thread compares it with mListResets to
		// tell whether the list was reset meanwhile.
		final int resets = mListResets;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each call runs on a new thread, and loadingMore is what keeps a second load from
				// starting while one is running; it is cleared only on the UI thread after the
				// adapter is notified. The rows are added to the list on the UI thread.
				synchronized (LessionActivity.this) {
					// A call made while another load runs does nothing; a reset made during that
					// time is caught by the running load's reset check, which starts a new load.
					if (!loadingMore) {
						loadingMore = true;
						// Rows are gathered into a local list off the UI thread, so the adapter's
						// list is only touched on the UI thread.
						final ArrayList<ObjLession> rows = new ArrayList<ObjLession>();
						LessionUtil lessionUtil = new LessionUtil(LessionActivity.this, Common.DATABASE_NAME);
						try {
							// Database modes move start forward by Time.limit per page, whether or
							// not the page was full.
							if (flag == 0) {
								lessionUtil.selectLessions(rows, start);
								start = start + Time.limit;
								
							} else if (flag == 1) {
								lessionUtil.selectLessionByTitle(rows, title, start);
								start = start + Time.limit;
								
							}else if(flag==2){
								lessionUtil.selectLessionByCategory(rows, cat_name, start);
								start = start + Time.limit;
								
							} else if (flag == 4) { //Favorite
								// The id-list modes walk every remaining id in one call and leave
								// start at the list size, so later scroll loads add nothing; ids
								// with no lesson are skipped but still counted.
								int size = arrFavoriteId.size();
								while (start < size) {
									int favorite_id = arrFavoriteId.get(start);
									ObjLession obj = lessionUtil.selectLession(favorite_id);
									if (obj != null) {
										rows.add(obj);
									}
									start = start + 1;
								}
								
								
							} else if(flag==3){ 
								  int sizeHistory=arrHistoryId.size();
								  
								  while (start < sizeHistory) {
										int history_id = arrHistoryId.get(start);
										ObjLession objh = lessionUtil.selectLession(history_id);
										if (objh != null) {
											rows.add(objh);
										}
										start = start + 1;
									}
								  
							} else if(flag==5){ //Download Audio
								int sizeDownNdAud=arrDownloadId_Audio.size();
								  
								  while (start < sizeDownNdAud) {
										int downND_aud_id = arrDownloadId_Audio.get(start);
										ObjLession objh = lessionUtil.selectLession(downND_aud_id);
										if (objh != null) {
											rows.add(objh);
										}
										start = start + 1;
									}																
							}else if(flag==6){  //Download Video
								int sizeDownVideo=arrDownloadId_Video.size();
								
								 while (start < sizeDownVideo) {
									 int downND_video_id = arrDownloadId_Video.get(start);
									 
									 ObjLession objh = lessionUtil.selectLession(downND_video_id);
										if (objh != null) {
											rows.add(objh);
										}
										start = start + 1;
								 }
							}
							
						} catch (Exception e) {
						}
						
						// Also runs after a failed query, showing whatever rows were gathered
						// before it failed.
						runOnUiThread(new Runnable() {
							public void run() {
								// The list was reset while this page loaded: the page is dropped
								// and the new list loads from its start.
								if (resets != mListResets) { start = 0; loadingMore = false; loadMoreLessions(); return; }
								arrLession.addAll(rows);
								progressBar.setVisibility(View.GONE);
								loadingMore = false;
								lessionAdapter.notifyDataSetChanged();
								// An empty result shows the not-found message in place of the
								// list.
								if (arrLession.size() != 0) {
									getListView().setVisibility(View.VISIBLE);
									getListView().requestLayout();
									tvwMess.setText("");
									tvwMess.setVisibility(View.GONE);
									
								}else {
									tvwMess.setText(R.string.notfinds);
									tvwMess.setVisibility(View.VISIBLE);
									
								}
							}
							
						});
					}
				}
			}
		});
		thread.start();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Only the category popup's list is handled here; lvCategory is set once the categories
		// are loaded.
		if (parent==lvCategory) {
			mPrevTotalItemCount = -10; mListResets++;
			edtSearch.setText("");
			// Index 0 is the "all" entry added in onCreate; any other index filters by that
			// category's name, kept in cat_name for later pages.
			if (index==0) {
				start = 0;
				flag = 0;
				edtSearch.setText("");
				arrLession.clear();
				progressBar.setVisibility(View.VISIBLE);
				getListView().setVisibility(View.GONE);
				loadMoreLessions();
			}else {
				String value=arrCategory.get(index);
				start = 0;
				flag = 2;
				cat_name = value;
				arrLession.clear();
				progressBar.setVisibility(View.VISIBLE);
				getListView().setVisibility(View.GONE);
				loadMoreLessions();
			}
		}
		
	}
	
	

}
