/*
 * ListView adapter that shows each ObjFood's name and description in a foodlistitem_row view.
 * Recycled rows are reused through a ViewHolder kept in the view's tag. Row backgrounds alternate
 * between two drawables by position, and a null list is shown as empty.
 */
package vn.zenberel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.bradadex.application24.R;
import vn.zenberel.obj.ObjFood;

// lớp Adaptet cho ListView
public final class FoodAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Activity mActivity;
	private ArrayList<ObjFood> listFood;

	/**
	 * Holds the row being bound; it is reassigned on every getView call, so its value only matters
	 * within one call.
	 */
	private ViewHolder mViewHolder;
	private int[] colors = new int[] { R.drawable.listrowodd, R.drawable.listroweven };

	public FoodAdapter(Activity activity, ArrayList<ObjFood> listFood) {
		this.listFood = listFood;
		this.mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
	}

	public final int getCount() {
		if (listFood != null) {
			return listFood.size();
		} else {
			return 0;
		}
	}

	/**
	 * Returns the position itself, not the ObjFood, so callers that need the item must index the
	 * list themselves.
	 */
	public final Object getItem(int i) {
		return i;
	}

	public final long getItemId(int i) {
		return i;
	}

	public final View getView(int position, View v, ViewGroup vg) {
		View view = v;
		// A null convertView means a fresh row: it is inflated, its text views are looked up once
		// and stored in the tag. A recycled row reads them back from the tag instead.
		if (view == null) {
			view = mInflater.inflate(R.layout.foodlistitem_row,
					null);

			mViewHolder = new ViewHolder();
			mViewHolder.txtTitle = (TextView) view
					.findViewById(R.id.txtTitle_FoodItem);
			mViewHolder.txtDescription = (TextView) view
					.findViewById(R.id.txtDescription_FoodItem);

			view.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		if (listFood != null) {
			ObjFood food = listFood
					.get(position);
			mViewHolder.txtTitle.setText(food.getName());
			mViewHolder.txtDescription.setText(food.getDescrip());
		}
		// Change background color
		int colorPos = position % colors.length;
		// position % 2 selects listrowodd for positions 0, 2, 4 and listroweven for 1, 3, 5; for
		// example, position 3 gives index 1.
		view.setBackgroundDrawable(mActivity.getResources().getDrawable(colors[colorPos]));
		return view;
	}

	final class ViewHolder {
		TextView txtTitle;
		TextView txtDescription;
	}

}
