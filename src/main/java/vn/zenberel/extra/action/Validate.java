/*
 * Checks form fields and flags each result on screen. A failing check gives the icon the
 * validation drawable, disables it, shows it with a scale animation and moves focus to the field;
 * a passing check enables and shows the icon. requiredField handles a single field by itself,
 * while compareField hands off to errIconAndTextView or displayWhenTrue, which also write or clear
 * a message view. The activity passed in supplies the animation and colour resources.
 */
package vn.zenberel.extra.action;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import vn.zenberel.extra.R;

public final class Validate {
    private Activity mActivity;

    public Validate(Activity _mActivity) {
        mActivity = _mActivity;
    }

    /**
     * Text is trimmed before the empty test, so a field holding only spaces fails: "  " trims to
     * "" and the method returns false. The icon is shown in both branches, and only its enabled
     * state tells error from success.
     */
    final public Boolean requiredField(EditText tager, ImageView icoNotice) {
        Boolean check = true;

        if (tager.getText().toString().trim().equals("")) {
            Animation animScale = AnimationUtils.loadAnimation(mActivity,
                    R.anim.scale_validate);
            icoNotice.setBackgroundResource(R.drawable.imgvalidate);
            tager.requestFocus();
            icoNotice.setEnabled(false);
            icoNotice.setVisibility(View.VISIBLE);
            icoNotice.startAnimation(animScale);
            check = false;
        } else {
            icoNotice.setEnabled(true);
            icoNotice.setVisibility(View.VISIBLE);
        }
        return check;
    }

    /*
     * Return: FALSE - The two fields do not match
     */
    final public Boolean compareField(EditText edtTager, EditText edtReField,
                                      ImageView icoReField, TextView tvwShowMes, int mes) {
        Boolean check = true;

        // Both values are trimmed before comparing, so "abc " and " abc" count as equal.
        if (!edtTager.getText().toString().trim()
                .equals(edtReField.getText().toString().trim())) {
            // The error marks the re-entry field, not the first one, and focus moves there.
            errIconAndTextView(edtReField, icoReField, tvwShowMes, mes);
            check = false;
        } else
            displayWhenTrue(icoReField, tvwShowMes);

        return check;
    }

    final public void errIconAndTextView(EditText tager, ImageView icoNotice,
                                         TextView tvwMes, int mes) {
        Animation animScale = AnimationUtils.loadAnimation(mActivity,
                R.anim.scale_validate);
        icoNotice.setBackgroundResource(R.drawable.imgvalidate);
        // mes is a string resource id passed to setText(int), not literal text.
        tvwMes.setText(mes);
        tvwMes.setTextColor(mActivity.getResources().getColor(R.color.red3));
        tager.requestFocus();
        icoNotice.setEnabled(false);
        icoNotice.setVisibility(View.VISIBLE);
        icoNotice.startAnimation(animScale);
    }

    /**
     * Being static, it can be called without a Validate instance; it marks success and clears the
     * message text.
     */
    public static void displayWhenTrue(ImageView icoNotice, TextView tvwMes) {
        icoNotice.setEnabled(true);
        icoNotice.setVisibility(View.VISIBLE);
        tvwMes.setText("");
    }
}
