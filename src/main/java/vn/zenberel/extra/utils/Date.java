/*
 * Splits a year, month and day string on "/" or "-" into three ints, or returns null.
 */
package vn.zenberel.extra.utils;

public final class Date {
	// 0-Y,1-M,2-D.
	// Ex 2013/08/08 to [0] = 2013, [1] = 08, [2] = 08
	public static int[] getDate(String date) {
		int[] date_int = null;
		String[] date_string = null;
		// "/" is checked first, so a string with both separators, such as "2013-08/08", splits
		// into two parts and returns null.
		if (date.contains("/")) {
			date_string = date.split("/");
		} else if (date.contains("-")) {
			date_string = date.split("-");
		}
		if (date_string != null) {
			if (date_string.length >= 3) {
				// Fewer than three parts return null. A non-numeric part throws
				// NumberFormatException.
				date_int = new int[date_string.length];
				date_int[0] = Integer.valueOf(date_string[0]);
				date_int[1] = Integer.valueOf(date_string[1]);
				date_int[2] = Integer.valueOf(date_string[2]);
			}
		}

		return date_int;
	}
}
