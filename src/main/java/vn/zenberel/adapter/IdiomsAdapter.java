package vn.zenberel.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import vn.bradadex.application24.R;
import vn.zenberel.obj.ObjIdioms;
import vn.zenberel.utils.DialogIdioms;

/**
 * Pager adapter that builds one idioms_row page per ObjIdioms, filling in the sentence, the
 * Vietnamese text and, unless that view is GONE, the category. Tapping the sentence or the
 * Vietnamese text opens a DialogIdioms for that page's position. instantiateItem adds the page to
 * the ViewPager and returns the page view itself as its key. isViewFromObject matches on that key,
 * and destroyItem removes the same view. No pager state is saved or restored.
 */
public final class IdiomsAdapter extends PagerAdapter {
	private Activity mActivity;

	private LayoutInflater inflater;

	private ArrayList<ObjIdioms> arrIdioms;
	
	public IdiomsAdapter(Activity activity, ArrayList<ObjIdioms> arrIdioms) {
		this.mActivity = activity;
		inflater = mActivity.getLayoutInflater();
		this.arrIdioms = arrIdioms;
	}

	@Override
	public final void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public final int getCount() {
		// Throws if arrIdioms is null, since the constructor accepts the list without checking it.
		return arrIdioms.size();
	}

	@Override
	public final Object instantiateItem(View view, final int position) {
		View pageLayout = inflater.inflate(R.layout.idioms_row, null);
		TextView tvwSentence = (TextView) pageLayout.findViewById(R.id.tvwSent_IdiomRow);
		TextView tvwVietnamese = (TextView) pageLayout.findViewById(R.id.tvwVnn_IdiomRow);
		TextView tvwCategory = (TextView) pageLayout.findViewById(R.id.tvwCategory_IdiomRow);
		
		tvwSentence.setText(arrIdioms.get(position).getSentence());
		tvwVietnamese.setText(arrIdioms.get(position).getVietnamese());
		
		// The category is filled only when the inflated layout leaves that view visible or
		// invisible; a GONE category view is left untouched.
		if (tvwCategory.getVisibility() != View.GONE) {
			tvwCategory.setText(arrIdioms.get(position).getCategory());
		}
		
		tvwSentence.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Builds a new dialog on every tap and stores it in the shared field, replacing
				// the earlier reference; isShowing is then checked on this new instance.
				dialogIdioms = new DialogIdioms (mActivity, position);
				if (!dialogIdioms.isShowing()) {
					dialogIdioms.show();
				}
			}
		});

		tvwVietnamese.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				dialogIdioms = new DialogIdioms (mActivity, position);
				if (!dialogIdioms.isShowing()) {
					dialogIdioms.show();
				}
			}
		});

		((ViewPager) view).addView(pageLayout, 0);
		return pageLayout;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public final void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public final Parcelable saveState() {
		return null;
	}

	/**
	 * The dialog opened by the most recent tap on any page; one field is shared by all pages.
	 */
	DialogIdioms dialogIdioms = null;
}
