/*
 * Builds a confirmation dialog from string and drawable resource IDs. A value of -1 picks a
 * default icon or OK label, and -2 in a button label hides that button. The constructors only
 * store the IDs. onCreate inflates the layout, fills in the texts, fades the icon and wires the
 * buttons. The OK button runs the caller's callback and then dismisses, while the negative and
 * close buttons only dismiss. The negative button is always hidden, because both constructors set
 * its label to -2.
 */
package vn.zenberel.extra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.zenberel.extra.R;

public final class ConfirmDialog extends Dialog {
	public interface ReadyListener {
		public void onOk ();
	}
	
	private ReadyListener readyListener;
	/**
	 * These are resource IDs, not literal values. A button label of -2 makes onCreate hide that
	 * button.
	 */
	private int title, content, icon, nameBtnOk, nameBtnNo;
	private Boolean isShowClose;
	private Animation alphaIcon;
	private Activity mActivity;
	private Boolean isContentLeft = false;
	/**
	 * When non-null and non-empty, onCreate shows this string instead of the content resource ID.
	 */
	private String contentStr;
	
	public ConfirmDialog (Activity macti, ReadyListener readyListener, int title,
			int content, int icon, int nameBtnOk, Boolean isShowClose) {
		super(macti, R.style.DialogTheme);
		mActivity = macti;
		this.readyListener = readyListener;
		this.title = title;
		this.content = content;
		this.isShowClose = isShowClose;
		// A value of -1 selects the default question icon. Any other value is used as a drawable
		// ID as given.
		if (icon == -1) {
			this.icon = R.drawable.ico_question;
		} else {
			this.icon = icon;
		}
		if (nameBtnOk == -1) {
			this.nameBtnOk = R.string.ok;
		} else {
			this.nameBtnOk = nameBtnOk;
		}
		// Setting this to -2 makes onCreate hide the negative button.
		this.nameBtnNo = -2;
	}

	public ConfirmDialog (Activity macti, ReadyListener readyListener, int title,
			int content, int icon, int nameBtnOk, Boolean isShowClose, Boolean isContentLeft) {
		super(macti, R.style.DialogTheme);
		mActivity = macti;
		this.readyListener = readyListener;
		this.title = title;
		this.content = content;
		this.isShowClose = isShowClose;
		if (icon == -1) {
			this.icon = R.drawable.ico_question;
		} else {
			this.icon = icon;
		}
		if (nameBtnOk == -1) {
			this.nameBtnOk = R.string.ok;
		} else {
			this.nameBtnOk = nameBtnOk;
		}
		this.nameBtnNo = -2;
		// This is the only difference from the first constructor. When true, onCreate left-aligns
		// the content text.
		this.isContentLeft = isContentLeft;
	}
		
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmdialog);
		
		// The animation is loaded on each onCreate and started on the icon further down.
		alphaIcon = AnimationUtils.loadAnimation (mActivity, R.anim.alpha40);
				
		TextView tvcontent = (TextView) findViewById (R.id.dialog_content);
		TextView tvTitle = (TextView) findViewById (R.id.dialog_title);
		ImageView imgIcon = (ImageView) findViewById (R.id.dialog_icon);
		
		Button btnOk = (Button) findViewById (R.id.dialog_positive);
		Button btnNo = (Button) findViewById (R.id.dialog_negative);
		Button btnClose = (Button) findViewById (R.id.dialog_close);
		
		tvTitle.setText (title);
		// An explicit string wins over the resource ID. For example, if contentStr is null or "",
		// the content ID is shown.
		if (contentStr != null && !contentStr.equals("")) {
			tvcontent.setText (contentStr);
		} else {
			tvcontent.setText (content);
		}
		
		imgIcon.setImageResource (icon);
		if (isContentLeft ) {
			tvcontent.setGravity(Gravity.LEFT);
		}
		
		imgIcon.startAnimation (alphaIcon);
		
		// The label can only be -2 here if the caller passed -2, because -1 was already replaced
		// by R.string.ok. Passing -2 leaves only the close button, and only when isShowClose is
		// true.
		if (nameBtnOk == -2) {
			btnOk.setVisibility (View.GONE);
		} else {
			btnOk.setText (nameBtnOk);
			btnOk.setOnClickListener (new OKListener ());
		}
		
		if (nameBtnNo == -2) {
			btnNo.setVisibility (View.GONE);
		} else {
			btnNo.setText (nameBtnNo);
			btnNo.setOnClickListener (new NOListener ());
		}
		// isShowClose is a Boolean, so a null value throws on unboxing here.
		if (isShowClose) { 
			btnClose.setOnClickListener (new CloseListener ());
		} else {
			btnClose.setVisibility (View.GONE);
		}
		
	}
	
	private final class OKListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			// The callback runs before dismiss, so the dialog is still showing while onOk
			// executes.
			readyListener.onOk ();
			dismiss ();
		}		
	}

	private final class CloseListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			dismiss ();
		}		
	}

	private final class NOListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			dismiss ();
		}		
	}

}
