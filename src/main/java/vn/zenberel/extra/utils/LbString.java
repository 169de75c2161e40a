/*
 * Checks whether text holds only 7-bit ASCII characters.
 */
package vn.zenberel.extra.utils;

/**
 * String tests.
 */
public class LbString {

	/**
	 * @return true if every character is 7-bit ASCII (so also for "")
	 */
	public static boolean isAscii(String text) {
		// Stops at the first character above 127; a null text throws instead of returning.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 127)
				return false;
		}
		return true;
	}

}
