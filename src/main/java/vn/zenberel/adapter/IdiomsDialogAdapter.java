/*
 * Pager adapter that builds one idiomsdialog_row page per ObjIdioms, showing its sentence and
 * Vietnamese text. If binding fails, the error is logged under tag and the page is still added to
 * the ViewPager, just left unfilled. The page view returned by instantiateItem is the key that
 * isViewFromObject matches and destroyItem removes.
 */
package vn.zenberel.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import vn.bradadex.application24.R;
import vn.zenberel.obj.ObjIdioms;

public class IdiomsDialogAdapter extends PagerAdapter {
	private Activity mActivity;
	private LayoutInflater inflater;
	private ArrayList<ObjIdioms> arrIdioms;
	
	public IdiomsDialogAdapter(Activity activity, ArrayList<ObjIdioms> arrIdioms) {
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
		return arrIdioms.size();
	}

	@Override
	public final Object instantiateItem(View view, int position) {
		View pageLayout = inflater.inflate(R.layout.idiomsdialog_row, null);
		// Failures here, such as a missing view id or an out-of-range position from get, leave a
		// blank page instead of propagating out of the pager.
		try {
			TextView tvwSentence = (TextView) pageLayout.findViewById(R.id.tvwSent_IdiomDialogRow);
			TextView tvwVietnamese = (TextView) pageLayout.findViewById(R.id.tvwVnn_IdiomDialogRow);
			
			tvwSentence.setText(arrIdioms.get(position).getSentence());
			tvwVietnamese.setText(arrIdioms.get(position).getVietnamese());
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}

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
		// Returning null means the pager keeps no adapter state across recreation, and
		// restoreState ignores what it is given.
		return null;
	}

	private static final String tag = IdiomsDialogAdapter.class.getName();
}
