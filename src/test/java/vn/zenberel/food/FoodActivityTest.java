/*
 * Tests the food catalogue screen, opened by intent after the app has started. It checks the ad
 * banner, the 20-item list and pressing one item, which moves the static pager to the detail page.
 * It then picks a region from the popup spinner. Finally, two Back presses return to the list and
 * then finish the screen.
 */
package vn.zenberel.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.bradadex.application24.R;
import vn.zenberel.Phone;
import vn.zenberel.extra.customview.PopupSpinnerView;

/** O07: the food catalogue, opened from an intent after the app has started. */
@RunWith(RobolectricTestRunner.class)
public class FoodActivityTest {

	@Test
	public void catalogueShowsThePressedFoodAndTheRegionPicked() {
		Phone.setUp();
		// Phone.launch() starts the app first, and its main screen serves as the context for the
		// food intent.
		Activity food = Phone.open(new Intent(Phone.launch(), FoodActivity.class));
		ViewGroup ads = (ViewGroup) food.findViewById(R.id.lnlAds_FoodActivity);
		// The first child of the ads area is the banner view, whose text is "Ad" in these tests.
		assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());

		ListView foods = (ListView) food.findViewById(R.id.listView1);
		assertEquals(20, foods.getCount());
		// Pressing position 5 fills the detail page with item 5, shown as "name 5" and "descrip5".
		foods.performItemClick(null, 5, 5);
		Phone.settle();
		// mViewPager is static, so it is read from the class rather than the screen; page 1 is the
		// detail page.
		assertEquals(1, FoodActivity.mViewPager.getCurrentItem());
		assertEquals("name 5", text(food, R.id.tvwTitle_FoodItem));
		assertEquals("descrip5", text(food, R.id.tvwDescrip_FoodItem));

		PopupSpinnerView regions = (PopupSpinnerView) food.findViewById(R.id.psvCategoryFood_FoodActivity);
		regions.performClick();
		// Picking index 2 sets the spinner's text to that region and shows a toast naming the
		// index.
		regions.getLv().performItemClick(null, 2, 2);
		assertEquals("Mien Trung", regions.getText().toString());
		assertEquals("index 2", ShadowToast.getTextOfLatestToast());

		food.findViewById(R.id.btnBack_FoodActivity).performClick();
		// The first Back press returns from the detail page to the list page instead of closing.
		assertEquals(0, FoodActivity.mViewPager.getCurrentItem());
		food.findViewById(R.id.btnBack_FoodActivity).performClick();
		// The second Back press, made on the list page, finishes the screen.
		assertTrue(food.isFinishing());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
