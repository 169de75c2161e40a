/*
 * Shows the list page, the first pager page, filled with 20 sample foods drawn by FoodAdapter with
 * a slide-in layout animation. Pressing a row adds the detail fragment to FoodActivity's static
 * page list if only the list page is there. It then switches the activity's pager to page 1 and
 * passes the row's name and description to the static readyListener, which the detail fragment
 * sets.
 */
package vn.zenberel.food;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import vn.bradadex.application24.R;
import vn.zenberel.adapter.FoodAdapter;
import vn.zenberel.obj.ObjFood;

public final class FoodListFragment extends Fragment {

	private FoodAdapter adapterItems;
	private ArrayList<ObjFood> listItem;
	private FoodListFragment mFragment;
	private Activity mActivity;
	private ListView listView;
	/**
	 * Static and package-private so FoodItemFragment can install its callback, and the row handler
	 * calls whichever callback was set last.
	 */
	static ReadyListener readyListener;

	/**
	 * Instance method that builds a new fragment with the title stored under "title"; it also
	 * keeps that new fragment in the calling instance's mFragment.
	 */
	public Fragment newInstance(String title) {
		mFragment = new FoodListFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		mFragment.setArguments(args);

		return mFragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = getActivity();
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.foodlistitem_fragment, null);

		getArguments().getString("title");

		listItem = new ArrayList<ObjFood>();
		// Builds ids 0 to 19 with names "name 0" to "name 19" and descriptions "descrip0" to
		// "descrip19", which have no space before the number.
		for (int i = 0; i < 20; i++) {
			listItem.add(new ObjFood(i, "name " + i, "descrip" + i));
		}

		listView = (ListView) root.findViewById(R.id.listView1);

		adapterItems = new FoodAdapter(mActivity, listItem);

		listView.setAdapter(adapterItems);
		listView.setOnItemClickListener(new RowPressListener());

		Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.transcale_left);
		// A delay of 0.2 starts each row's animation 20% of the animation's duration after the row
		// before it.
		LayoutAnimationController controller = new LayoutAnimationController(animation, 0.2f);
		listView.setLayoutAnimation(controller);

		return root;
	}

	// notified with the pressed row's name and description
	public interface ReadyListener {
		public void onRowPress(String title, String desctip);
	}

	private final class RowPressListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// A size of 1 means only the list page exists, so the detail page is added once; later
			// presses see size 2 and reuse it.
			if (FoodActivity.listFragment.size() == 1) {
				FoodActivity.listFragment.add(FoodItemFragment.newInstance("ItemFragment"));
			}
			FoodActivity.mViewPager.setCurrentItem(1);
			// position indexes listItem directly because the adapter was built from this same
			// list.
			ObjFood obj = listItem.get(position);
			readyListener.onRowPress(obj.getName(), obj.getDescrip());
		}
	}
}
