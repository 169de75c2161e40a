/*
 * Loads idioms whose category contains a given text from a content provider, a page of up to 100
 * rows at a time. Each row's sentence, Vietnamese text and category become an ObjIdioms appended
 * to the caller's list. A null list does nothing, and errors are logged rather than thrown.
 */
package vn.zenberel.dictionary;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjIdioms;

public class Idioms {
	private static final String tag = Idioms.class.getName();
	private Activity mActivity;

	public Idioms(Activity act) {
		this.mActivity = act;
	}

	public final void selectIdiomsByCategory(ArrayList<ObjIdioms> arrIdioms,
			String category, int start) {
		if (arrIdioms != null) {
			// escape single quotes so the category stays inside the SQL literal
			String strQuery = "SELECT * FROM idioms WHERE category LIKE '%"
					+ String.valueOf(category).replace("'", "''")
					+ "%' LIMIT " + start + ",100";

			try {
				Uri uri = Uri
						.parse("content://vn.bradadex.application12.idioms/category");

				// The whole SQL text goes in the selection argument, and Common.LANGUAGE is passed
				// as a string in the sortOrder slot.
				Cursor c = mActivity.managedQuery(uri, null, strQuery,
						null, Common.LANGUAGE + "");
				// A null cursor leaves the list unchanged. If a row fails, the rows added before
				// it stay in the list.
				if (c != null) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						String sentence = c.getString(c
								.getColumnIndex("sentence"));
						String vietnamese = c.getString(c
								.getColumnIndex("vietnamese"));
						String cate = c.getString(c.getColumnIndex("category"));
						ObjIdioms objIdioms = new ObjIdioms(sentence,
								vietnamese, cate);
						arrIdioms.add(objIdioms);
						c.moveToNext();
					}
				}
			} catch (Exception ex) {
				Log.e(tag, ex.toString());
			}

		}
	}

}
