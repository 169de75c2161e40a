/*
 * Gives the API classes their Activity field and static delimiter tests. Each test compares one
 * character, passed as a string, against a fixed list with equalsIgnoreCase.
 */
package vn.zenberel.api;

import android.app.Activity;

public class ApiCommon {
	protected Activity mActivity;

	public ApiCommon() {
		super();
	}

	/**
	 * Sentence ends are the period, question mark, semicolon, exclamation mark and newline. An
	 * empty or multi-character string never matches.
	 */
	public static boolean isEndSentence(String rs) {
		String[] character = new String[] { ".", "?", ";", "!", "\n" };

		boolean rsValue = false;
		for (int i = 0; i < character.length; i++) {
			if (rs.equalsIgnoreCase(character[i])) {
				rsValue = true;
				break;
			}
		}

		return rsValue;
	}

	public static boolean isEndWord(String rs) {

		String[] character = new String[] { " ", ".", "?", ";", "\n", "!", "'",
				"\"", ":", ",", "|", "{", "}", "[", "]", "+", "=", "-", "_",
				"(", ")", "&" };

		boolean rsValue = false;
		for (int i = 0; i < character.length; i++) {
			if (rs.equalsIgnoreCase(character[i])) {
				rsValue = true;
				break;
			}
		}

		return rsValue;
	}
	
	/**
	 * Uses the same list as isEndWord, so both scans stop at the same characters.
	 */
	public static boolean isEndWord_Chinese(String rs) {
		String[] character = new String[] { " ", ".", "?", ";", "\n", "!", "'",
				"\"", ":", ",", "|", "{", "}", "[", "]", "+", "=", "-", "_",
				"(", ")", "&" };
		boolean rsValue = false;
		for (int i = 0; i < character.length; i++) {
			if (rs.equalsIgnoreCase(character[i])) {
				rsValue = true;
				break;
			}
		}

		return rsValue;
	}

}
