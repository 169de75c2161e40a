/*
 * Activity that performs only the base creation step, setting no layout or other state.
 */
package vn.zenberel.extra.account;

import android.app.Activity;
import android.os.Bundle;

public class AccountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
