/*
 * Lays out one tab view per adapter entry in a horizontal row, widening the tabs to fill the width
 * when they fit. It scrolls itself so the selected tab sits in the middle. Once registered as a
 * ViewPager listener, onPageScrolled gives the page and swipe fraction that slide the indicator
 * between tabs, and onPageSelected recolours the tabs and recentres. currentPos is the selected
 * tab; scrollPos and scrollOffset describe the swipe in progress and are reset whenever the
 * selection changes.
 */
package vn.zenberel.extra.discuss;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.zenberel.extra.R;

/**
 * Title strip of a ViewPager: the adapter's tabs in a row, scrolled so the selected tab is
 * centred, with a bottom bar and an indicator under the selected tab that follows the swipe.
 */
public class SwipeyTabs extends ViewGroup implements ViewPager.OnPageChangeListener {
	private final int textColor;
	private final int textColorSelected;
	private final int bottomBarHeight;
	private final int indicatorHeight;
	private final Paint paint = new Paint();
	private final int bottomBarColor;
	private int currentPos;
	private int scrollPos;
	private float scrollOffset;

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeyTabs);
		bottomBarColor = a.getColor(R.styleable.SwipeyTabs_bottomBarColor, 0xff96aa39);
		bottomBarHeight = a.getDimensionPixelSize(R.styleable.SwipeyTabs_bottomBarHeight,
				(int) (2 * density));
		indicatorHeight = a.getDimensionPixelSize(R.styleable.SwipeyTabs_tabIndicatorHeight,
				(int) (4 * density));
		textColor = a.getColor(R.styleable.SwipeyTabs_textcolor, Color.GRAY);
		textColorSelected = a.getColor(R.styleable.SwipeyTabs_textcolorSelected, Color.WHITE);
		a.recycle();
	}

	/**
	 * Builds the tabs anew from the adapter.
	 */
	public void setAdapter(SwipeyTabsAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getTab(i, this));
		}
		// Keeps the old selection when it still exists, otherwise the last tab. With no tabs, the
		// -1 becomes 0 in setCurrentItem, and drawing skips the indicator.
		setCurrentItem(Math.min(currentPos, getChildCount() - 1));
	}

	public void setCurrentItem(int position) {
		currentPos = Math.max(position, 0);
		scrollPos = currentPos;
		scrollOffset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			if (tab instanceof TextView) {
				((TextView) tab).setTextColor(i == currentPos ? textColorSelected : textColor);
			}
		}
		centre();
		invalidate();
	}

	private void centre() {
		// Before the first layout the width is 0 and tab positions are unknown, so centring waits
		// for onLayout.
		if (currentPos >= getChildCount() || getWidth() == 0) {
			return;
		}
		View tab = getChildAt(currentPos);
		View last = getChildAt(getChildCount() - 1);
		int max = Math.max(0, last.getRight() - getWidth());
		// Example: width 480, a tab at left 400 with width 100, and the last tab ending at 900.
		// Then x = 450 - 240 = 210 and max = 420, so the strip scrolls by 210. The clamp stops the
		// scroll at either end.
		int x = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
		scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The tabs leave room below them for the taller of the bottom bar and the indicator.
		int bar = Math.max(bottomBarHeight, indicatorHeight);
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - bar),
						MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int count = getChildCount();
		int width = 0;
		int height = 0;
		for (int i = 0; i < count; i++) {
			View tab = getChildAt(i);
			tab.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			width += tab.getMeasuredWidth();
			height = Math.max(height, tab.getMeasuredHeight());
		}
		// Tabs that fit share the spare width.
		int available = MeasureSpec.getSize(widthMeasureSpec);
		if (count > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& width < available) {
			// Example: 480 available and tabs of 100, 120 and 140 give each tab 40 more. The
			// remainder of the division stays unused at the right.
			int extra = (available - width) / count;
			for (int i = 0; i < count; i++) {
				View tab = getChildAt(i);
				tab.measure(MeasureSpec.makeMeasureSpec(tab.getMeasuredWidth() + extra,
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			width = available;
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + bar, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			tab.layout(x, 0, x + tab.getMeasuredWidth(), tab.getMeasuredHeight());
			x += tab.getMeasuredWidth();
		}
		centre();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int bottom = getHeight();
		paint.setColor(bottomBarColor);
		// The bar is drawn from the scroll offset, so it spans the visible width wherever the
		// strip has scrolled.
		canvas.drawRect(getScrollX(), bottom - bottomBarHeight, getScrollX() + getWidth(), bottom,
				paint);
		if (scrollPos < getChildCount()) {
			View tab = getChildAt(scrollPos);
			float left = tab.getLeft();
			float right = tab.getRight();
			if (scrollOffset > 0 && scrollPos + 1 < getChildCount()) {
				View next = getChildAt(scrollPos + 1);
				// Moves both edges toward the next tab by the swipe fraction. A tab from 0 to 100
				// and a next tab from 100 to 250, at offset 0.5, give an indicator from 50 to 175.
				left += (next.getLeft() - left) * scrollOffset;
				right += (next.getRight() - right) * scrollOffset;
			}
			paint.setColor(textColorSelected);
			// Drawn after the bar, so the indicator covers the bar under the selected tab.
			canvas.drawRect(left, bottom - indicatorHeight, right, bottom, paint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scrollPos = position;
		scrollOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
