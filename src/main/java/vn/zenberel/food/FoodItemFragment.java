/*
 * Shows the detail page for a food, which is the second pager page. When its view is built, it
 * sets FoodListFragment's static row-press callback to write the pressed row's name and
 * description into two text views. It also fills its own popup spinner off the UI thread with an
 * "all" entry followed by ten sample strings. Because the callback is static, only the most
 * recently created detail view receives row presses.
 */
package vn.zenberel.food;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import vn.bradadex.application24.R;
import vn.zenberel.extra.customview.PopupSpinnerView;

public final class FoodItemFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Creates the fragment and stores the given title in its arguments under the key "title".
	 */
	public static Fragment newInstance(String title) {
		FoodItemFragment mFragment = new FoodItemFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		mFragment.setArguments(args);

		return mFragment;

	}

	Activity mActivity;
	ListView lvLession;
	PopupSpinnerView psvLessionForFood;
	ArrayList<String> arrLesstion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The activity is kept so that the background thread can post to its UI thread and the
		// toast has a context.
		mActivity = getActivity();

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fooditem_fragment, null);

		getArguments().getString("title");

		psvLessionForFood = (PopupSpinnerView) root
				.findViewById(R.id.psvLesstionForFood_FoodItem);
		psvLessionForFood.setOnItemClickListener(this);
		arrLesstion = new ArrayList<String>();

		// Declared final so the anonymous callback below can capture the two views.
		final TextView tvwTitle = (TextView) root.findViewById(R.id.tvwTitle_FoodItem);
		final TextView tvwDescrip = (TextView) root.findViewById(R.id.tvwDescrip_FoodItem);
		
		// Replaces any earlier callback, so a row press updates this view's title and description.
		FoodListFragment.readyListener = new FoodListFragment.ReadyListener() {
			@Override
			public void onRowPress(String title, String desctip) {
				tvwTitle.setText(title);
				tvwDescrip.setText(desctip);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				arrLesstion.clear();
				// The first entry is the localized "all" string, followed by "String 0" to "String
				// 9", giving 11 entries.
				arrLesstion.add(0, getString(R.string.all));

				for (int i = 0; i < 10; i++) {
					arrLesstion.add("String " + i);
				}

				// The popup is updated on the UI thread, and lvLession is set there, so item
				// clicks only match after this runs.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						psvLessionForFood.setItems(arrLesstion);
						lvLession = psvLessionForFood.getLv();

					}
				});
			}
		}).start();

		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only taps in the popup's list show a toast with the tapped position.
		if (parent == lvLession) {
			Toast.makeText(mActivity, "index " + position, Toast.LENGTH_LONG)
					.show();
		}

	}
}
