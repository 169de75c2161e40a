/*
 * Shows a lesson as text pages drawn into bitmaps. onCreate builds the static theme list once and
 * sets up the control panel with text-size and theme toggles. A worker thread then loads the
 * lesson and has APIStaticLayout split its content into listOfPages before posting the first page
 * to the UI thread. index stays -1 until that first page is shown. Swipes on the image turn pages,
 * a tap looks up the word under the finger, and the panel handlers either re-split the text or
 * redraw the current page. The loader and the text-size handler both lock listOfPages, so the two
 * never split it at once.
 */
package vn.zenberel.english;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import vn.bradadex.application24.R;
import vn.zenberel.api.APIStaticLayout;
import vn.zenberel.controler.ChangeTextSizeControl;
import vn.zenberel.controler.ChangeThemeControl;
import vn.zenberel.dictionary.Dictionary;
import vn.zenberel.extra.controlpanel.ControlPanelManager;
import vn.zenberel.extra.obj.ObjPoint;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.obj.ObjTheme;
import vn.zenberel.utils.SharePref;

public class ContentActivityGrammar extends Activity implements View.OnClickListener, View.OnTouchListener {

	
	/**
	 * Public and static, so it refers to the view of the most recently created instance.
	 */
	public static ImageView imgContent ;
	ProgressBar prbBar ;
	private ToggleButton tbMenu;
	private ToggleButton tbTextSize, tbTheme;
	/**
	 * Zero-based page on screen; -1 means no page yet, which the touch, theme and text-size
	 * handlers check.
	 */
	int index = -1;
	APIStaticLayout apiStaticLayout;
    /**
     * Besides holding the pages, this Vector is the lock shared by the loader thread and
     * changeTextSize.
     */
    Vector<String> listOfPages = new Vector<String>();
    
    
    private TextView tvwIndexOfPage ;
    private TextView tvwDisplaySize ;
    public ObjLession mLession = null;
    
    int lession_id =0;
	private ControlPanelManager controlPanelManager;
	ChangeTextSizeControl changeTextSizeControl;
	ChangeThemeControl changeThemeControl;
	public static List<ObjTheme> listTheme ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.contentactivity);	
		
		// Built once per process because the list is static; the stored "key_theme" id, 0 by
		// default, marks which entry starts checked.
		if(listTheme==null){
			listTheme = new ArrayList<ObjTheme>();
			listTheme.add(new ObjTheme(0, -16777216, -1, R.drawable.ico_theme3));
			listTheme.add(new ObjTheme(1, -926777, -14543349, R.drawable.ico_theme1));
			listTheme.add(new ObjTheme(2, -1184275, -15987700, R.drawable.ico_theme2));
			listTheme.add(new ObjTheme(3, -14869219, -5658199, R.drawable.ico_theme0));
			listTheme.add(new ObjTheme(4, -3618616, -14272936, R.drawable.ico_theme4));
			listTheme.add(new ObjTheme(5, -3421237, -15328482, R.drawable.ico_theme5));
			SharePref sp = new SharePref(this);
			int iTheme = sp.getInt("key_theme", 0);

			for(ObjTheme o : listTheme){
				if(o.getId()==iTheme){
					o.setChecked(true);
				}
			}
		}
		
		controlPanelManager = (ControlPanelManager) findViewById(R.id.lltControlPanel_ContentActivity);
		controlPanelManager.init(new OnCPReadyListener());
		tbMenu = controlPanelManager.getTbAction();
		// Ids 1 and 2 name the two panel buttons; each toggle is then handed to its control below.
		tbTextSize = controlPanelManager.addToggleButton(1, R.drawable.ico_textsize, R.string.textsize);
		tbTheme = controlPanelManager.addToggleButton(2, R.drawable.ico_theme, R.string.theme);
		controlPanelManager.setup();
		
		
		changeTextSizeControl = new ChangeTextSizeControl(this, controlPanelManager, new OnPanelTextSizeReadyListener(), tbTextSize);
		changeThemeControl = new ChangeThemeControl(this, controlPanelManager, new OnPanelThemeReadyListener(), tbTheme);
		
		imgContent = (ImageView) findViewById(R.id.imgContent_ContentActivity);
		prbBar = (ProgressBar) findViewById(R.id.prbProgress_ContentActivity);
		tvwIndexOfPage = (TextView) findViewById(R.id.tvwIndexOfPage_ContentActivity);
		tvwDisplaySize =  (TextView) findViewById(R.id.tvwShowTextSize_ContentActivity);
		
		
		imgContent.setOnClickListener(this);
		imgContent.setOnTouchListener(this);
		
		apiStaticLayout = new APIStaticLayout(this);
		
		Bundle bundle = getIntent().getExtras();
		lession_id = bundle.getInt("id");
		prbBar.setVisibility(View.VISIBLE);
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The lock is held through the load and the split, so a text-size change made
				// meanwhile blocks until the pages exist; the posted UI step runs later, after the
				// lock is released.
				synchronized (listOfPages) {
					LessionUtil mlesUtil = new LessionUtil(ContentActivityGrammar.this, Common.DATABASE_NAME);
					mLession = mlesUtil.selectLession(lession_id);
					apiStaticLayout.splitTextIntoPages(listOfPages, mLession.getContent());
					
					runOnUiThread(new Runnable() {
						public void run() {
							prbBar.setVisibility(View.GONE);
							showNextPage();
						}
					});
				}
			}
		});
		t.start();
	}
	
	/**
	 * Advances one page and wraps from the last to the first: with 5 pages, index 4 goes to 0, and
	 * the first call moves -1 to 0. The page text is wrapped in a SpannableString and rendered to
	 * a bitmap by APIStaticLayout.
	 */
	public final void showNextPage() {
		if (index < listOfPages.size() - 1) {
			index++;
		} else {
			index = 0;
		}
		displayIndexPage();
		SpannableString spanable = new SpannableString(listOfPages.elementAt(index));
		imgContent.setImageBitmap( apiStaticLayout.getPageBitmap(spanable));
	}
	private void displayIndexPage(){
		// The label is one-based: index 2 of 7 pages shows "Trang 3/7".
		tvwIndexOfPage.setText("Trang " + (index + 1) + "/"
                + listOfPages.size());
		SharePref sp = new SharePref(this);
		// The size label shows the stored "key_textsize", falling back to
		// APIStaticLayout.defaultTextSize.
		int textsize = sp.getInt("key_textsize", APIStaticLayout.defaultTextSize);
		tvwDisplaySize.setText(getResources().getString(R.string.textsize) +" "+textsize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	

	
	
	/**
	 * Press and release points of the current touch; only the first and the last are compared.
	 */
	ArrayList<ObjPoint> arrTaoDo = new ArrayList<ObjPoint>();
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action_touch = -1;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			arrTaoDo.clear();
			arrTaoDo.add(new ObjPoint(event.getX(), event.getY()));
			break;
		case MotionEvent.ACTION_UP:
			// Until the first page is shown there is no page to turn or word to look up.
			if (index < 0) break;
			arrTaoDo.add(new ObjPoint(event.getX(), event.getY()));
			
			ArrayList<ObjPoint> arr = arrTaoDo;
			if(arr!=null && arr.size()>=2){
				ObjPoint o1 = arr.get(0);
				ObjPoint o2 = arr.get(arr.size()-1);
				
				// 3 = tap, 2 = swipe right (previous page), 1 = swipe left (next page)
				if(o1.getX() != o2.getX() || o1.getY() != o2.getY()){
					// A move counts as a swipe only beyond 10 pixels horizontally, and vertical
					// distance is ignored. Down at x=100 and up at x=150 gives 2. Up at x=95 with
					// a different y moves only 5 and gives -1, so nothing happens. A tap needs the
					// exact same point.
					if(Math.abs(o1.getX() - o2.getX()) > 10f){
						if(o1.getX() < o2.getX()){
							action_touch = 2;
						}else{
							action_touch = 1;
						}
					}else{
						action_touch = -1;
					}
					
				}else{
					action_touch = 3;
				}
			}
			
			if (action_touch==3) {
				// The word is looked up at the press point and opened in the dictionary together
				// with the lesson title.
				ArrayList<String> arr_sub = apiStaticLayout.getWordAtToaDo((int)arrTaoDo.get(0).getX(), (int)arrTaoDo.get(0).getY());
				if(arr_sub!=null){
					Dictionary dic = new Dictionary(this);
					dic.openTranslateDictionary(arr_sub, mLession.getTitle());
				}
			}else if(action_touch==2){
				// Steps back with wrap-around: from page 0 it goes to the last page.
				if(index>0) index--;else index = listOfPages.size() -1;
				displayIndexPage();
				SpannableString spanable = new SpannableString(listOfPages.elementAt(index));
				imgContent.setImageBitmap( apiStaticLayout.getPageBitmap(spanable));
				
			}else if (action_touch==1){
				showNextPage();
			}

		}

		// Returns false, so the touch is not consumed.
		return false;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu toggles the control panel, and Back closes the panel while its toggle is checked
		// instead of leaving. Both cases are reported as handled.
		if(keyCode==KeyEvent.KEYCODE_MENU){
			controlPanelManager.onMenuPress();
			
		}else if(keyCode==KeyEvent.KEYCODE_BACK && tbMenu.isChecked()){
			controlPanelManager.onMenuPress();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private final class OnCPReadyListener implements ControlPanelManager.CPReadyListener {

		@Override
		public void onButtonListener(int id, View v) {
		}
	}
	private final class OnPanelThemeReadyListener implements vn.zenberel.controler.ChangeThemeControl.ReadyListener {

		@Override
		public void onTBActionListener() {
			// Opening the theme panel closes the text-size panel, so only one is shown at a time.
			if(changeTextSizeControl.iShowing()){
				changeTextSizeControl.hide();
			}
		}

		@Override
		public void onItemClick(int txtColor, int bgColor) {
			// A theme change does not alter the page split, so only the current page is redrawn.
			// Before the first page is shown there is none; that page is drawn in the new theme.
			apiStaticLayout.changeTheme(txtColor, bgColor);
			if (index < 0) return;
			SpannableString spanable = new SpannableString(listOfPages.elementAt(index));
			imgContent.setImageBitmap( apiStaticLayout.getPageBitmap(spanable));
		}
	}
	
	private final class OnPanelTextSizeReadyListener implements vn.zenberel.controler.ChangeTextSizeControl.ReadyListener {
		
		@Override
		public void onTBActionListener() {
			// Mirror of the theme listener: opening the text-size panel closes the theme panel.
			if(changeThemeControl.iShowing()){
				changeThemeControl.hide();
			}
		}
		
		@Override
		public void onSub() {// giảm font size
			// The size moves by one point per press, and changeTextSize then splits the pages
			// again.
			apiStaticLayout.setTextSize(apiStaticLayout.getTextSize() - 1);
			changeTextSize();
		}
		
		@Override
		public void onAdd() {
			apiStaticLayout.setTextSize(apiStaticLayout.getTextSize() + 1);
			changeTextSize();
		}

		/**
		 * The text is split again at the new size, and index is clamped when the page count
		 * shrinks. On page 8 of 8, shrinking to 6 pages moves to page 6, while growing to 10 keeps
		 * page 8. While the lesson still loads, the split waits for the loading thread, and the
		 * first page is left to it.
		 */
		private void changeTextSize(){
			synchronized (listOfPages) {
				if (mLession == null) return;
				listOfPages.clear();
				apiStaticLayout.splitTextIntoPages(listOfPages, mLession.getContent());
			}
			if (index < 0) return;
			if (index >= listOfPages.size()) {
				index = listOfPages.size() - 1;
			}
			displayIndexPage();
			SpannableString spanable = new SpannableString(listOfPages.elementAt(index));
			imgContent.setImageBitmap( apiStaticLayout.getPageBitmap(spanable));			
		}
	}
	

}
