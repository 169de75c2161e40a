/*
 * Builds a vertical popup menu. The constructor inflates the layout and the window once, each
 * addActionItem call appends one row in call order, and show measures the whole list, picks the
 * side of the anchor with more room, shrinks the scroller when the list is too tall, then places
 * the window and its arrow. The listener is read at click time, so it may be set before or after
 * the items are added.
 */
package vn.zenberel.extra.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import vn.zenberel.extra.R;

/**
 * Popup menu of ActionItems shown next to an anchor view, with an arrow pointing at it: below the
 * anchor, or above it when there is more room there. A click on an item is passed to the listener
 * with the item's action id; the popup then closes unless the item is sticky.
 */
public class QuickAction {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final View mRootView;
	private final ViewGroup mTrack;
	private final View mScroller;
	private final PopupWindow mWindow;
	private OnActionItemClickListener mListener;

	public interface OnActionItemClickListener {
		void onItemClick(int actionId);
	}

	public QuickAction(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(R.layout.popup_vertical, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mScroller = mRootView.findViewById(R.id.scroller);
		// The last argument makes the window focusable, so while it is shown it takes key events
		// such as back.
		mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// PopupWindow closes on outside touches only when it has a background drawable, so a
		// transparent one is set.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	/**
	 * Adds a row; an icon or title id of -1 or 0 means none.
	 */
	public void addActionItem(final ActionItem action) {
		// Inflating against mTrack without attaching gives the row layout params of the track's
		// type; addView below attaches it.
		View item = mInflater.inflate(R.layout.action_item_vertical, mTrack, false);
		ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
		TextView title = (TextView) item.findViewById(R.id.tv_title);
		if (action.getIcon() > 0) {
			icon.setImageResource(action.getIcon());
		} else {
			icon.setVisibility(View.GONE);
		}
		if (action.getTitle() > 0) {
			title.setText(action.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}
		item.setClickable(true);
		item.setFocusable(true);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dismiss; with no listener, a click still closes a
				// non-sticky popup.
				if (mListener != null) {
					mListener.onItemClick(action.getActionId());
				}
				if (!action.isSticky()) {
					mWindow.dismiss();
				}
			}
		});
		mTrack.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int anchorTop = location[1];
		int anchorBottom = anchorTop + anchor.getHeight();
		int anchorCentreX = location[0] + anchor.getWidth() / 2;

		// Resets the scroller to its natural height first, so a shrink left by an earlier show
		// does not cap this measurement.
		mScroller.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mRootView.measure(unspecified, unspecified);
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		int spaceAbove = anchorTop;
		int spaceBelow = dm.heightPixels - anchorBottom;
		// Ties go below: the popup opens on top only when strictly more room lies above. E.g.
		// screen 1920 high, anchor from 1500 to 1600: 1500 above against 320 below, so on top.
		boolean onTop = spaceAbove > spaceBelow;
		int room = onTop ? spaceAbove : spaceBelow;
		if (rootHeight > room) {
			// Too tall: the list scrolls.
			mScroller.getLayoutParams().height = Math.max(0, mScroller.getMeasuredHeight()
					- (rootHeight - room));
			rootHeight = room;
		}
		// Centres the popup on the anchor, then clamps it to the screen: centre 1000, width 400
		// and screen width 1080 turn 800 into min(800, 680) = 680.
		int x = Math.max(0, Math.min(anchorCentreX - rootWidth / 2, dm.widthPixels - rootWidth));
		// Uses the capped height, so a list cut to fit the room above starts at y 0.
		int y = onTop ? anchorTop - rootHeight : anchorBottom;

		View arrow = mRootView.findViewById(onTop ? R.id.arrow_down : R.id.arrow_up);
		View other = mRootView.findViewById(onTop ? R.id.arrow_up : R.id.arrow_down);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// Moves the arrow so that its centre lines up with the anchor's centre, counted from the
		// popup's left edge.
		params.leftMargin = anchorCentreX - x - arrow.getMeasuredWidth() / 2;
		arrow.setVisibility(View.VISIBLE);
		// INVISIBLE, not GONE, keeps the unused arrow's space, so the height measured above still
		// matches the layout.
		other.setVisibility(View.INVISIBLE);

		mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
				: R.style.Animations_PopDownMenu_Center);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
