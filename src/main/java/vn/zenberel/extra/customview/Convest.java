/*
 * Converts dp to pixels. With density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5 pixels.
 */
package vn.zenberel.extra.customview;

import android.content.Context;

/**
 * Unit conversions for sizes given in code.
 */
public class Convest {

	/**
	 * Converts dp to pixels with the display density, rounded to the nearest pixel.
	 */
	public static int getDP(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
