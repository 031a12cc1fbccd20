package com.google.ads.conversiontracking;

import android.content.Context;

/**
 * Stand-in for Google's AdWords conversion tracking, which can't be had here: it takes the
 * conversion and drops it.
 */
public class AdWordsConversionReporter {

	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
	}
}
