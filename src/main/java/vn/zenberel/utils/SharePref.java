/*
 * Adds list storage on top of LbSharePref. Entries are joined into one preference string separated
 * by semicolons and split back apart on read.
 */
package vn.zenberel.utils;

import android.content.Context;

import java.util.ArrayList;

import vn.zenberel.extra.sharepref.LbSharePref;

public final class SharePref extends LbSharePref {

	public SharePref(Context context) {
		super(context);
	}
	
	/**
	 * Appends to arr rather than replacing its contents. Nothing happens when arr is null or the
	 * key is unset, and entries that fail to parse as integers are skipped.
	 */
	public final void getArrInt(ArrayList<Integer> arr, String name) {
		if (arr != null) {
			String parse = getString(name, null);
			if (parse != null) {
				String[] arrString = parse.split(";");
				for (int i = 0; i < arrString.length; i++) {
					try {
						arr.add(Integer.valueOf(arrString[i]));
					} catch (Exception e) {
						// no need to do any thing there.
					}
				}
			}
		}
	}

	/**
	 * Each entry gets a trailing semicolon, so [3, 7] stores "3;7;". split drops the trailing
	 * empty piece, so reading it back returns 3 and 7. An empty list stores "".
	 */
	public final void setArrInt(ArrayList<Integer> arr, String name) {
		if (arr != null) {
			String parseString = "";
			for (int i = 0; i < arr.size(); i++) {
				parseString += arr.get(i) + ";";
			}
			
			set(name,parseString);
		}
	}

	public final void setArrString(ArrayList<String> arr, String name) {
		if (arr != null) {
			String parseString = "";
			for (int i = 0; i < arr.size(); i++) {
				parseString += arr.get(i) + ";";
			}
			set(name,parseString);
		}
	}
	
	/**
	 * Unlike the integer reader, a stored "" yields one empty entry, since splitting "" gives a
	 * single empty piece.
	 */
	public final void getArrString(ArrayList<String> arr, String name) {
		if (arr != null) {
			String parse = getString(name, null);
			if (parse != null) {
				String[] arrString = parse.split(";");
				for (int i = 0; i < arrString.length; i++) {
					try {
						arr.add(arrString[i]);
					} catch (Exception e) {
						// no need to do any thing there.
					}
				}
			}
		}
	}

}
