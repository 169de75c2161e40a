/*
 * Shows idioms one per page in a swipeable dialog. It opens at a given position and loads rows in
 * batches as the reader nears the end. onCreate connects the pager to an adapter over arrIdioms
 * and starts the first load, and onPageSelected starts another load when the last loaded page is
 * selected. Each load runs on a worker thread, advances start, and posts the merge into arrIdioms
 * back to the pager's thread. indexViewing holds the position to open at until the first merge
 * uses it, and then becomes -1.
 */
package vn.zenberel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import vn.bradadex.application24.R;
import vn.zenberel.adapter.IdiomsDialogAdapter;
import vn.zenberel.dictionary.Idioms;
import vn.zenberel.obj.ObjIdioms;

public final class DialogIdioms extends Dialog implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private ArrayList<ObjIdioms> arrIdioms = new ArrayList<ObjIdioms>();
	/**
	 * Row offset passed to the query; it grows by 100 after each pass that added rows.
	 */
	private int start = 0;

	private Button btnNext, btnPrev;
	private ViewPager vPager;
	private IdiomsDialogAdapter adapter = null;
	
	private int indexViewing = -1;

	private Activity mActivity;
	private TextView tvwCategory;

	public DialogIdioms(Activity mActivity, int index) {
		super(mActivity, R.style.DialogTheme);
		this.mActivity = mActivity;
		indexViewing = index;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.dialog_idioms);

		Button btnClose = (Button) findViewById(R.id.btnClose_DialogIdioms);
		btnPrev = (Button) findViewById(R.id.btnPrev_DialogIdioms);
		btnNext = (Button) findViewById(R.id.btnNext_DialogIdioms);

		vPager = (ViewPager) findViewById(R.id.parItems_DialogIdioms);

		tvwCategory = (TextView) findViewById(R.id.tvwCategory_DialogIdioms);

		btnClose.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnPrev.setOnClickListener(this);

		// arrIdioms is handed over once and later grown in place before notifyDataSetChanged, so
		// the adapter is created only here.
		adapter = new IdiomsDialogAdapter(mActivity, arrIdioms);
		vPager.setAdapter(adapter);
		vPager.setOnPageChangeListener(this);

		loadMoreIdioms();
	}

	// Loads the next page of idioms in the background, then refreshes the pager
	private void loadMoreIdioms() {
		new Thread(new Runnable() {
			// rows load into a list of their own; the adapter's list changes on the UI thread
			private final ArrayList<ObjIdioms> loaded = new ArrayList<ObjIdioms>();

			@Override
			public void run() {
				// Locking the dialog stops a load started from onPageSelected from reading and
				// advancing start while another load is still running.
				synchronized (DialogIdioms.this) {
					String category = "idioms";
					// The sizes before and after the query show whether it added rows; loaded also
					// counts rows kept from earlier recursive passes.
					int len_first = arrIdioms.size() + loaded.size();
					(new Idioms(mActivity)).selectIdiomsByCategory(loaded,
							category, start);
					int len_after = arrIdioms.size() + loaded.size();

					if (len_first < len_after) {
						start += 100;
						// the idiom to open at may lie on a later page
						if (indexViewing >= len_after) {
							// Example: indexViewing is 150 and the first pass brings the total to
							// 100, so start becomes 100 and run repeats. A second pass reaching
							// 200 ends the loop and posts both batches together. The lock is
							// reentrant, so the nested call does not block.
							run();
							return;
						}
					}
					// run executes on a worker thread, so the view updates are posted to the
					// pager's UI thread. Only the first load opens the pager at indexViewing.
					vPager.post(new Runnable() {
						@Override
						public void run() {
							arrIdioms.addAll(loaded);
							adapter.notifyDataSetChanged();
							if (indexViewing < 0)
								return;
							tvwCategory.setText(arrIdioms.get(indexViewing)
									.getCategory());
							vPager.setCurrentItem(indexViewing);
							indexViewing = -1;
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPrev_DialogIdioms:
			// ViewPager clamps the target to the adapter's range, so Prev on the first page and
			// Next on the last stay where they are.
			vPager.setCurrentItem(vPager.getCurrentItem() - 1);
			break;
		case R.id.btnClose_DialogIdioms:
			dismiss();
			break;
		case R.id.btnNext_DialogIdioms:
			vPager.setCurrentItem(vPager.getCurrentItem() + 1);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Example: with 100 idioms loaded, selecting position 99 starts the next batch; reaching
		// that page through Next triggers it too.
		if (position >= arrIdioms.size() - 1) {
			loadMoreIdioms();
		}
		tvwCategory.setText(arrIdioms.get(position).getCategory());
	}
}
