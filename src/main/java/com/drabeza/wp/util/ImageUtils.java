/*
 * Converts dp to pixels by screen density: 16 dp at density 2.0 gives 32 px.
 */
package com.drabeza.wp.util;

import android.content.Context;

public class ImageUtils {

	public static float dpToPx(final Context context, final float dp) {
	    return dp * context.getResources().getDisplayMetrics().density;
	}

}
