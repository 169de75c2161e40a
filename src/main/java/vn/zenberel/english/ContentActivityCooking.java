/*
 * Shows one lesson as HTML in a WebView. onCreate reads the lesson id and title from the intent
 * extras. A worker thread then loads the lesson, rewrites its img tags through modifyContent, and
 * posts back to the UI thread to hide the progress bar, build the quick-action menu and load the
 * content. A second thread logs in the stored user when both Public values are set, and nothing
 * waits for it. The loaded lesson lives in the static mLession, which the menu actions read.
 */
package vn.zenberel.english;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import vn.bradadex.application24.R;
import vn.zenberel.extra.obj.ObjPoint;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.quickaction.ActionItem;
import vn.zenberel.extra.quickaction.QuickAction;
import vn.zenberel.extra.screen.LbScreen;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.utils.SharePref;
import vn.zenberel.utils.Utils;

public class ContentActivityCooking extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener {

	private Button btnBack;
	private TextView tvwTitle;
	private Button btnACtion;
	ProgressBar progressBar;
	WebView wvwContent;
	/**
	 * Touch points recorded by onTouch: cleared and seeded on each press, with the release point
	 * appended.
	 */
	private ArrayList<ObjPoint> arrToaDo = new ArrayList<ObjPoint>();
	/**
	 * Static, so it is shared by every instance and outlives this screen; the loader thread writes
	 * it and the UI thread reads it after the post back.
	 */
	public static ObjLession mLession;
	int lession_id = 1;
	
	static final String tag = ContentActivityCooking.class.getName();
	private String title = "";
	private LinearLayout lnlAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contentactivity1);
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry extras; an absent "id" reads as 0 under Bundle.getInt.
		lession_id = bundle.getInt("id");
		title = bundle.getString("title");
		btnBack =(Button)findViewById(R.id.btnBack_ContentActivity1);
		tvwTitle =(TextView)findViewById(R.id.tvwTitle_ContentActivity1);
		btnACtion = (Button)findViewById(R.id.btnAction_ContentActivity1);
		progressBar = (ProgressBar) findViewById(R.id.prbBar_ContentActivity1);
		wvwContent = (WebView) findViewById(R.id.wvwContent_ContentActivity1);
		lnlAds = (LinearLayout) findViewById(R.id.lnlAds_ContentActivity1);

		btnACtion.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		tvwTitle.setText(title);

		progressBar.setVisibility(View.VISIBLE);
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A failure while loading or rewriting is only logged; the UI step below still
				// runs, so the progress bar is hidden either way.
				try {
					LessionUtil mlesUtil = new LessionUtil(ContentActivityCooking.this, Common.DATABASE_NAME);
					mLession = mlesUtil.selectLession(lession_id);
					modifyContent();
				} catch (Exception e) {
					Log.e(tag + ":getContent", e.toString());
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						// When no lesson was loaded the menu is never built and quickAction stays
						// null.
						if (mLession != null) {
							quickAction = new QuickAction(ContentActivityCooking.this);
							ActionItem ACTDownloadAudio = new ActionItem(1, R.string.download_audio, vn.zenberel.extra.R.drawable.ico_downloadmusic);
							ActionItem ACTDownloadVideo = new ActionItem(3, R.string.video, vn.zenberel.extra.R.drawable.ico_video);
							ActionItem ACTFavorite = new ActionItem(6, R.string.favorite, vn.zenberel.extra.R.drawable.ico_favo);
							ActionItem ACTDiscuss = new ActionItem(7, R.string.discuss, vn.zenberel.extra.R.drawable.ico_discuss);
							quickAction.addActionItem(ACTFavorite);
							quickAction.addActionItem(ACTDiscuss);
							// A download link counts only when it is longer than 10 characters; a
							// null link or one of up to 10 characters adds no menu item.
							boolean isHasDownloadAudio = (mLession!=null && mLession.getAudio_Download()!=null && mLession.getAudio_Download().length()>10)?true:false;
							if(isHasDownloadAudio){
								quickAction.addActionItem(ACTDownloadAudio);
							}
							boolean isHasDownloadVideo = (mLession!=null && mLession.getVideo_Download()!=null && mLession.getVideo_Download().length()>10)?true:false;
							if(isHasDownloadVideo){
								quickAction.addActionItem(ACTDownloadVideo);
							}
							// The ids tested here match the ActionItem ids above: 6 favorite, 1
							// audio, 3 video, 7 discuss.
							quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
								
								@Override
								public void onItemClick(int actionID) {
									if(actionID == 6){
										int id = mLession.getId();
										// Toggles the favorite: when removeArrInt returns false
										// the id is put at the front of the shared list, and the
										// whole list is saved under "favorite" in both cases.
										boolean val = Utils.removeArrInt(LessionActivity.arrFavoriteId,id);
										if(!val){
											LessionActivity.arrFavoriteId.add(0, id);
										}
										new SharePref(ContentActivityCooking.this).setArrInt(LessionActivity.arrFavoriteId, "favorite");
									} else if(actionID == 1){
										ListenUtil.startDownloadAudio(ContentActivityCooking.this, mLession);
									} else if(actionID == 3){
										ListenUtil.startDownloadVideo(ContentActivityCooking.this, mLession);
									}else if(actionID == 7){
										ListenUtil.startDiscuss(ContentActivityCooking.this, mLession);
									}
								}
							});
							
							wvwContent.loadDataWithBaseURL(null, mLession.getContent(), "text/html", "UTF-8", null);
							
						}
					}
				});
			}
		});
		t.start();
		
		Thread thr = new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(Public.myUser!=null && Public.appContent!=null){
					new AccountServer().login(Public.myUser, Public.appContent);
				}
			}
		});

		thr.start();
	}
	/**
	 * Rewrites every img tag in the lesson HTML into a plain tag with a fixed width and a resolved
	 * src, then stores the result back into mLession. Each original tag is found by its jsoup
	 * serialization inside doc.html(), so the replace depends on both strings coming from the same
	 * parsed document; identical tags are all replaced at once.
	 */
	public final void modifyContent(){
		if(mLession!=null){
			String content = mLession.getContent();
			Document doc=Parser.parse(content, "");
	        String html=doc.html();
	        Elements xLinks = doc.select("img");
	        
        	int widthScreen = new LbScreen(this).getWidth();
        	
        	if(xLinks != null && xLinks.size()>0){
                Iterator<Element> iLink = xLinks.iterator(); 
                while( iLink.hasNext() ){
                    Element st = iLink.next();
                    // abs:src asks jsoup for the src resolved against the base URI, which is the
                    // empty string passed to the parser.
                    String imgUrl = st.attr("abs:src");
                    
                    String[] arr = null;
                    
                    // For sources containing "vuivui" only the last path segment is kept and
                    // re-rooted, so a src ending in "/a/b/pic.jpg" becomes Common.APP_URL +
                    // "/images/pic.jpg".
                    if(imgUrl.contains("vuivui")){
                    	arr = imgUrl.split("/");
                    	if(arr!=null && arr.length>0){
                        	String nameImg = arr[arr.length-1];
                        	
                        	imgUrl = Common.APP_URL + "/images/"+nameImg;
                    	}
                    }
                    
                    String strImg = st.toString();
                    
                    int width = 0;
                    // Width is capped at 400 and otherwise leaves a 20-pixel margin: a 720-wide
                    // screen gives 400, a 360-wide screen gives 340.
                    if(widthScreen>400){
                    	width = 400;
                    }
                    else{
                    	width = widthScreen - 20;
                    }
                    
                    // Attributes of the original tag other than src are dropped.
                    String imgReplace = "<img width="+ width +" src=\""+imgUrl + "\" />";
                    html = html.replace(strImg, imgReplace);
                }
        	}
        	mLession.setContent(html);
		}
	}

	
	QuickAction quickAction;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack_ContentActivity1:
			finish();
			break;
		case R.id.btnAction_ContentActivity1:
			// the menu exists only once the lesson has loaded
			if (quickAction != null) {
				quickAction.show(v);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			arrToaDo.clear();
			arrToaDo.add(new ObjPoint(event.getX(), event.getY()));
			break;
		case MotionEvent.ACTION_UP:
			arrToaDo.add(new ObjPoint(event.getX(), event.getY()));


		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends this screen directly and reports the key as handled.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
