/*
 * Finds the text under a touch point in a TextView and highlights it with a background span. Each
 * lookup maps the touch into layout coordinates, then scans both ways from the touched offset for
 * ApiCommon delimiters, and returns a word, a sentence, nearby words or candidate character runs.
 * The start and end fields carry the last highlight from one lookup to the next, so it can be
 * painted transparent first.
 */
package vn.zenberel.api;

import android.app.Activity;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import vn.zenberel.extra.utils.LbString;
import vn.zenberel.obj.Common;

public class API extends ApiCommon {

	private static final String tag = API.class.getName();
	private TextView tvwView = null;
	private Spannable wordtoSpan = null;
	/**
	 * Last highlighted range as text offsets, with end exclusive. Each lookup covers it with a
	 * transparent span and then reuses both fields as its scan cursors.
	 */
	private int start = 0, end = 0;
	private int bgColor = Color.YELLOW;

	/**
	 * The view must be a TextView whose text is Spannable, or these casts throw
	 * ClassCastException. Every later highlight edits that Spannable in place.
	 */
	public API(Activity activity, View view) {
		this.mActivity = activity;
		tvwView = (TextView) view;
		wordtoSpan = (Spannable) tvwView.getText();
	}

	public API(Activity activity, View view, byte color) {
		this.mActivity = activity;
		tvwView = (TextView) view;
		wordtoSpan = (Spannable) tvwView.getText();
		bgColor = Color.CYAN;
	}


	/**
	 * Common.LANGUAGE 1 picks the English scan or the VietNamese list, 3 picks the English scan or
	 * the Chinese candidates, 2 always picks the Chinese candidates, and other values give an
	 * empty list. In the 1 and 3 cases the choice rests on isAscii, tested on the touched
	 * character alone.
	 */
	public final ArrayList<String> getWordAtToaDo(int x, int y) {
		ArrayList<String> result = new ArrayList<>();
		
		if (Common.LANGUAGE == 1) {
			
			String c = getCharAtToaDo(x, y);
			LbString lbText = new LbString();
			boolean bContainEnglish = lbText.isAscii(c);

			if (bContainEnglish) {
				String rs = getWordAtToaDo_English(x, y);
				result.add(rs);
			} else {
				result = getWordAtToaDo_VietNamese(x, y);
			}

		} else if (Common.LANGUAGE == 2) {
			result = getWordAtToaDo_Chinese(x, y);
		} else if (Common.LANGUAGE == 3) {
			
			String c = getCharAtToaDo(x, y);
			LbString lbText = new LbString();
			boolean bContainEnglish = lbText.isAscii(c);
			
			if (bContainEnglish) {
				String rs = getWordAtToaDo_English(x, y);
				result.add(rs);
			} else {
				result = getWordAtToaDo_Chinese(x, y);
			}
		}

		return result;
	}

	/**
	 * Padding is removed and scroll added to reach layout coordinates. An offset at the very end
	 * of the text makes subSequence throw; the exception is logged and the empty string is
	 * returned.
	 */
	private String getCharAtToaDo(int x, int y) {
		String rs = "";
		if (tvwView == null) {
			rs = "";
		} else {
			try {
				Layout layout = tvwView.getLayout();
				int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y - tvwView.getTotalPaddingTop() + tvwView.getScrollY()),
						x - tvwView.getTotalPaddingLeft() + tvwView.getScrollX());
				rs = tvwView.getText().subSequence(offset, offset + 1).toString();

			} catch (Exception e) {
				Log.e(tag, e.toString());
			}
		}

		return rs;

	}

	/**
	 * Returns the trimmed sentence between the nearest isEndSentence delimiters, or the ends of
	 * the text, and highlights that range as it was before trimming.
	 */
	public final String getSentenceAtToaDo(int x, int y) {
		String rs = "";
		if (tvwView == null) {
			rs = "";
		} else {

			try {

				wordtoSpan.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
						start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				x -= tvwView.getTotalPaddingLeft();
				y -= tvwView.getTotalPaddingTop();

				x += tvwView.getScrollX();
				y += tvwView.getScrollY();

				Layout layout = tvwView.getLayout();
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);

				start = end = offset;
				rs = "good";
				// The scan stops with start on the delimiter, which the +1 below steps past.
				while (!isEndSentence(rs) && start > 0) {
					rs = tvwView.getText().subSequence(start - 1, start)
							.toString();
					start--;
				}

				if (isEndSentence(rs)) start += 1;
				rs = "good";
				// The scan stops past the delimiter, or at the end of the text when none follows.
				while (!isEndSentence(rs) && end < tvwView.getText().length()) {
					rs = tvwView.getText().subSequence(end, end + 1).toString();
					end++;
				}

				if (isEndSentence(rs)) end -= 1;
				rs = tvwView.getText().subSequence(start, end).toString()
						.trim();

				setSpan(start, end);
				return rs;

			} catch (Exception e) {
				Log.e(tag, e.toString());
			}

		}

		return rs;
	}

	/**
	 * For "hi there" touched at offset 5, the left scan stops on the space at 2 and steps to 3,
	 * and the right scan runs to the length 8, so "there" is returned and highlighted.
	 */
	private String getWordAtToaDo_English(int x, int y) {
		String rs = "";
		if (tvwView == null) {
			rs = "";
		} else {

			try {

				wordtoSpan.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
						start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				x -= tvwView.getTotalPaddingLeft();
				y -= tvwView.getTotalPaddingTop();

				x += tvwView.getScrollX();
				y += tvwView.getScrollY();

				Layout layout = tvwView.getLayout();
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);

				start = end = offset;
				rs = "good";
				while (!isEndWord(rs) && start > 0) {
					rs = tvwView.getText().subSequence(start - 1, start)
							.toString();
					start--;
				}

				// The left scan leaves start on the delimiter, so one step right excludes it. The
				// right scan leaves end just past its delimiter, which the step back below undoes.
				if (isEndWord(rs)) start = start + 1;
				rs = "good";
				while (!isEndWord(rs) && end < tvwView.getText().length()) {
					rs = tvwView.getText().subSequence(end, end + 1).toString();
					end++;
				}

				if (isEndWord(rs)) end -= 1;
				rs = tvwView.getText().subSequence(start, end).toString();

				setSpan(start, end);
				return rs;

			} catch (Exception e) {
				Log.e(tag, e.toString());
			}

		}

		return rs;

	}

	/**
	 * Returns the segments around the touch point and highlights only the touched word, between
	 * minStart and minEnd. On an exception it returns the list built so far.
	 */
	private ArrayList<String> getWordAtToaDo_VietNamese(int x, int y) {
		ArrayList<String> result = null;
		if (tvwView == null) {
			result = null;
		} else {
			result = new ArrayList<String>();

			try {

				wordtoSpan.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
						start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				x -= tvwView.getTotalPaddingLeft();
				y -= tvwView.getTotalPaddingTop();

				x += tvwView.getScrollX();
				y += tvwView.getScrollY();

				Layout layout = tvwView.getLayout();
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);

				start = end = offset;

				String rs = "";
				int countWord = 0;
				int minStart = 0, minEnd = tvwView.getText().length();
				ArrayList<Integer> arrIndex = new ArrayList<Integer>();

				// Walks left and records the index of each delimiter, farthest first. It stops
				// after four are found or at the start of the text, which then bounds the first word.
				while (countWord <= 3 && start > 0) {
					rs = tvwView.getText().subSequence(start - 1, start)
							.toString();
					start--;
					if (isEndWord(rs)) {
						countWord++;
						if (countWord == 1) {
							minStart = start;
						}
						arrIndex.add(0, start);
					}
				}

				// A walk that ends without a delimiter has reached offset 0, which becomes the
				// first boundary. The same rule below adds the text length as the last boundary.
				if (isEndWord(rs)) start = start + 1;
				else arrIndex.add(0, start);

				countWord = 0;
				rs = "";
				// Records the position just past each following delimiter until four are found or
				// the text ends, which then bounds the last word.
				while (countWord <= 3 && end < tvwView.getText().length()) {
					rs = tvwView.getText().subSequence(end, end + 1).toString();
					end++;
					if (isEndWord(rs)) {
						countWord++;
						if (countWord == 1) {
							minEnd = end;
						}
						arrIndex.add(end);
					}

				}

				if (isEndWord(rs)) end -= 1;
				else arrIndex.add(end);

				// For "ab cd ef" touched at offset 4 the boundaries are 0, 2, 6 and 8, giving
				// "ab", " cd " and "ef", because left boundaries sit on a delimiter and right ones
				// just past it; the highlight spans 2 to 6.
				for (int i = 0; i < arrIndex.size() - 1; i++) {
					rs = tvwView.getText().subSequence(arrIndex.get(i),
							arrIndex.get(i + 1)).toString();
					result.add(rs);
				}

				setSpan(minStart, minEnd);
				return result;

			} catch (Exception e) {
				Log.e(tag, e.toString());
			}

		}

		return result;

	}

	/**
	 * Finds the run between the nearest isEndWord_Chinese delimiters and returns the substrings at
	 * the touched offset that fit inside it, in a fixed order: one to four characters ending
	 * there, one or two starting there, then three that straddle it.
	 */
	private ArrayList<String> getWordAtToaDo_Chinese(int x, int y) {
		ArrayList<String> result = null;
		if (tvwView == null) {
			result = null;
		} else {
			result = new ArrayList<String>();
			try {

				wordtoSpan.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
						start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				x -= tvwView.getTotalPaddingLeft();
				y -= tvwView.getTotalPaddingTop();

				x += tvwView.getScrollX();
				y += tvwView.getScrollY();

				Layout layout = tvwView.getLayout();
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);

				start = end = offset;
				int temp = start;
				String rs = "good";
				while (!isEndWord_Chinese(rs) && start > 0) {
					rs = tvwView.getText().subSequence(start - 1, start)
							.toString();
					start--;
				}

				if (isEndWord_Chinese(rs)) start = start + 1;
				rs = "good";
				while (!isEndWord_Chinese(rs) && end < tvwView.getText().length()) {
					rs = tvwView.getText().subSequence(end, end + 1).toString();
					end++;
				}

				if (isEndWord_Chinese(rs)) end -= 1;

				// For a run "ABCDE" at offsets 0 to 5 touched at 2, the list is "B", "AB", "C",
				// "CD", "BC", "ABC" and "BCD". The three- and four-character left checks fail
				// because they would start before 0.
				if (temp - 1 >= start) {
					result.add(tvwView.getText().subSequence(temp - 1, temp)
							.toString());
				}
				if (temp - 2 >= start) {
					result.add(tvwView.getText().subSequence(temp - 2, temp)
							.toString());
				}
				if (temp - 3 >= start) {
					result.add(tvwView.getText().subSequence(temp - 3, temp)
							.toString());
				}
				if (temp - 4 >= start) {
					result.add(tvwView.getText().subSequence(temp - 4, temp)
							.toString());
				}
				if (temp + 1 <= end) {
					result.add(tvwView.getText().subSequence(temp, temp + 1)
							.toString());
				}
				if (temp + 2 <= end) {
					result.add(tvwView.getText().subSequence(temp, temp + 2)
							.toString());
				}

				if (temp - 1 >= start && temp + 1 <= end) {
					result.add(tvwView.getText().subSequence(temp - 1, temp + 1)
							.toString());
				}

				if (temp - 2 >= start && temp + 1 <= end) {
					result.add(tvwView.getText().subSequence(temp - 2, temp + 1)
							.toString());
				}
				if (temp - 1 >= start && temp + 2 <= end) {
					result.add(tvwView.getText().subSequence(temp - 1, temp + 2)
							.toString());
				}

				// Only the character before the touched offset is highlighted. The fields now hold
				// just that range, so the next lookup clears it.
				start = temp - 1;
				end = temp;

				setSpan(start, end);
				return result;

			} catch (Exception e) {
				Log.e(tag, e.toString());
			}

		}

		return result;

	}

	/**
	 * Adds a new span in bgColor and sets the same Spannable back on the view so it redraws.
	 * Earlier spans stay attached beneath it.
	 */
	private void setSpan(int tempStart, int tempEnd) {
		wordtoSpan.setSpan(new BackgroundColorSpan(bgColor), tempStart,
				tempEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvwView.setText(wordtoSpan);
	}

}
