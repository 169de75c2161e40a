/*
 * Removes one matching entry from a list and reports whether one was found.
 */
package vn.zenberel.utils;

import java.util.ArrayList;

public final class Utils {
	/**
	 * Only the first match is removed; returning right after remove means shifted indices are
	 * never visited. cateId is an int, so == compares values after unboxing.
	 */
	public static boolean removeArrInt(ArrayList<Integer> arr, int cateId) {
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				if (arr.get(i) == cateId) {
					arr.remove(i);
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	public static boolean removeArrString(ArrayList<String> arr,
			String cateStringId) {
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				// Matching ignores case, so "Food" removes "food".
				if (arr.get(i).equalsIgnoreCase(cateStringId)) {
					arr.remove(i);
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
}
