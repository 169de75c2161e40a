/*
 * Animates a translation bar in and out according to a search toggle, and enables or disables its
 * input controls as the animations start and end. eventOnBtnSearch picks the animation, while the
 * AnimationListener callbacks change visibility and enabled state, telling the two animations
 * apart by identity.
 */
package vn.zenberel.english;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import vn.zenberel.extra.R;

public final class EventSearchButton implements Animation.AnimationListener {

	private Context mContext = null;
	private LinearLayout llTrans = null;
	private ToggleButton tbSearch = null;
	private Button btnTranslate = null;
	private EditText edtWords = null;
	private Button btnVoice = null;
	
	
	private Animation tabup;
	private Animation tabdown;
	private Animation tabsearchshow;

	public EventSearchButton(Context context,
			LinearLayout llt, ToggleButton tbsearch,
			Button btntrans, Button btnvoice, EditText edt) {
		this.mContext = context;
		this.llTrans = llt;
		this.tbSearch = tbsearch;
		this.btnTranslate = btntrans;
		this.edtWords = edt;
		this.btnVoice = btnvoice;
	}

	public void eventOnBtnSearch() {
		if (tbSearch.getVisibility() == View.VISIBLE) {
			// The animations are loaded once, on the first call; tabsearchshow is loaded with
			// them, so it exists by the time tabup ends.
			if (this.tabup == null) {
				this.tabup = AnimationUtils.loadAnimation(mContext, R.anim.tabup);
				this.tabdown = AnimationUtils.loadAnimation(mContext, R.anim.tabdown);
				this.tabsearchshow = AnimationUtils.loadAnimation(mContext, vn.bradadex.application24.R.anim.show);
				this.tabup.setAnimationListener(this);
				this.tabdown.setAnimationListener(this);
			}

			// Checked shows the bar with tabup and unchecked hides it with tabdown; nothing runs
			// while the toggle is not visible.
			if (tbSearch.isChecked()) {
				llTrans.startAnimation(tabup);
			} else {
				llTrans.startAnimation(tabdown);
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Views are hidden only when tabdown ends; the end of tabup animates in the translate
		// button and enables it and the voice button again.
		if (animation == this.tabdown) {
			llTrans.setVisibility(View.GONE);
			edtWords.setVisibility(View.GONE);
			btnTranslate.setVisibility(View.GONE);
		} else if (animation == tabup) {
			btnTranslate.startAnimation(tabsearchshow);
			btnTranslate.setVisibility(View.VISIBLE);
			btnTranslate.setEnabled(true);
			btnVoice.setEnabled(true);

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Inputs are disabled while the bar hides, and the bar and field are made visible before
		// tabup plays, so the animation can be seen.
		if (animation == this.tabdown) {
			edtWords.setEnabled(false);
			btnVoice.setEnabled(false);
			btnTranslate.setEnabled(false);
		}
		if (animation == tabup) {
			btnTranslate.setVisibility(View.GONE);
			llTrans.setVisibility(View.VISIBLE);
			edtWords.setVisibility(View.VISIBLE);
			edtWords.setEnabled(true);
		}
	}
}
