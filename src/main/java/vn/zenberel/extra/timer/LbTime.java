/*
 * Parses dates against a pattern and rewrites the server's timestamps for display. Each call makes
 * a new formatter with the US locale, so parsing does not depend on the device's language.
 */
package vn.zenberel.extra.timer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts the server's dates ("yyyy-MM-dd HH:mm:ss").
 */
public class LbTime {

	/**
	 * @return the display date "dd/MM/yyyy" of a server date, or the text itself when it is not
	 *         one
	 */
	public final String convertDate(String serverDate) {
		Date date = convertDate(serverDate, "yyyy-MM-dd HH:mm:ss");
		return date == null ? serverDate : new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
	}

	/**
	 * @return the date written with pattern, null if it does not parse
	 */
	public final Date convertDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

}
