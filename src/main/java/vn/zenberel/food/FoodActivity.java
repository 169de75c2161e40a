/*
 * Shows a food browser in a two-page pager whose pages come from the static listFragment list,
 * which is shared with FoodListFragment. onCreate resets that list to a single list page and wires
 * the search bar, voice button, category popup, ads and bottom control panel. Pressing a row in
 * the list page adds a detail page if needed and moves the pager to page 1. The on-screen back
 * button and the Back key return from page 1 to page 0; anywhere else they leave the screen. Voice
 * input starts with request code 1, and the top recognized phrase goes into the search box.
 */
package vn.zenberel.food;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import vn.bradadex.application24.R;
import vn.zenberel.english.EventSearchButton;
import vn.zenberel.extra.advertiser.AdMob;
import vn.zenberel.extra.controlpanel.ControlPanelManager;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.customview.PopupSpinnerView;

public class FoodActivity extends FragmentActivity implements
		View.OnClickListener, View.OnKeyListener,
		AdapterView.OnItemClickListener {

	private Button btnTranslate, btnVoice, btnBack;
	private EditText edtSearch;
	private LinearLayout llTrans, lnlAds;
	private ToggleButton tbSearch;

	private EventSearchButton evtSearch;
	/**
	 * Static so FoodListFragment's row handler can switch pages; it points at the pager from the
	 * most recent onCreate.
	 */
	public static ViewPager mViewPager;
	private ViewPagerAdapter adapterViewPager;
	/**
	 * Static page list read by ViewPagerAdapter on each call: index 0 is the list page and index 1
	 * is the detail page, which FoodListFragment appends on the first row press.
	 */
	public static List<Fragment> listFragment = new ArrayList<Fragment>();
	private String title = "";

	/**
	 * Ids given to the control panel's two toggle buttons and reported back through
	 * OnCPReadyListener.onButtonListener.
	 */
	private final int IDCP_1 = 1;
	private final int IDCP_2 = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_activity);

		mViewPager = (ViewPager) findViewById(R.id.viewpager_FoodActivity);

		adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());

		// The list is static and outlives this activity, so without clearing it a recreated
		// activity would keep the old fragments and gain a second list page.
		listFragment.clear();
		listFragment.add(new FoodListFragment()
				.newInstance("ListItemFragment"));

		btnTranslate = (Button) findViewById(R.id.btnTranslate_FoodActivity);
		edtSearch = (EditText) findViewById(R.id.edtSearch_FoodActivity);
		btnVoice = (Button) findViewById(R.id.ibtVoice_FoodActivity);
		llTrans = (LinearLayout) findViewById(R.id.llTranslate_FoodActivity);
		tbSearch = (ToggleButton) findViewById(R.id.tbSearch_FoodActivity);
		lnlAds = (LinearLayout) findViewById(R.id.lnlAds_FoodActivity);
		btnBack = (Button) findViewById(R.id.btnBack_FoodActivity);

		// set listener
		btnTranslate.setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		tbSearch.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		psvLessionForFood = (PopupSpinnerView) findViewById(R.id.psvCategoryFood_FoodActivity);
		psvLessionForFood.setOnItemClickListener(this);
		arrLesstion = new ArrayList<String>();

		// Category names are filled off the UI thread, then handed to the popup on the UI thread
		// because views may only be touched there; lvLession stays null until that second runnable
		// runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				arrLesstion.clear();
				arrLesstion.add("3 Mien");
				arrLesstion.add("Mien Bac");
				arrLesstion.add("Mien Trung");
				arrLesstion.add("Mien Nam");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						psvLessionForFood.setItems(arrLesstion);
						lvLession = psvLessionForFood.getLv();

					}
				});
			}
		}).start();

		// The adapter is attached after listFragment holds its first page, so the pager starts
		// with one page, shown at index 0.
		mViewPager.setAdapter(adapterViewPager);
		mViewPager.setCurrentItem(0);

		evtSearch = new EventSearchButton(getBaseContext(), llTrans, tbSearch,
				btnTranslate, btnVoice, edtSearch);

		// Starts with the search toggle unchecked before the search handler runs, so the handler
		// acts on the off state.
		tbSearch.setChecked(false);
		evtSearch.eventOnBtnSearch();

		// If no installed activity handles speech recognition, the voice button is disabled; if
		// the query throws, the exception is ignored and the button stays enabled.
		try {
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(
					new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (activities.size() == 0) {
				btnVoice.setEnabled(false);
			} else {
				btnVoice.setOnClickListener(this);
			}
		} catch (Exception e) {
		}

		new AdMob(this, lnlAds).showAds();

		// init controlpanel
		controlPanelManager = (ControlPanelManager) findViewById(R.id.lltControlPanel_FoodActivity);
		// The panel is initialised with its listener, then given its favorite and history buttons,
		// and setup runs last.
		controlPanelManager.init(new OnCPReadyListener());

		// add item to bottom control for Controlpanel
		controlPanelManager.addToggleButton(IDCP_1, R.drawable.cp_ico_favoris,
				R.string.favorite);

		controlPanelManager.addToggleButton(IDCP_2, R.drawable.cp_ico_date,
				R.string.history);

		controlPanelManager.setup();
	}

	ListView lvLession;
	PopupSpinnerView psvLessionForFood;
	ArrayList<String> arrLesstion;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reacts only to taps in the category popup's list; taps from any other adapter view are
		// ignored.
		if (parent == lvLession) {
			Toast.makeText(this, "index " + position, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		// Each listener registered in onCreate is dispatched on its view id.
		switch (v.getId()) {
		case R.id.tbSearch_FoodActivity:
			evtSearch.eventOnBtnSearch();
			break;
		case R.id.ibtVoice_FoodActivity:
			// Request code 1 must match the check in onActivityResult; if no activity can take the
			// intent, the thrown exception is caught and a toast is shown.
			try {
				Intent intent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
						getString(R.string.voice_input));
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				CustomToast.showRandom(this,
						R.string.dont_support_this_function);
			}

			break;
		case R.id.btnTranslate_FoodActivity:
			// Keeps the current search text in title.
			title = edtSearch.getText().toString();

			break;
		case R.id.btnBack_FoodActivity:
			// Page 1 is the detail page, so back returns to the list; from the list page the
			// activity finishes.
			if (mViewPager.getCurrentItem() == 1) {
				mViewPager.setCurrentItem(0);
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// result of speech
		if (requestCode == 1 && resultCode == RESULT_OK) {
			ArrayList<String> thingsYouSaid = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			edtSearch.setText(thingsYouSaid.get(0));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Serves pages straight from the static listFragment, so getItem and getCount reflect that
	 * list at the moment the pager asks.
	 */
	final class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return listFragment.get(position);
		}

		@Override
		public int getCount() {
			return listFragment.size();
		}
	}

	private ControlPanelManager controlPanelManager;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// true marks the key as handled; it stays true for Back on page 1 and for Menu, and other
		// keys take the framework's answer.
		boolean result = true;

		// Back on the detail page goes to the list page instead of leaving, and Menu opens the
		// control panel.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mViewPager.getCurrentItem() == 1) {
			mViewPager.setCurrentItem(0);
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				controlPanelManager.onMenuPress();
			} else {

				result = super.onKeyDown(keyCode, event);
			}
		}

		return result;

	}

	/**
	 * Receives control panel button presses; onButtonListener is empty, so the favorite and
	 * history buttons trigger no action here.
	 */
	private final class OnCPReadyListener implements ControlPanelManager.CPReadyListener {

		private OnCPReadyListener() {
		}

		@Override
		public void onButtonListener(int id, View param) {
		}
	}
}
