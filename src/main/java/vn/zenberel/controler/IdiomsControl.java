/*
 * Shows idioms one per page in a ViewPager and loads more in pages as the user reaches the end.
 * Each load reads the "idioms" category at the current offset on a background thread into a list
 * of its own, then adds those rows to the adapter's list and refreshes the pager on the UI thread.
 * Selecting the last page starts the next load, and the offset grows only after a load that
 * returned rows. The Prev and Next buttons move the pager by one page, and the intro text, shown
 * while no idioms are loaded, opens the dictionary when tapped.
 */
package vn.zenberel.controler;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import vn.bradadex.application24.R;
import vn.zenberel.adapter.IdiomsAdapter;
import vn.zenberel.api.API;
import vn.zenberel.dictionary.Dictionary;
import vn.zenberel.dictionary.Idioms;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjIdioms;

public class IdiomsControl implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private Activity mActivity;
	/**
	 * This is the adapter's backing list; rows are added to it only on the UI thread.
	 */
	private ArrayList<ObjIdioms> arrIdioms = new ArrayList<ObjIdioms>();
	/**
	 * This is the offset passed to selectIdiomsByCategory; it grows by 100 after each load that
	 * returned rows.
	 */
	private int start = 0;
	private IdiomsAdapter adapter = null;
	private API api = null;
	private ViewPager vPager;
	private Button btnPrev, btnNext;
	private TextView tvwIdiomIntro;
	private static final String tag = IdiomsControl.class.getName();

	public IdiomsControl(Activity activity) {
		this.mActivity = activity;
		btnPrev = (Button) mActivity.findViewById(R.id.btnPrev_Main);
		btnNext = (Button) mActivity.findViewById(R.id.btnNext_Main);
		vPager = (ViewPager) this.mActivity.findViewById(R.id.par_Main);
		tvwIdiomIntro = (TextView) this.mActivity.findViewById(R.id.tvwIntroIdioms_Main);
		tvwIdiomIntro.setOnClickListener(this);
		vPager.setOnPageChangeListener(this);
		btnNext.setOnClickListener(this);
		btnPrev.setOnClickListener(this);

		adapter = new IdiomsAdapter(mActivity, arrIdioms);
		vPager.setAdapter(adapter);
		// The first load starts at offset 0, and its result decides whether the pager or the intro
		// text is shown.
		loadMoreIdioms();
	}

	private void loadMoreIdioms() {
		// The database read runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				// Locking on this control makes overlapping loads, such as from quick page
				// changes, run one at a time, each reading start after the previous one advanced
				// it.
				synchronized (IdiomsControl.this) {
					try {
						String category = "idioms";
						// This size is zero only on the first load, which is when the random jump
						// below applies.
						int len_first = arrIdioms.size();
						// rows load into a list of their own; the adapter's list changes on the UI thread
						final ArrayList<ObjIdioms> loaded = new ArrayList<ObjIdioms>();
						new Idioms(mActivity).selectIdiomsByCategory(loaded, category, start);
						// For example, with 0 rows before and 100 loaded, len_after is 100 and
						// start goes from 0 to 100; an empty load leaves start alone, so the next
						// load asks for the same offset.
						int len_after = len_first + loaded.size();
						// advance the paging offset only when new rows were loaded
						if (len_first < len_after)
							start += 100;

						mActivity.runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								arrIdioms.addAll(loaded);
								if (arrIdioms != null && arrIdioms.size() > 0) {
									adapter.notifyDataSetChanged();
									tvwIdiomIntro.setVisibility(View.GONE);
									vPager.setVisibility(View.VISIBLE);

									Random rand = new Random();
									// After the first load, jumps to a random item from 0 to 98,
									// but only when that many are loaded. For example, with 40
									// rows, index 70 leaves the pager where it is.
									int index = rand.nextInt(99);
									if (len_first == 0 && index < arrIdioms.size())
										vPager.setCurrentItem(index);
								} else {
									// This branch runs when nothing has loaded so far, so the
									// intro text stays in place of an empty pager.
									tvwIdiomIntro.setVisibility(View.VISIBLE);
									vPager.setVisibility(View.GONE);
								}
							}
						});
					} catch (Exception ex) {
						// A failed load is only logged: the pager and intro text keep their
						// current state and start does not change.
						Log.e(tag, ex.toString());
					}
				}
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnPrev_Main:
			// ViewPager keeps the index within range, so Prev on the first page and Next on the
			// last page leave the pager where it is.
			vPager.setCurrentItem(vPager.getCurrentItem() - 1);
			break;
		case R.id.tvwIntroIdioms_Main:
			new Dictionary(this.mActivity).openVocalbularyDictionary(Common.CAT_VALUE, R.string.install_dictionary_show_idioms);
			break;
		case R.id.btnNext_Main:
			vPager.setCurrentItem(vPager.getCurrentItem() + 1);
			break;
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public final void onPageSelected(int position) {
		tvwIdiomIntro.setVisibility(View.GONE);
		// Reaching the last loaded page fetches the next batch; for example, with 100 rows,
		// selecting position 99 loads from offset 100.
		if (position >= arrIdioms.size() - 1) {
			loadMoreIdioms();
		}
	}
}
