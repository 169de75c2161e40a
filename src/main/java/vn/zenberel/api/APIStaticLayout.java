/*
 * Lays out HTML content as fixed-size pages drawn into bitmaps with a themed TextPaint, and
 * highlights the word under a touch on the page last drawn. getPageBitmap keeps its StaticLayout
 * in mLayout, which the word lookups read, so a page must be drawn before any lookup. After a
 * lookup adds its span, the page is drawn again into ContentActivityGrammar.imgContent.
 */
package vn.zenberel.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

import vn.zenberel.english.ContentActivityGrammar;
import vn.zenberel.extra.customview.Convest;
import vn.zenberel.extra.screen.LbScreen;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjTheme;
import vn.zenberel.utils.SharePref;

public class APIStaticLayout extends ApiCommon {

	private static final String tag = APIStaticLayout.class.getName();
	/**
	 * Fallback text size when no value is stored under "key_textsize".
	 */
	public static int defaultTextSize = 20;
	private StaticLayout mLayout;
	Spanned sContent;
	private Spannable wordtoSpan = null;
	/**
	 * Last highlighted range in the page text, with end exclusive. The next lookup covers it with
	 * a transparent span before anything else.
	 */
	private int start = 0, end = 0;
	private int selectColor = Color.YELLOW;
	int topPadding = 5, leftPadding = 5, bottomPadding = 5;
	int height;
	int width;
	int textColor;
	int pageColor;
	int textSize;

	TextPaint pContent;

	/**
	 * The theme index stored under "key_theme" picks an entry of ContentActivityGrammar.listTheme.
	 * An exception here is logged and leaves the remaining fields unset.
	 */
	public APIStaticLayout(Activity activity) {

		try {
			this.mActivity = activity;
			height = new LbScreen(mActivity).getHeight() - 27;
			width = new LbScreen(mActivity).getWidth();

			ObjTheme objTheme = ContentActivityGrammar.listTheme.get(new SharePref(
					mActivity).getInt("key_theme", 0));
			textColor = objTheme.getTextColor();
			pageColor = objTheme.getBgColor();
			textSize = new SharePref(mActivity).getInt("key_textsize",
					defaultTextSize);

			Typeface customFont = Typeface.createFromAsset(
					activity.getAssets(), "fonts/SEGOEUI.TTF");

			pContent = new TextPaint();

			pContent.setStyle(Paint.Style.FILL_AND_STROKE);
			pContent.setColor(textColor);
			pContent.setTextSize(Convest.getDP(mActivity, textSize));
			pContent.bgColor = pageColor;
			pContent.setAntiAlias(true);
			pContent.setTypeface(customFont);

		} catch (Exception e) {
			Log.e(tag, e.toString());
		}

	}

	/**
	 * A text colour of -1 leaves the paint untouched. Otherwise both colours go into the fields
	 * and into pContent, which later page bitmaps use.
	 */
	public final void changeTheme(int _textColor, int _pageColor) {
		if (_textColor != -1) {
			this.textColor = _textColor;
			pContent.setColor(_textColor);
		}

		if (_textColor != -1) {
			this.pageColor = _pageColor;
			pContent.bgColor = _pageColor;
		}

	}

	public final void splitTextIntoPages(Vector<String> pages, String _sContent) {

		if (pages != null) {

			int begin = 0;
			int end = 0;

			sContent = Html.fromHtml(_sContent, null, null);

			StaticLayout tempLayout = new StaticLayout(sContent, pContent,
					width - leftPadding * 2, Layout.Alignment.ALIGN_OPPOSITE, 0.5f, 10,
					false);
			int countLine = tempLayout.getLineCount();

			int maxLineOnPage = tempLayout.getLineForVertical(height - topPadding * 2);

			int countPage = 0;
			do {

				int currentLine = (countPage + 1) * maxLineOnPage;

				if (currentLine > countLine - 1) {
					currentLine = countLine - 1;
				}

				end = tempLayout.getOffsetForHorizontal(currentLine, width
						- leftPadding * 2);

				String str = sContent.toString().substring(begin, end);

				begin = end;

				pages.add(str);

				countPage++;
			} while (end < sContent.toString().length());
		}

	}

	/**
	 * Draws the text into an inner bitmap shrunk by the paddings, then copies it at (2 ×
	 * leftPadding, topPadding) onto a page filled with pageColor. The new layout replaces mLayout.
	 */
	public final Bitmap getPageBitmap(Spannable content) {
		Bitmap bmpPage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Bitmap bmpTextToThePage = Bitmap.createBitmap(width - leftPadding * 2,
				height - topPadding - bottomPadding, Bitmap.Config.ARGB_8888);
		Canvas cTextToThePage = new Canvas(bmpTextToThePage);

		mLayout = new StaticLayout(content, pContent, width - leftPadding * 2,
				Layout.Alignment.ALIGN_NORMAL, 0.5f, 10, false);
		mLayout.draw(cTextToThePage);

		Canvas c = new Canvas(bmpPage);
		c.drawColor(pageColor);
		c.drawBitmap(bmpTextToThePage, leftPadding * 2, topPadding, pContent);

		return bmpPage;
	}

	/**
	 * Common.LANGUAGE 1 gives a one-element list from the English scan, 2 gives the Chinese
	 * result, and any other value gives an empty list.
	 */
	public final ArrayList<String> getWordAtToaDo(int x, int y) {
		ArrayList<String> result = new ArrayList<>();

		if (Common.LANGUAGE == 1) {
			String rs = getWordAtToaDo_English(x, y);
			result.add(rs);
		} else if (Common.LANGUAGE == 2) {
			result = getWordAtToaDo_Chinese(x, y);
		}

		return result;
	}

	/**
	 * x and y go straight to mLayout, so they must be relative to the text area rather than the
	 * page bitmap. Before any page is drawn, the empty string is returned.
	 */
	private String getWordAtToaDo_English(int x, int y) {
		String rs = "";
		if (mLayout == null) {
			rs = "";
		} else {

			wordtoSpan = (Spannable) mLayout.getText();

			try {

				wordtoSpan.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
						start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				int line = mLayout.getLineForVertical(y);

				int offset = mLayout.getOffsetForHorizontal(line, x);
				start = end = offset;
				rs = "good";
				while (!isEndWord(rs) && start > 0) {
					rs = mLayout.getText().subSequence(start - 1, start)
							.toString();
					start--;
				}

				if (isEndWord(rs)) start = start + 1;
				rs = "good";
				while (!isEndWord(rs) && end < mLayout.getText().length()) {
					rs = mLayout.getText().subSequence(end, end + 1).toString();
					end++;
				}

				if (isEndWord(rs)) end -= 1;

				rs = mLayout.getText().subSequence(start, end).toString();
				// Redrawing from the highlighted text also replaces mLayout, so later lookups see
				// this span.
				wordtoSpan.setSpan(new BackgroundColorSpan(selectColor), start,
						end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ContentActivityGrammar.imgContent.setImageBitmap(getPageBitmap(wordtoSpan));

			} catch (Exception e) {
				Log.e(tag, e.toString());
			}

		}

		return rs;

	}

	/**
	 * Works like the TextView version: it returns candidate substrings around the touched offset
	 * that fit inside the delimiter-bounded run, and highlights only the character before that
	 * offset. It returns null before any page is drawn.
	 */
	private ArrayList<String> getWordAtToaDo_Chinese(int x, int y) {
		ArrayList<String> result = null;
		if (mLayout == null) {
			result = null;
		} else {
			result = new ArrayList<String>();

			wordtoSpan = (Spannable) mLayout.getText();

			try {

				wordtoSpan.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
						start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				int line = mLayout.getLineForVertical(y);
				int offset = mLayout.getOffsetForHorizontal(line, x);

				start = end = offset;
				int temp = start;
				String rs = "good";
				while (!isEndWord_Chinese(rs) && start > 0) {
					rs = mLayout.getText().subSequence(start - 1, start)
							.toString();
					start--;
				}

				if (isEndWord_Chinese(rs)) start = start + 1;
				rs = "good";
				while (!isEndWord_Chinese(rs) && end < mLayout.getText().length()) {
					rs = mLayout.getText().subSequence(end, end + 1).toString();
					end++;
				}

				if (isEndWord_Chinese(rs)) end -= 1;

				if (temp - 1 >= start) {
					result.add(mLayout.getText().subSequence(temp - 1, temp)
							.toString());
				}
				if (temp - 2 >= start) {
					result.add(mLayout.getText().subSequence(temp - 2, temp)
							.toString());
				}
				if (temp - 3 >= start) {
					result.add(mLayout.getText().subSequence(temp - 3, temp)
							.toString());
				}
				if (temp - 4 >= start) {
					result.add(mLayout.getText().subSequence(temp - 4, temp)
							.toString());
				}
				if (temp + 1 <= end) {
					result.add(mLayout.getText().subSequence(temp, temp + 1)
							.toString());
				}
				if (temp + 2 <= end) {
					result.add(mLayout.getText().subSequence(temp, temp + 2)
							.toString());
				}

				if (temp - 1 >= start && temp + 1 <= end) {
					result.add(mLayout.getText().subSequence(temp - 1, temp + 1)
							.toString());
				}

				if (temp - 2 >= start && temp + 1 <= end) {
					result.add(mLayout.getText().subSequence(temp - 2, temp + 1)
							.toString());
				}
				if (temp - 1 >= start && temp + 2 <= end) {
					result.add(mLayout.getText().subSequence(temp - 1, temp + 2)
							.toString());
				}

				// The fields are set to the highlighted character so the next lookup clears
				// exactly that range.
				start = temp - 1;
				end = temp;

				wordtoSpan.setSpan(new BackgroundColorSpan(selectColor), start,
						end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ContentActivityGrammar.imgContent.setImageBitmap(getPageBitmap(wordtoSpan));

			} catch (Exception e) {
				Log.e(tag, e.toString());
			}

		}

		return result;

	}

	public final int getTextSize() {
		return textSize;
	}

	/**
	 * The size is stored under "key_textsize" for the next constructor call, and it affects only
	 * pages split or drawn afterwards.
	 */
	public final void setTextSize(int textSize) {
		this.textSize = textSize;
		pContent.setTextSize(Convest.getDP(mActivity, textSize));
		new SharePref(mActivity).set("key_textsize", textSize);
	}

}
