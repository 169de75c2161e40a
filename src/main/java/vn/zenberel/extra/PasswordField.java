/*
 * Switches an EditText between masked and visible password input by replacing its input type;
 * passing false shows the text.
 */
package vn.zenberel.extra;

import android.text.InputType;
import android.widget.EditText;

public final class PasswordField {
	public static void showHidePasswordField(boolean hide, EditText edtPassword) {
		if (hide == false)
			edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		else
			edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
}
