/*
 * ListView adapter that shows each ObjLession as a row. Each row has the trimmed title, a
 * description line built from the category and the update date, and, only in the cooking app
 * group, an icon. Rows are recycled through a ViewHolder kept in the view's tag. Backgrounds
 * alternate between two drawables by position, and a null list is shown as empty.
 */
package vn.zenberel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.bradadex.application24.R;
import vn.zenberel.extra.imgloader.InitImageLoader;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;

public final class LessionsAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Activity mActivity;
	private ArrayList<ObjLession> arrLessions;

	private ViewHolder mViewHolder;
	private int[] colors = new int[] { R.drawable.listrowodd, R.drawable.listroweven };

	public LessionsAdapter(Activity activity, ArrayList<ObjLession> lessions) {
		this.arrLessions = lessions;
		this.mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
	}

	public final int getCount() {
		if (arrLessions != null) {
			return arrLessions.size();
		} else {
			return 0;
		}
	}

	public final Object getItem(int i) {
		return i;
	}

	public final long getItemId(int i) {
		return i;
	}

	public final View getView(int position, View v, ViewGroup vg) {
		View view = v;
		if (view == null) {
			view = mInflater.inflate(R.layout.lession_item,
					null);

			mViewHolder = new ViewHolder();
			mViewHolder.txtTitle = (TextView) view
					.findViewById(R.id.txtTitle_LessionItem);
			mViewHolder.txtDescription = (TextView) view
					.findViewById(R.id.txtDescription_LessionItem);
			mViewHolder.imgIcon = (ImageView) view
					.findViewById(R.id.imgIcon_LessionItem);

			view.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		if (arrLessions != null) {
			ObjLession lession = arrLessions
					.get(position);
			mViewHolder.txtTitle.setText(lession.getTitle().trim());

			String folderPath = "";

			// matches tests the entire package name against the pattern, so a longer name such as
			// vn.bradadex.application10 fails it and gets the category label.
			if (mActivity.getPackageName().matches(
					"vn.bradadex.application1")) {
				folderPath = mActivity.getString(R.string.singer);
			}
			else {
				folderPath = mActivity.getString(R.string.category);
			}

			// Produces "<label>: <category>,  <update label>: <date>", with two spaces after the
			// comma.
			folderPath += ": "
					+ lession.getCategory()
					+ ",  ";

			folderPath += mActivity.getString(R.string.update) + ": "
					+ lession.getDate();

			mViewHolder.txtDescription.setText(folderPath);
			// A new loader is created each time a row is bound.
			InitImageLoader imgLoader = new InitImageLoader(
					mActivity);
			// Outside the cooking group the icon view is never touched here, so it keeps whatever
			// the inflated layout or the recycled row last set.
			if (Common.APP_GROUP == Common.APP_GROUP_COOKING) {
				// A null or empty image name falls back to food_default. Otherwise the URL is
				// APP_URL + "/images/" + name; for example, the name "a.jpg" gives
				// APP_URL/images/a.jpg.
				if (lession.getImage_Download() != null
						&& !lession.getImage_Download().equals("")) {
					String imgUrl = Common.APP_URL + "/images/"
							+ lession.getImage_Download();
					mViewHolder.imgIcon.setVisibility(View.VISIBLE);
					imgLoader.init(mActivity,
							mViewHolder.imgIcon, imgUrl);
				} else {
					mViewHolder.imgIcon.setVisibility(View.VISIBLE);
					mViewHolder.imgIcon
							.setImageResource(R.drawable.food_default);
				}

			}
			
		}
		// Change background color
		int colorPos = position % colors.length;
		// Uses the same alternation as position % 2: even positions get listrowodd, odd positions
		// get listroweven.
		view.setBackgroundResource(colors[colorPos]);
		return view;
	}

	final class ViewHolder {
		TextView txtTitle;
		TextView txtDescription;
		ImageView imgIcon;
	}

}
