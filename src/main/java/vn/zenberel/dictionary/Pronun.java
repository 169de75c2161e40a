/*
 * Looks up one word's pronunciation in a content provider and returns the "pronunciation" column
 * of the first matching row. A null cursor, no matching row or any error gives an empty string,
 * and the cursor is closed in every case.
 */
package vn.zenberel.dictionary;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class Pronun {
	private static final String tag = Pronun.class.getName();
	private Activity mActivity;

	public Pronun(Activity act) {
		this.mActivity = act;
	}

	public final String getPronunciation(String word) {
		String pron = "";
		Cursor c = null;
		try {
			Uri uri = Uri
					.parse("content://vn.bradadex.dictionary.idioms/idioms/1");
			// escape single quotes so the word stays inside the SQL literal
			c = mActivity.getContentResolver().query(uri, null, "word = '"
					+ String.valueOf(word).replace("'", "''") + "'", null,
					null);
			if (c != null) {
				c.moveToFirst();
				// With no matching row, moveToFirst returns false and getString throws; the catch
				// then leaves pron as "".
				pron = c.getString(c.getColumnIndex("pronunciation"));
			}
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return pron;
	}

}
