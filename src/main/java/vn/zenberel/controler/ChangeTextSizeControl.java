/*
 * Runs a slide-up panel whose two buttons ask for a larger or smaller text size, opened and closed
 * by a ToggleButton passed in by the caller. The constructor loads two animations and makes this
 * object their listener, then finds the panel views and wires the click handlers. A toggle click
 * calls the ControlPanelManager, starts show or hide depending on the toggle's checked state, then
 * notifies the ReadyListener. The animation callbacks, not show and hide, update isShowing and
 * enable or disable the buttons, and the end of the slide-down removes the panel from layout.
 */
package vn.zenberel.controler;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import vn.zenberel.extra.R;
import vn.zenberel.extra.controlpanel.ControlPanelManager;

public final class ChangeTextSizeControl implements Animation.AnimationListener {

	private Button btnAdd, btnSub;
	private LinearLayout llPanel;
	private ToggleButton tbShow;
	private ControlPanelManager controlPanelManager;
	/**
	 * Every click handler calls this listener directly, so the caller must pass a non-null one.
	 */
	private ReadyListener readyListener;

	public interface ReadyListener {
		public void onTBActionListener();

		public void onAdd();

		public void onSub();
	}

	public ChangeTextSizeControl(Activity mActivity, ControlPanelManager controlPanelManager, ReadyListener readyListener, ToggleButton tbShow) {
		this.readyListener = readyListener;
		this.controlPanelManager = controlPanelManager;
		// This object listens to both animations, so the state changes below run from the
		// animation callbacks.
		if (tabUp == null) {
			tabUp = AnimationUtils.loadAnimation(mActivity, R.anim.tabup);
			tabDown = AnimationUtils.loadAnimation(mActivity, R.anim.tabdown);
			tabUp.setAnimationListener(this);
			tabDown.setAnimationListener(this);
		}

		// The activity must already have its content view set, because findViewById returns null
		// otherwise and the setOnClickListener calls below would fail.
		btnAdd = (Button) mActivity.findViewById(vn.bradadex.application24.R.id.btnAddSize_ContentActivity);
		btnSub = (Button) mActivity.findViewById(vn.bradadex.application24.R.id.btnSubSize_ContentActivity);
		llPanel = (LinearLayout) mActivity.findViewById(vn.bradadex.application24.R.id.llPanelTextSize_ContentActivity);

		this.tbShow = tbShow;
		tbShow.setOnClickListener(new TBActionListener());
		btnAdd.setOnClickListener(new AddSizeListener());
		btnSub.setOnClickListener(new SubSizeListener());
	}

	/**
	 * This is set when an animation starts rather than when it ends, so during a slide it already
	 * holds the state the panel is moving to.
	 */
	private boolean isShowing = false;

	public final boolean iShowing() {
		return isShowing;
	}

	/**
	 * The panel is made visible before animating so the slide-up can be seen; the buttons are
	 * enabled in onAnimationStart.
	 */
	public final void show() {
		llPanel.setVisibility(View.VISIBLE);
		llPanel.startAnimation(tabUp);
	}

	public final void hide() {
		// The panel stays visible while sliding down and is set GONE only when tabDown ends.
		llPanel.startAnimation(tabDown);
	}

	private Animation tabUp, tabDown;

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The identity check tells which of the two loaded animations finished; the end of tabUp
		// needs no action.
		if (animation == tabDown) {
			llPanel.setVisibility(View.GONE);
			btnAdd.setEnabled(false);
			btnSub.setEnabled(false);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {
		if (animation == tabUp) {
			btnAdd.setEnabled(true);
			btnSub.setEnabled(true);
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
			// ToggleButton flips its checked state before calling the click listener, so checked
			// here means the user asked to open the panel.
			if (tbShow.isChecked()) {
				show();
			} else {
				hide();
			}
			// The listener is notified after show or hide has been started, not after the
			// animation finishes.
			readyListener.onTBActionListener();
		}
	}

	private final class SubSizeListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			readyListener.onSub();
		}
	}

	private final class AddSizeListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			readyListener.onAdd();
		}
	}

}
