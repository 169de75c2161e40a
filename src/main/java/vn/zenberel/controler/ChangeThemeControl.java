/*
 * Runs a slide-up panel holding a grid of theme thumbnails, opened and closed by a ToggleButton,
 * with the same animation-driven show and hide flow as the text size panel. The grid's adapter
 * reads the static theme list on ContentActivityGrammar directly and keeps no copy. Tapping a
 * thumbnail saves that theme's id under "key_theme", marks only that theme as checked in the
 * shared list, redraws the grid and hands the theme's text and background colors to the
 * ReadyListener. isShowing changes when an animation starts, while visibility and the grid's
 * enabled state are cleared only when the slide-down ends.
 */
package vn.zenberel.controler;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import vn.zenberel.english.ContentActivityGrammar;
import vn.zenberel.extra.R;
import vn.zenberel.extra.controlpanel.ControlPanelManager;
import vn.zenberel.obj.ObjTheme;
import vn.zenberel.utils.SharePref;

public final class ChangeThemeControl implements Animation.AnimationListener {

	private LinearLayout llPanel;
	private GridView gridView;
	private ToggleButton tbShow;
	private ControlPanelManager controlPanelManager;
	private Activity mActivity;
	private ReadyListener readyListener;
	/**
	 * Created once in the constructor; the thumbnail click handler also uses this field to refresh
	 * the grid.
	 */
	private ItemsAdapter adapter;

	public interface ReadyListener {
		public void onTBActionListener();

		public void onItemClick(int textColor, int bgColor);
	}

	public ChangeThemeControl(Activity mActivity, ControlPanelManager controlPanelManager, ReadyListener readyListener, ToggleButton tbShow) {
		this.mActivity = mActivity;
		this.readyListener = readyListener;
		this.controlPanelManager = controlPanelManager;
		if (tabUp == null) {
			tabUp = AnimationUtils.loadAnimation(mActivity, R.anim.tabup);
			tabDown = AnimationUtils.loadAnimation(mActivity, R.anim.tabdown);
			tabUp.setAnimationListener(this);
			tabDown.setAnimationListener(this);
		}

		gridView = (GridView) this.mActivity.findViewById(vn.bradadex.application24.R.id.grdTheme_ContentActivity);
		adapter = new ItemsAdapter();
		// Rows are built from listTheme whenever the grid lays out, so the list must be filled
		// before the panel is shown.
		gridView.setAdapter(adapter);

		llPanel = (LinearLayout) mActivity.findViewById(vn.bradadex.application24.R.id.llPanelTheme_ContentActivity);
		this.tbShow = tbShow;
		tbShow.setOnClickListener(new TBActionListener());
	}

	private boolean isShowing = false;

	public final boolean iShowing() {
		return isShowing;
	}

	/**
	 * The grid is made visible and enabled again here because the end of the slide-down sets it
	 * GONE and disables it.
	 */
	public final void show() {
		llPanel.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.VISIBLE);
		gridView.setEnabled(true);
		llPanel.startAnimation(tabUp);
	}

	public final void hide() {
		llPanel.startAnimation(tabDown);
	}

	private Animation tabUp, tabDown;

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (animation == tabDown) {
			llPanel.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			gridView.setEnabled(false);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {
		// The identity checks tell the two animations apart; the start of tabDown marks the panel
		// hidden even while it is still sliding.
		if (animation == tabUp) {
			isShowing = true;
		}

		if (animation == tabDown) {
			isShowing = false;
		}
	}

	private final class TBActionListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			controlPanelManager.effectOnclick(v);
			// The toggle has already flipped by the time onClick runs, so checked means open.
			if (tbShow.isChecked()) {
				show();
			} else {
				hide();
			}
			readyListener.onTBActionListener();
		}
	}

	public final class ItemsAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		/**
		 * This holder field is shared by every getView call and is reassigned at the start of each
		 * one; the click handler captures the row's theme, not the holder.
		 */
		private ViewHolder mViewHolder;

		public ItemsAdapter() {
			mInflater = LayoutInflater.from(mActivity);
		}

		@Override
		public final int getCount() {
			// The count follows the shared list, so an empty list gives an empty grid, and changes
			// show after notifyDataSetChanged.
			return ContentActivityGrammar.listTheme.size();
		}

		@Override
		public final Object getItem(int position) {
			// getView reads each theme by position from listTheme, so nothing here is used to bind
			// rows.
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no recycled view; its holder is stored as the
			// tag so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(vn.bradadex.application24.R.layout.theme_row, null);
				mViewHolder = new ViewHolder();

				mViewHolder.imgItem = (ImageView) convertView.findViewById(vn.bradadex.application24.R.id.imgSelect_ThemeRow);
				mViewHolder.cbCheckBox = (CheckBox) convertView.findViewById(vn.bradadex.application24.R.id.cbChecked_ThemeRow);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Each bind sets both the checkbox and the thumbnail, since a recycled row may still
			// show another theme's state.
			final ObjTheme item = ContentActivityGrammar.listTheme.get(position);
			mViewHolder.cbCheckBox.setChecked(item.isChecked());
			mViewHolder.imgItem.setBackgroundResource(item.getThumbImage());

			// A new handler is attached on every bind and captures this position's theme.
			mViewHolder.imgItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// The choice is saved before the list is updated, so the stored id matches the
					// theme that ends up checked.
					new SharePref(mActivity).set("key_theme", item.getId());
					// only the selected theme stays checked
					for (ObjTheme i : ContentActivityGrammar.listTheme) {
						if (i.equals(item)) {
							i.setChecked(true);
						} else {
							i.setChecked(false);
						}
					}
					// Redraws the grid so every checkbox reflects the new single selection.
					adapter.notifyDataSetChanged();
					readyListener.onItemClick(item.getTextColor(), item.getBgColor());
				}
			});

			return convertView;
		}

		final class ViewHolder {
			ImageView imgItem;
			CheckBox cbCheckBox;
		}
	}
}
